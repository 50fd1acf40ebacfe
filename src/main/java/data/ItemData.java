/*
 * Holds one item: load reads its definition, and readExtra and writeExtra save count, usage and
 * dirty. Additions go through addCountWithLimit, which can check the player's total against item
 * capacity, clamps count to 0 to 999 and sets dirty; removeCount and clearCount change count
 * without either step. Usage climbs by incrementUsage up to maxUsage and drops by one in tryUse.
 * Drawing cuts a 36 by 36 cell from a sheet chosen by iconIndex.
 */
package data;

import ext.util.StringArrayStream;

import game.Player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.ui.Graphics;
import ralrarex.android.util.StreamUtil;

import main.AppData;
import ralrarex.android.util.Language;

public class ItemData extends BaseData {
    public static final String[] effectNames = { "\u65e0", "\u4f53\u529b\u6062\u590d", "\u6c14\u573a\u4e0a\u5347", "\u60f3\u8c61\u529b\u4e0a\u5347",
            "\u7a0b\u5e8f\u4e0a\u5347", "\u753b\u9762\u4e0a\u5347", "\u58f0\u97f3\u4e0a\u5347", "\u7f51\u7edc\u4e0a\u5347", "\u6700\u5927\u4f53\u529b\u4e0a\u5347",
            "\u8fdb\u5316\u5fc5\u8981", "\u6280\u80fd\u53d8\u66f4", "\u52a8\u529b\u4e0a\u5347", "\u6210\u672c\u964d\u4f4e", "\u8fdb\u5316\u9650\u5236\u6570\u4e0a\u5347" };
    /**
     * Indexed by priceIndex in getPrice.
     */
    public static final int[] prices = { 100, 500, 1000, 2000, 5000, 10000, 15000, 20000 };
    static final int[] iconIds = { 42, 271, 286 };
    public static final String[] resourceNames = { "\u91d1\u94b1", "\u767b\u5f55\u8f6c\u76d8\u56de\u6570", "\u7c7b\u522b\u4e3b\u610f", "\u7a00\u6709\u9053\u5177",
            "\u5e2e\u624b", "\u4f1a\u8bae\u70b9\u6570", "\u516c\u53f8\u7b49\u7ea7\u7d4c\u9a13\u5024", "PF\u7684\u5185\u5bb9", "\u6280\u80fd\u53d8\u66f4\u9053\u5177", "\u8fdb\u5316\u9053\u5177" };
    /**
     * Both are indexed by upgradeType 0 to 2; getUpgradeMessage fills the <0> slot for type 1 with
     * the idea's level.
     */
    static final String[] upgradeLabels = { "\u65e0", "\u2606\u4e0a\u5347", "\u65e0\u9650\u5316" };
    static final String[] upgradeMessages = { "", "\u7b49\u7ea7\u5230\u4e86<0>!", "\u53ef\u4ee5\u65e0\u9650\u4f7f\u7528\u4e86!" };
    public String name;
    public int groupId;
    public int sortIndex;
    private int power;
    public String description;
    public int kind;
    public int iconIndex;
    public int frameCol;
    public int frameRow;
    private int baseCost;
    private int baseGrowth;
    public int limit;
    public int subType;
    public int defaultAmount;
    public int maxUsage;
    private int priceIndex;
    public int[][] discoveries;
    public int upgradeType;
    public int extra;
    /**
     * Stock held, kept within 0 to 999 by the counting methods.
     */
    private int count;
    private int usage;
    public boolean dirty;

    /**
     * Only a skill of type 8 changes the cost, to effects[10][0] percent of baseCost: 80 percent
     * of 500 gives 400. null gives baseCost.
     */
    public final int calcCost(final SkillData skillData) {
        int n;
        if (skillData != null && skillData.type == 8) {
            n = skillData.effects[10][0] * this.baseCost / 100;
        }
        else {
            n = this.baseCost;
        }
        return n;
    }

    /**
     * Types other than 1 return the stored message unchanged.
     */
    public final String getUpgradeMessage(final IdeaData ideaData) {
        final String s = ItemData.upgradeMessages[this.upgradeType];
        String replaceArgument;
        if (this.upgradeType == 1) {
            replaceArgument = AppData.format(s, ideaData.getLevel());
        }
        else if (this.upgradeType == 2) {
            replaceArgument = s;
        }
        else {
            replaceArgument = s;
        }
        return replaceArgument;
    }

    /**
     * dirty is cleared first and the default stock is added past the capacity check, so only a
     * non-zero defaultAmount leaves dirty set.
     */
    @Override
    public final void reset() {
        this.dirty = false;
        this.count = 0;
        this.addCountWithLimit(this.defaultAmount, true);
        this.usage = 0;
    }

    @Override
    public final void load(final StringArrayStream arrayStream) {
        this.dataId = arrayStream.readInt();
        this.name = arrayStream.readString();
        this.groupId = arrayStream.readInt();
        this.sortIndex = arrayStream.readInt();
        this.power = arrayStream.readInt();
        this.description = arrayStream.readString();
        this.kind = arrayStream.readInt();
        this.iconIndex = arrayStream.readInt();
        this.frameCol = arrayStream.readInt();
        this.frameRow = arrayStream.readInt();
        this.baseCost = arrayStream.readInt();
        this.baseGrowth = arrayStream.readInt();
        this.flags = arrayStream.readInt();
        this.limit = arrayStream.readInt();
        this.subType = arrayStream.readInt();
        this.defaultAmount = arrayStream.readInt();
        this.maxUsage = arrayStream.readInt();
        this.priceIndex = arrayStream.readInt();
        this.discoveries = arrayStream.readIntArray2D();
        this.upgradeType = arrayStream.readInt();
        this.extra = arrayStream.readInt();
        arrayStream.endRecord();
    }

    @Override
    public final void readExtra(final InputStream inputStream) {
        this.count = StreamUtil.readInt(inputStream);
        this.usage = StreamUtil.readInt(inputStream);
        this.dirty = StreamUtil.readBoolean(inputStream);
    }

    @Override
    public final void writeExtra(final OutputStream outputStream) throws IOException {
        StreamUtil.writeInt(outputStream, this.count);
        StreamUtil.writeInt(outputStream, this.usage);
        StreamUtil.writeBoolean(outputStream, this.dirty);
    }

    public final void drawSmall(final Graphics graphics, final int n, final int n2) {
        this.drawFrame(graphics, n, n2, 36, 36);
    }

    public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        // iconIndex must be 0 to 2 to index iconIds.
        final int n5 = ItemData.iconIds[this.iconIndex];
        graphics.drawImageScaled(ItemData.app.resources.images[n5], n, n2, n3, n4, this.frameCol * 36, this.frameRow * 36, 36, 36);
    }

    public final boolean addCount(final int n) {
        return this.addCountWithLimit(n, false);
    }

    /**
     * n of 0 is a no-op returning true. Unless b is set, a total of 98 against a capacity of 100
     * refuses n = 3 and changes nothing. Accepted amounts are clamped to 0 to 999 and set dirty.
     */
    public final boolean addCountWithLimit(final int n, final boolean b) {
        boolean b2 = true;
        if (n != 0) {
            if (!b && Player.getTotalItemCount() + n > ItemData.app.player.getItemCapacity()) {
                b2 = false;
            }
            else {
                this.count += n;
                this.count = AppData.clamp(this.count, 0, 999);
                this.dirty = true;
            }
        }
        return b2;
    }

    public final void clearCount() {
        this.count = 0;
    }

    /**
     * Unlike addCount, skips the capacity check and leaves dirty alone.
     */
    public final void removeCount(final int n) {
        this.count -= n;
        this.count = AppData.clamp(this.count, 0, 999);
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * Halved in the alternate store but kept at 1 or more: 7 gives 3, and 1 gives 1.
     */
    public final int getPower() {
        final int power = this.power;
        return Player.isAlternateStore() ? AppData.max(power * 50 / 100, 1) : power;
    }

    /**
     * n = 5 adds 25 * 120 / 100 = 30 to baseGrowth.
     */
    public final int calcGrowth(final int n) {
        return this.baseGrowth + n * n * 120 / 100;
    }

    /**
     * Needs loaded flag 128 and AppData.matchesCondition on the kind.
     */
    public final boolean canUse() {
        return this.hasFlag(128) && AppData.matchesCondition(this.kind);
    }

    public final boolean isConsumable() {
        return this.kind != 7;
    }

    public final void incrementUsage() {
        // Raises usage by one; min is applied last, so maxUsage is the ceiling.
        this.usage = AppData.min(AppData.max(this.usage + 1, 0), this.maxUsage);
    }

    public final int getUsage() {
        return this.usage;
    }

    /**
     * Adds one unit under the capacity check, and only then lowers usage, floored at 0. A refusal
     * changes neither.
     */
    public final boolean tryUse() {
        boolean b = false;
        if (this.addCountWithLimit(1, false)) {
            --this.usage;
            if (this.usage < 0) {
                this.usage = 0;
            }
            b = true;
        }
        return b;
    }

    public final int getPrice() {
        return ItemData.prices[this.priceIndex];
    }

    /**
     * Uses the raw power, not getPower's halved value: 12 gives 2, and anything under 10 gives 1.
     */
    public final int getSellValue() {
        return AppData.max(this.power / 5, 1);
    }

    /**
     * Lists the resource name for the first column of each discoveries row, with a separator
     * between entries but not after the last.
     */
    public final String getDiscoveryText() {
        String string = Language.translate("\u53d1\u73b0") + ":";
        for (int i = 0; i < this.discoveries.length; ++i) {
            string = string + ItemData.resourceNames[this.discoveries[i][0]];
            if (i < this.discoveries.length - 1) {
                string += "\u30fb";
            }
        }
        return string;
    }

    public final String getUpgradeLabel() {
        return ItemData.upgradeLabels[this.upgradeType];
    }

    public final int getBaseCost() {
        return this.calcCost(null);
    }
}
