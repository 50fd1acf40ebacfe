/*
 * Models one idea: load reads its fixed definition from a data stream, while reset, readExtra and
 * writeExtra manage per-save state. Most derived values come from scaledValue, which interpolates
 * a loaded {lo, hi} pair by getLevel, that is baseLevel plus trainingLevel kept within 1 to 5.
 * rollValue builds on that with half of a visible partner's value, a spread narrowed by penalty
 * and a knowHow multiplier. addQuantity and consume change the stock and add the idea to or remove
 * it from app.objectList. The drawing methods put a kind-based icon under a 24 by 24 cell from a
 * sprite sheet.
 */
package data;

import ext.util.Lib;
import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class IdeaData extends BaseData {
    public static final String[] kindNames = new String[] { "\u7c7b\u522b", "\u5185\u5bb9", "\u624b\u6cd5" };
    /**
     * Indexed by kind into app.resources.images, so drawing needs kind in 0 to 2.
     */
    static final int[] iconIds = { 113, 115, 114 };
    static final int[] selectedIconIds = { 116, 118, 117 };
    // rows: AppData.getPhase() - 1, columns: stage - 1
    static final int[][] cycleTable = {
            { 5, 4, 3, 2, 1, 0, 1 },
            { 1, 5, 4, 3, 2, 1, 0 },
            { 0, 1, 5, 4, 3, 2, 1 },
            { 1, 0, 1, 5, 4, 3, 2 },
            { 2, 1, 0, 1, 5, 4, 3 },
            { 3, 2, 1, 0, 1, 5, 4 },
            { 4, 3, 2, 1, 0, 1, 5 },
    };

    /**
     * Percent windows for scaleByRange, one {min, max} row for each value of its second argument.
     */
    static final int[][] ranges = {
            { 50, 75 },
            { 120, 150 },
            { 75, 100 },
    };
    /**
     * Percentages of getBaseValue; countLevelsBelow starts at index 1, so the leading 0 is never
     * read and the count tops out at 6.
     */
    public static final int[] levelThresholds = { 0, 80, 180, 250, 400, 650, 1000 };
    public String name;
    public int kind;
    public int frameCol;
    public int frameRow;
    public int stage;
    public int rank;
    public int penalty;
    public int primaryMethod;
    public int secondaryMethod;
    public String[] titles;
    public String[] descriptions;
    public int variant;
    public int itemId;

    // 变量区
    private int quantity;
    public byte state;
    public byte subState;
    private int knowHow;
    public int linkedId;
    public boolean enabled;
    /**
     * One bit per DataManager idea, 32 to an int; reset allocates it only for kind 0, and isSeen
     * or markSeen on a null array throws NullPointerException.
     */
    public int[] seenBits;
    public boolean ready;
    public int multiplier;
    private int trainingLevel;
    /**
     * Like flag 4, makes isUnlocked true, which lets consume succeed without spending quantity.
     */
    private boolean unlocked;
    public boolean visible;
    private int baseLevel;
    /**
     * Each of these is a {lo, hi} pair for scaledValue; rangeTable holds one pair per row, picked
     * by rollValue's first argument.
     */
    private int[] valueRange;
    private int[] bonusRange;
    private int[][] rangeTable;
    private int[] baseRange;
    private int[] otherRange;
    private int[] fallbackRange;

    /**
     * Applies a random percent from row n2 of ranges to n with integer division, e.g. a roll of
     * 130 on n = 200 gives 260.
     */
    public static int scaleByRange(int n, int n2) {
        return Lib.randomRange(ranges[n2][0], ranges[n2][1]) * n / 100;
    }

    private int rangeValue(int n) {
        return scaledValue(this.rangeTable[n][0], this.rangeTable[n][1], -70);
    }

    /**
     * Passes Graph.interpolate 4 steps and step getLevel() - 1, so levels 1 to 5 map to steps 0 to
     * 4; bias goes through unchanged.
     */
    public final int scaledValue(int lo, int hi, int bias) {
        return Graph.interpolate(lo, hi, 4, this.getLevel() - 1, bias);
    }

    /**
     * Takes rangeValue(n) plus half a visible partner's, scales it by n2 percent, and rolls within
     * a window whose half-width is (100 - penalty) percent of 20 percent of that value, at least
     * 1. The roll is then scaled by a knowHow percentage. Example: value 200, n2 100 and penalty
     * 50 give half-width 20, so the window is 180 to 220. partner must not be null, as its visible
     * field is read.
     */
    public final int rollValue(int n, int n2, int penalty, IdeaData partner) {
        int n3 = this.rangeValue(n) + (partner.visible ? partner.rangeValue(n) / 2 : 0);
        n3 = n3 * n2 / 100;
        n2 = (100 - penalty) * (n3 * 20 / 100) / 100;
        penalty = n2;
        if (n2 <= 0) {
            penalty = 1;
        }
        n2 = n3 - penalty;
        n3 += penalty;
        // penalty now holds the knowHow multiplier as a percent, from Graph.interpolate between 30
        // and 300 at step knowHow of 100.
        penalty = Graph.interpolate(30, 300, 100, this.knowHow, 0);
        n2 = Lib.randomRange(n2, n3) * penalty / 100;
        // Any result of 5 or less, zero and negatives included, is replaced by Lib.randomRange(1,
        // 5).
        if (n2 <= 5) {
            n2 = Lib.randomRange(1, 5);
        }
        return n2;
    }

    public final int rollWithPenalty(int n, IdeaData partner) {
        return this.rollValue(n, 100, this.penalty, partner);
    }

    /**
     * Only kinds 1 and 2 look up a table: the first match list keyed by this idea's dataId,
     * indexed by the other idea's dataId. Any other case yields 2.
     */
    public final int lookupMatchValue(IdeaData ideaData) {
        if (this.kind == 1) {
            final ContentMatchListData[] contentMatchLists = DataManager.getInstance().contentMatchLists;
            for (int n = 0; n < contentMatchLists.length; ++n) {
                final ContentMatchListData contentMatchListData = contentMatchLists[n];
                if (contentMatchListData.matchType == dataId) {
                    return contentMatchListData.matchIds[ideaData.dataId];
                }
            }
        }
        if (this.kind == 2) {
            final MethodMatchListData[] methodMatchLists = DataManager.getInstance().methodMatchLists;
            for (int n2 = 0; n2 < methodMatchLists.length; ++n2) {
                final MethodMatchListData methodMatchListData = methodMatchLists[n2];
                if (methodMatchListData.typeId == dataId) {
                    return methodMatchListData.matchIds[ideaData.dataId];
                }
            }
        }
        return 2;
    }

    /**
     * State 1 marks an idea never stocked; addQuantity switches it to 0 once quantity turns
     * positive.
     */
    @Override
    public final void reset() {
        this.quantity = 0;
        this.state = 1;
        this.subState = 0;
        this.knowHow = 0;
        this.linkedId = -1;
        this.enabled = false;
        this.multiplier = 1;
        if (this.kind == 0) {
            // Rounds up to whole ints: 70 ideas give 70 / 32 = 2, plus 1 for the remainder, so 3.
            this.seenBits = new int[DataManager.getInstance().ideas.length / 32 + ((DataManager.getInstance().ideas.length % 32 > 0) ? 1 : 0)];
        }
        this.ready = true;
        this.trainingLevel = 0;
        this.unlocked = false;
    }

    @Override
    public final void load(StringArrayStream arrayStream) {
        this.dataId = arrayStream.readInt();
        this.name = arrayStream.readString();
        this.kind = arrayStream.readInt();
        this.baseLevel = arrayStream.readInt();
        this.valueRange = arrayStream.readIntArray();
        this.frameCol = arrayStream.readInt();
        this.frameRow = arrayStream.readInt();
        this.bonusRange = arrayStream.readIntArray();
        this.stage = arrayStream.readInt();
        this.rank = arrayStream.readInt();
        this.penalty = arrayStream.readInt();
        this.rangeTable = arrayStream.readIntArray2D();
        this.baseRange = arrayStream.readIntArray();
        this.primaryMethod = arrayStream.readInt();
        this.secondaryMethod = arrayStream.readInt();
        this.titles = arrayStream.readStringArray();
        this.flags = arrayStream.readInt();
        this.descriptions = arrayStream.readStringArray();
        this.variant = arrayStream.readInt();
        this.otherRange = arrayStream.readIntArray();
        this.fallbackRange = arrayStream.readIntArray();
        this.itemId = arrayStream.readInt();
        arrayStream.endRecord();
    }

    @Override
    public final void readExtra(InputStream inputStream) {
        // The read order must match writeExtra exactly. An entry with a non-zero quantity is
        // registered in objectList straight away. From format level 61 on the quantity is a short,
        // as it reaches 999; older saves hold it in a byte.
        this.quantity = app.saveData.ints[6] >= 61 ? StreamUtil.readShort(inputStream) : StreamUtil.readByte(inputStream);
        if (this.quantity > 0) {
            app.objectList.add(this);
        }
        this.state = StreamUtil.readByte(inputStream);
        this.subState = StreamUtil.readByte(inputStream);
        this.knowHow = StreamUtil.readShort(inputStream);
        this.linkedId = StreamUtil.readShort(inputStream);
        this.enabled = StreamUtil.readBoolean(inputStream);
        if (StreamUtil.readBoolean(inputStream)) {
            this.seenBits = Lib.readIntArray(inputStream);
        }
        this.ready = StreamUtil.readBoolean(inputStream);
        // Older saves lack these two fields and keep the values reset gave.
        if (app.saveData.ints[6] >= 29) {
            this.trainingLevel = StreamUtil.readInt(inputStream);
            this.unlocked = StreamUtil.readBoolean(inputStream);
        }
        // Saves at exactly format 105 get state forced to 0 for unlocked ideas.
        if (app.saveData.ints[6] == 105 && this.isUnlocked()) {
            this.state = 0;
        }
    }

    /**
     * Always writes the newest layout, then raises saveData.ints[6] to at least 61 so readExtra
     * takes the matching branches.
     */
    @Override
    public final void writeExtra(final OutputStream outputStream) throws IOException {
        StreamUtil.writeShort(outputStream, (short) this.quantity);
        StreamUtil.writeByte(outputStream, this.state);
        StreamUtil.writeByte(outputStream, this.subState);
        StreamUtil.writeShort(outputStream, (short) this.knowHow);
        StreamUtil.writeShort(outputStream, (short) this.linkedId);
        StreamUtil.writeBoolean(outputStream, this.enabled);
        if (this.seenBits == null) {
            StreamUtil.writeBoolean(outputStream, false);
        }
        else {
            StreamUtil.writeBoolean(outputStream, true);
            Lib.writeIntArray(outputStream, this.seenBits);
        }
        StreamUtil.writeBoolean(outputStream, this.ready);
        StreamUtil.writeInt(outputStream, this.trainingLevel);
        StreamUtil.writeBoolean(outputStream, this.unlocked);
        if (app.saveData.ints[6] < 29) {
            app.saveData.ints[6] = 29;
        }
        if (app.saveData.ints[6] < 61) {
            app.saveData.ints[6] = 61;
        }
    }

    public final void drawIcon(final Graphics graphics, final int n, final int n2) {
        this.drawWithFlags(graphics, n, n2, 0);
    }

    public final void drawWithFlags(final Graphics graphics, final int n, final int n2, final int n3) {
        final int kind = this.kind;
        graphics.drawImage(IdeaData.app.resources.images[IdeaData.iconIds[kind]], n, n2);
        this.drawSmall(graphics, n + 4, n2 + 12);
        if (BitUtil.testFlags(n3, 2)) {
            AppData.drawLevel(graphics, n + 2, n2 + 40, this.getLevel(), 5, 0);
        }
    }

    /**
     * Cuts the 24 by 24 cell at column frameCol, row frameRow and scales it to n3 by n4 at (n,
     * n2).
     */
    public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        graphics.drawImageScaled(IdeaData.app.resources.images[IdeaData.selectedIconIds[kind]], n, n2, n3, n4, frameCol * 24, frameRow * 24, 24, 24);
    }

    /**
     * Refuses and changes nothing when the ideas from app.getIdeas(3, false) plus n would exceed
     * the proposal limit: with a limit of 10 and 8 listed, n = 3 is refused. On success the stock
     * is clamped to 0 to 999.
     */
    public final boolean addQuantity(final int n) {
        boolean b = false;
        if (app.getIdeas(3, false).size() + n <= app.player.getProposalLimit()) {
            this.quantity += n;
            if (this.quantity > 999) {
                this.quantity = 999;
            }
            else if (this.quantity < 0) {
                this.quantity = 0;
            }
            if (this.state == 1 && this.quantity > 0) {
                this.state = 0;
            }
            app.objectList.add(this);
            // the ideas' page (menu slot 3) badges a kind gained (genre, content, method)
            if (this.kind < 3) {
                app.record.newItems[5 + this.kind] = true;
            }
            b = true;
        }
        return b;
    }

    public final void drawSmall(final Graphics graphics, final int n, final int n2) {
        this.drawFrame(graphics, n, n2, 24, 24);
    }

    /**
     * Unlocked ideas always succeed and keep their stock. Otherwise zero stock fails, and spending
     * the last unit removes the idea from app.objectList.
     */
    public final boolean consume() {
        boolean b = true;
        if (!this.isUnlocked()) {
            if (this.quantity - 1 < 0) {
                b = false;
            }
            else {
                --this.quantity;
                if (this.quantity == 0) {
                    IdeaData.app.objectList.remove(this);
                }
            }
        }
        return b;
    }

    /**
     * Only the ceiling of 100 is enforced, so a negative n can take knowHow below zero; the result
     * is always true.
     */
    public final boolean addKnowHow(final int n) {
        this.knowHow += n;
        if (this.knowHow > 100) {
            this.knowHow = 100;
        }
        final String s = "addKnowHow + " + n;
        Log.debug();
        return true;
    }

    public final Image createIcon() {
        final Image image = Image.createImage(32, 48);
        this.drawIcon(image.getGraphics(), 0, 0);
        return image;
    }

    public final int getQuantity() {
        return this.quantity;
    }

    public final int priorityOf(final int n) {
        return (n == this.primaryMethod) ? 0 : ((n == this.secondaryMethod) ? 1 : 2);
    }

    public final int getKnowHow() {
        return this.knowHow;
    }

    /**
     * Counts thresholds, taken as percent of getBaseValue, that are at most n, stopping at the
     * first one above it: base 100 with n = 200 passes 80 and 180 and stops at 250, giving 2.
     */
    public final int countLevelsBelow(final int n) {
        int n2 = 0;
        for (int i = 1; i < IdeaData.levelThresholds.length; ++i) {
            final int baseLine = levelThresholds[i] * this.getBaseValue() / 100;
            final String s = "baseLine = " + baseLine + ", planQuality = " + n;
            Log.debug();
            if (baseLine > n) {
                break;
            }
            ++n2;
        }
        return n2;
    }

    /**
     * Adds 2 per step of n above 1, so n = 4 adds 6 and n of 1 or less adds nothing.
     */
    public final int calcBonus(final int n) {
        return this.scaledValue(this.valueRange[0], this.valueRange[1], -50) + AppData.max(n - 1, 0) * 2;
    }

    public final int getStageCycle() {
        return cycleTable[AppData.getPhase() - 1][stage - 1];
    }

    /**
     * n = 35 tests bit 3 of word 1.
     */
    public final boolean isSeen(final int n) {
        return (this.seenBits[n / 32] & 1 << n % 32) != 0x0;
    }

    /**
     * Comes to knowHow * 10 / 100 in integer math: 100 gives 10, and 15 gives 1.
     */
    public final int getKnowHowBonus() {
        return getKnowHow() * 100 / 100 * 10 / 100;
    }

    public final void markSeen(final int n) {
        final int[] seenBits = this.seenBits;
        final int n2 = n / 32;
        seenBits[n2] |= 1 << n % 32;
    }

    public final int calcStrength() {
        return this.scaledValue(this.bonusRange[0], this.bonusRange[1], -70) + this.getKnowHow() * this.getLevel() * 5;
    }

    public final void addTrainingLevel(final int n) {
        this.trainingLevel += n;
        this.trainingLevel = AppData.clamp(this.trainingLevel, 0, 4);
    }

    public final boolean isUnlocked() {
        return this.unlocked || this.hasFlag(4);
    }

    public final int calcFallbackValue() {
        return this.scaledValue(this.fallbackRange[0], this.fallbackRange[1], 0);
    }

    public final boolean isUnlinked() {
        return this.linkedId == -1;
    }

    public final ItemData getItem() {
        return (this.itemId == -1) ? null : dataManager.items[this.itemId];
    }

    /**
     * baseLevel 4 with training 3 gives 7, clamped to 5.
     */
    public final int getLevel() {
        return AppData.clamp(this.baseLevel + this.trainingLevel, 1, 5);
    }

    public final int getBaseValue() {
        return this.scaledValue(this.baseRange[0], this.baseRange[1], -70);
    }

    public final int getOtherValue() {
        return this.scaledValue(this.otherRange[0], this.otherRange[1], 0);
    }

    public final void unlock() {
        this.unlocked = true;
    }
}
