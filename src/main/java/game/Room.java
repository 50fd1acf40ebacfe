package game;

import data.DataManager;
import data.FurnitureData;
import data.HelperData;
import data.PlatformContentData;
import data.RoomData;

import ext.util.Lib;

import form.GameForm;
import form.MyFormBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

import main.AppData;

import surface.GameView;

import system.friend.MyFriend;
import system.friend.ui.Friend;

import util.Vector2D;

public class Room {

    /**
     * Bit 4 of stateFlags; bits 1 (paused) and 2 (activated) are used as literals. While it is
     * set, enterLockMode() has started staff training and activate()/deactivate() do nothing.
     */
    private static final int STATE_LOCKED = 4;
    /**
     * Maps each tileLayout value to a MapChip tile id: layout 0 gives -1 and layout 1 gives 0,
     * which buildMapChips() swaps for the rent-dependent id from defaultChipIds; layout 2 gives 10
     * and layout 11 gives 156.
     */
    private static final int[] tileTypeIds = {-1, 0, 10, 11, 12, 13, 14, 15, 105, 154, 155, 156};
    /**
     * Two layouts read row-major at row * cols + col: variant 0 serves floor 0 and variant 1 every
     * higher floor. A variant must hold at least cols * rows values; variant 1 holds sixteen 1s,
     * so each upper-floor tile becomes the rent-dependent default tile.
     */
    public static final int[][] tileLayout = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 2, 9, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2, 5, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2,
            7, 6, 6, 11, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2, 2, 2, 4, 5, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2, 2, 2, 3, 7, 6, 11, 1,
            1, 0, 0, 0, 0, 0, 2, 2, 2, 3, 8, 8, 5, 1, 1, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 5, 1, 1, 0, 0, 0, 0, 0, 2, 2,
            2, 2, 2, 2, 7, 6, 10, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    /**
     * Indexed by roomData.rent, so rent must lie in 0..10; rent 3 gives tile id 21.
     */
    public static final int[] defaultChipIds = {0, 19, 20, 21, 22, 23, 82, 83, 84, 85, 95};
    /**
     * Screen offsets from the room origin of the two fading sprites drawn on floor 0, one per
     * slotAnimTimers entry.
     */
    private static final int[][] slotOffsets = {{313, 110}, {515, 90}};

    private AppData app = AppData.getInstance();
    /**
     * Object-grid height, the row count of roomData.slots; it can differ from mapRows.
     */
    public int gridHeight;
    public int gridWidth;
    /**
     * Scratch list shared by getChipToAssign() and pickRandomEmptyChip(); each clears it before
     * filling, so its contents only hold during the call in progress.
     */
    private FastVector<ObjChip> candidateChips = new FastVector<>();
    /**
     * drawRoom() draws only when this is true or the mode is 2 or 3; nothing in this class clears
     * it.
     */
    public boolean needsRedraw;
    public RoomData roomData;
    /**
     * Advances once per drawRoom() call that passes the visibility test; drives sprite frames, the
     * proposal bob and the development panel's alternation.
     */
    private int animTick;
    /**
     * Floor tiles, mapCols by mapRows, row-major; save() does not write them, so they are always
     * rebuilt from rent and floorLevel.
     */
    private MapChip[] mapChips;
    public int mapCols;
    public int mapRows;
    /**
     * Read through hasFlag/setFlag/clearFlag: 1 paused, 2 activated, STATE_LOCKED locked. save()
     * and load() store it as a raw int.
     */
    private int stateFlags;

    /**
     * One entry per seat, length roomData.width; null means free. A seated staff's slotId equals
     * its index here.
     */
    public Staff[] staffSlots;
    /**
     * Furniture cells, gridWidth by gridHeight, at index gridWidth * row + col; most loops here
     * assume every entry is non-null.
     */
    private ObjChip[] objChips;
    /**
     * Timers for the two floor-0 fades: -1 waits for the sprite to come on screen, 0..80 plays the
     * fade.
     */
    private int[] slotAnimTimers;

    public int floorLevel;
    /**
     * -1 from the main constructor; changeRoom() hands it to routeSearch.removeCache() as this
     * room's cache key.
     */
    public int roomIndex;

    /**
     * Leaves the grids, staffSlots and roomData unset; load() is what fills all of them from a
     * stream.
     */
    public Room() {
        this.needsRedraw = true;
        this.slotAnimTimers = new int[2];
        for (int i = 0; i < this.slotAnimTimers.length; i++) {
            this.slotAnimTimers[i] = -1;
        }
    }

    /**
     * Order matters: setupEntrance() needs the grid from buildObjChips(), and buildGraph()
     * receives the room only after size, floor, data and seats are set. viewerMode skips building
     * the route graph.
     */
    public Room(int cols, int rows, int floor, RoomData data, boolean viewerMode) {
        buildMapChips(cols, rows, floor, data);
        buildObjChips(data);
        setupEntrance();
        this.mapCols = cols;
        this.mapRows = rows;
        this.floorLevel = floor;
        this.roomData = data;
        this.roomIndex = -1;
        this.needsRedraw = true;
        // staffSlots is still null here, so resizeStaffSlots() just allocates roomData.width empty
        // seats.
        resizeStaffSlots(data);
        if (!viewerMode) {
            this.app.player.routeSearch.buildGraph(this);
        }
        this.slotAnimTimers = new int[2];
        for (int i = 0; i < this.slotAnimTimers.length; i++) {
            this.slotAnimTimers[i] = -1;
        }
    }

    // The eight chips around a 3x3 piece point back to its centre chip.
    private void linkFurnitureNeighbors() {
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = 0; col < this.gridWidth; col++) {
                ObjChip chip = this.objChips[(this.gridWidth * row) + col];
                // Relies on each type 4 chip lying at least one cell in from every edge, since the
                // neighbour index is computed without bounds checks.
                if (chip.type == 4) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            if (dx != 0 || dy != 0) {
                                ObjChip nb = this.objChips[((row + dy) * this.gridWidth) + (col + dx)];
                                // The centre keeps whatever anchorChip it had; only its eight
                                // neighbours point at it, with offsets from -1 to 1.
                                nb.anchorChip = chip;
                                nb.offsetX = dx;
                                nb.offsetY = dy;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the entrance piece, the first FurnitureData with category 5 or id 1 when none has it,
     * puts it on the first type 5 cell in row-major order and sets bit 1 of that cell's flags; any
     * later type 5 cell is left as it is.
     */
    private void setupEntrance() {
        FurnitureData[] furnitures = DataManager.getInstance().furnitures;
        int entranceId = 1;
        for (int i = 0; i < furnitures.length; i++) {
            if (furnitures[i].category == 5) {
                entranceId = furnitures[i].dataId;
                break;
            }
        }
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = 0; col < this.gridWidth; col++) {
                ObjChip chip = this.objChips[(this.gridWidth * row) + col];
                if (chip.type == 5) {
                    // furnitures is indexed by dataId, so this relies on each entry's dataId
                    // matching its array position.
                    chip.placeFurniture(furnitures[entranceId]);
                    chip.flags = BitUtil.orBits(chip.flags, 1);
                    return;
                }
            }
        }
    }

    /**
     * Counts furnished type 2 cells, linked ones included, unlike countTables(); addStaffToSlot()
     * compares it with the head count.
     */
    private int countUsableTables() {
        int count = 0;
        for (int i = 0; i < this.objChips.length; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.type == 2 && chip.hasFurniture()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each floor sits 180 pixels above the one below: floor 2 gives -360. getScreenOffsetY() and
     * the draw methods repeat the formula inline.
     */
    public static int floorOffsetY(int floor) {
        return -(floor * 180);
    }

    /**
     * Floor 0 uses layout variant 0 and any other floor variant 1. Each layout value maps through
     * tileTypeIds, and a resulting 0 becomes defaultChipIds[rent], so with rent 3 every plain
     * floor tile gets id 21.
     */
    private void buildMapChips(int cols, int rows, int floor, RoomData data) {
        int tileVariant;
        int rent = data.rent;
        this.mapChips = new MapChip[(cols * rows)];
        if (floor == 0) {
            tileVariant = 0;
        } else {
            tileVariant = 1;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int tileId = tileTypeIds[tileLayout[tileVariant][(row * cols) + col]];
                if (tileId == 0) {
                    tileId = defaultChipIds[rent];
                }
                this.mapChips[(row * cols) + col] = new MapChip(col, row, tileId, this);
            }
        }
    }

    public static int getIsoScreenX(Vector2D pos) {
        return toIsoScreenX(pos.x, pos.y);
    }

    /**
     * Replaces the grid with one sized from data.slots: width is the first row's length and height
     * the row count, so slots must be non-empty and rectangular. Each chip receives its slot
     * value; linkFurnitureNeighbors() then ties 3x3 pieces to their centres.
     */
    private void buildObjChips(RoomData data) {
        if (this.objChips != null) {
            this.objChips = null;
        }
        int[][] slots = data.slots;
        this.gridWidth = slots[0].length;
        this.gridHeight = slots.length;
        this.objChips = new ObjChip[(this.gridWidth * this.gridHeight)];
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = 0; col < this.gridWidth; col++) {
                this.objChips[(this.gridWidth * row) + col] = new ObjChip(col, row, slots[row][col], this);
            }
        }
        linkFurnitureNeighbors();
    }

    public static int getIsoScreenY(Vector2D pos) {
        return toIsoScreenY(pos.x, pos.y);
    }

    /**
     * Allocates roomData.width seats and copies each old occupant to the same index, so staff keep
     * their slotId. Every old index is copied, so the new width must be at least the old one.
     */
    private void resizeStaffSlots(RoomData data) {
        Staff[] old = null;
        if (this.staffSlots != null) {
            old = this.staffSlots;
        }
        this.staffSlots = new Staff[data.width];
        if (old != null) {
            for (int i = 0; i < old.length; i++) {
                this.staffSlots[i] = old[i];
            }
        }
    }

    /**
     * Each grid step in x or y moves 20 pixels right, plus a 20-pixel base: (2, 3) gives (2 + 3) *
     * 20 + 20 = 120.
     */
    public static int toIsoScreenX(int x, int y) {
        return ((x + y) * 20) + 20;
    }

    /**
     * A step in +y moves 10 pixels down and one in +x 10 up, plus an 18-pixel base: (2, 3) gives
     * (3 - 2) * 10 + 18 = 28.
     */
    public static int toIsoScreenY(int x, int y) {
        return (((-x) + y) * 10) + 9 + 9;
    }

    private boolean hasFlag(int flag) {
        return BitUtil.testFlags(this.stateFlags, flag);
    }

    private void setFlag(int flag) {
        this.stateFlags = BitUtil.orBits(this.stateFlags, flag);
    }

    private void clearFlag(int flag) {
        this.stateFlags = BitUtil.andNotBits(this.stateFlags, flag);
    }

    /**
     * Returns 1 rather than 0 when no seat is taken; otherwise sums getTotalStat() over the
     * occupants.
     */
    public final int getTotalStaffPower() {
        if (getStaffCount() <= 0) {
            return 1;
        }
        int total = 0;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                total += this.staffSlots[i].getTotalStat();
            }
        }
        return total;
    }

    /**
     * Counts cells that are not type 2, 3 or 5 and report isSuspended().
     */
    public final int countMovableObjects() {
        int count = 0;
        for (int i = 0; i < this.objChips.length; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.type != 5 && chip.type != 3 && chip.type != 2 && chip.isSuspended()) {
                count++;
            }
        }
        return count;
    }

    public final boolean hasEmptyStaffSlot() {
        boolean found = false;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] == null) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Sets the paused bit and calls idleStart() on each occupant; while it is set activate() and
     * deactivate() do nothing and drawDevelopmentPanel() shows.
     */
    public final void pause() {
        setFlag(1);
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].idleStart();
            }
        }
    }

    /**
     * Mirror of pause(): clears bit 1 and calls idleEnd() on each occupant.
     */
    public final void resume() {
        clearFlag(1);
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].idleEnd();
            }
        }
    }

    public final void tickStaff() {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].updatePopup();
            }
        }
    }

    /**
     * Sets the locked bit and calls trainingStart() on each occupant; drawReinforcePanel() shows
     * while it is set.
     */
    public final void enterLockMode() {
        setFlag(STATE_LOCKED);
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].trainingStart();
            }
        }
    }

    /**
     * Mirror of enterLockMode(): clears the locked bit and calls trainingEnd() on each occupant.
     */
    public final void exitLockMode() {
        clearFlag(STATE_LOCKED);
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].trainingEnd();
            }
        }
    }

    /**
     * Bit 1, set by pause() and cleared by resume().
     */
    public final boolean isPaused() {
        return hasFlag(1);
    }

    /**
     * Bit 2, set by activate() and cleared by deactivate().
     */
    public final boolean isActivated() {
        return hasFlag(2);
    }

    public final boolean isLocked() {
        return hasFlag(STATE_LOCKED);
    }

    /**
     * Seat count from roomData, which equals staffSlots.length once the constructor, changeRoom()
     * or load() has sized the array.
     */
    public final int getStaffSlotCount() {
        return this.roomData.width;
    }

    public final int getTotalStaffLevel() {
        int total = 0;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                total += this.staffSlots[i].level;
            }
        }
        return total;
    }

    /**
     * Starts from roomData.dirt and adds the cost of each cell that reports isSuspended() and not
     * isLinked().
     */
    public final int getTotalRoomValue() {
        int total = this.roomData.dirt;
        int count = this.objChips.length;
        for (int i = 0; i < count; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.isSuspended() && !chip.isLinked()) {
                total += chip.furniture.cost;
            }
        }
        return total;
    }

    /**
     * Same cell selection as getTotalRoomValue() but also requiring furniture, summing sellPrice
     * and starting from 0.
     */
    public final int getTotalRoomBonus() {
        int total = 0;
        for (int i = 0; i < this.objChips.length; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.hasFurniture() && chip.isSuspended() && !chip.isLinked()) {
                total += chip.furniture.sellPrice;
            }
        }
        return total;
    }

    /**
     * First occupant in seat order whose isSelected() is true, or null.
     */
    public final Staff findActiveStaff() {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null && this.staffSlots[i].isSelected()) {
                return this.staffSlots[i];
            }
        }
        return null;
    }

    /**
     * Clamps each occupant's energy, then calls restoreRoom() on every cell of the grid.
     */
    public final void refreshAll() {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].clampEnergy();
            }
        }
        for (int i2 = 0; i2 < this.gridWidth * this.gridHeight; i2++) {
            this.objChips[i2].restoreRoom();
        }
    }

    /**
     * Reads the status first, then clears the cell when force is set or the status is 0. A type 3
     * or 4 cell clears the whole 3x3 block around its anchor, or around itself when unlinked. The
     * status returned is the one read before clearing.
     */
    public final int tapTile(int x, int y, boolean force) {
        int status = getTileStatus(x, y);
        if (force || status == 0) {
            ObjChip chip = this.objChips[(this.gridWidth * y) + x];
            if (chip.type == 4 || chip.type == 3) {
                // A linked cell starts from its centre: tapping the corner (5, 4) of a piece
                // centred at (6, 5) clears columns 5..7 of rows 4..6.
                int startX = chip.anchorChip == null ? chip.position.x : chip.anchorChip.position.x;
                int startY = chip.anchorChip == null ? chip.position.y : chip.anchorChip.position.y;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        this.objChips[((startY + dy) * this.gridWidth) + (startX + dx)].clear();
                    }
                }
            } else {
                chip.clear();
            }
        }
        return status;
    }

    /**
     * Matches by reference, so only cells holding this very FurnitureData instance count; type 3
     * and 5 cells are skipped.
     */
    public final int countFurniture(FurnitureData furniture) {
        int count = 0;
        for (int i = 0; i < this.objChips.length; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.type != 5 && chip.type != 3 && chip.hasFurniture() && chip.furniture == furniture) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns null outside columns 0..gridWidth - 1 and rows 0..gridHeight - 1.
     */
    public final ObjChip getChipAt(int x, int y) {
        if (x >= 0 && x <= this.gridWidth - 1 && y >= 0 && y <= this.gridHeight - 1) {
            return this.objChips[(this.gridWidth * y) + x];
        }
        return null;
    }

    /**
     * Same bounds rule as getChipAt(), taking the cell from a vector.
     */
    public final ObjChip getChipAtVector(Vector2D pos) {
        int x = pos.x;
        int y = pos.y;
        if (x >= 0 && x <= this.gridWidth - 1 && y >= 0 && y <= this.gridHeight - 1) {
            return this.objChips[(this.gridWidth * y) + x];
        }
        return null;
    }

    /**
     * Returns a new vector one step from the cell along getDirection(); a result outside the grid
     * is only logged and still returned.
     */
    public final Vector2D getChipTargetTile(ObjChip chip) {
        Vector2D tile = new Vector2D(chip.position.x, chip.position.y);
        Vector2D dir = chip.getDirection();
        tile.x += dir.x;
        tile.y += dir.y;
        if (tile.x >= this.gridWidth) {
            Log.debug();
        }
        if (tile.y >= this.gridHeight) {
            Log.debug();
        }
        if (tile.x < 0) {
            Log.debug();
        }
        if (tile.y < 0) {
            Log.debug();
        }
        return tile;
    }

    /**
     * Updates seated staff first and then every cell; the cell loop has no null check, so the grid
     * must be fully built.
     */
    public final void update() {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].update();
            }
        }
        int length = this.objChips.length;
        for (int i = 0; i < length; i++) {
            this.objChips[i].update();
        }
    }

    /**
     * Forwards the elapsed time to each occupant's updateWork().
     */
    public final void updateStaff(long elapsed) {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].updateWork(elapsed);
            }
        }
    }

    /**
     * Swaps in new room data while keeping size and floor: both grids are rebuilt, seats resized
     * with occupants kept at their indexes, and this room's cached routes dropped before the graph
     * is rebuilt, so no cached path through the old layout remains.
     */
    public final void changeRoom(RoomData newData) {
        buildMapChips(this.mapCols, this.mapRows, this.floorLevel, newData);
        buildObjChips(newData);
        setupEntrance();
        this.roomData = newData;
        resizeStaffSlots(newData);
        this.app.player.routeSearch.removeCache(this.roomIndex);
        this.app.player.routeSearch.buildGraph(this);
    }

    /**
     * This must read fields in exactly the order save() writes them. The chip loop uses the same
     * row-outer, col-inner order and gridWidth * row + col index as save(), so each chip reloads into the
     * array cell it was saved from. Map tiles are not stored; they are rebuilt from roomData.
     * Neighbour links and the entrance furniture are also reapplied after loading.
     */
    public final void load(InputStream in) {
        this.mapCols = StreamUtil.readInt(in);
        this.mapRows = StreamUtil.readInt(in);
        this.gridWidth = StreamUtil.readInt(in);
        this.gridHeight = StreamUtil.readInt(in);
        this.objChips = new ObjChip[(this.gridWidth * this.gridHeight)];
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = 0; col < this.gridWidth; col++) {
                this.objChips[(this.gridWidth * row) + col] = new ObjChip(col, row, 0, this);
                this.objChips[(this.gridWidth * row) + col].load(in);
            }
        }
        this.floorLevel = StreamUtil.readInt(in);
        int roomId = StreamUtil.readInt(in);
        this.roomData = DataManager.getInstance().rooms[roomId];
        // Every loaded staff joins player.allStaff, including one whose slotId has no seat in this
        // room.
        int staffCount = StreamUtil.readInt(in);
        Staff[] staffList = new Staff[staffCount];
        for (int i = 0; i < staffCount; i++) {
            staffList[i] = Staff.create(-1);
            staffList[i].load(in);
            this.app.player.allStaff.add(staffList[i]);
        }
        // Seats are filled by each staff's stored slotId, and flag 0x8000 is cleared for each
        // staff seated here. If two staff share a slotId, the later one in the stream takes the
        // seat.
        this.staffSlots = new Staff[this.roomData.width];
        for (int s = 0; s < this.staffSlots.length; s++) {
            for (int k = 0; k < staffCount; k++) {
                if (staffList[k].slotId == s) {
                    staffList[k].clearFlag(32768);
                    this.staffSlots[s] = staffList[k];
                }
            }
        }
        this.roomIndex = StreamUtil.readInt(in);
        this.stateFlags = StreamUtil.readInt(in);
        // Map tiles come after roomData and floorLevel are known, since they depend on rent and
        // floor.
        buildMapChips(this.mapCols, this.mapRows, this.floorLevel, this.roomData);
        linkFurnitureNeighbors();
        setupEntrance();
        this.app.player.routeSearch.buildGraph(this);
        int[] progressValues = this.app.saveData.ints;
    }

    /**
     * Writes in the order load() reads. Only seated staff are written, after their count; no seat
     * index is written here because load() seats each staff by its own slotId.
     */
    public final void save(OutputStream out) throws IOException {
        StreamUtil.writeInt(out, this.mapCols);
        StreamUtil.writeInt(out, this.mapRows);
        StreamUtil.writeInt(out, this.gridWidth);
        StreamUtil.writeInt(out, this.gridHeight);
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = 0; col < this.gridWidth; col++) {
                this.objChips[(this.gridWidth * row) + col].save(out);
            }
        }
        StreamUtil.writeInt(out, this.floorLevel);
        StreamUtil.writeInt(out, this.roomData.dataId);
        StreamUtil.writeInt(out, getStaffCount());
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].save(out);
            }
        }
        StreamUtil.writeInt(out, this.roomIndex);
        StreamUtil.writeInt(out, this.stateFlags);
        // Raises saveData.ints[6] to at least 5 on every save; a value of 5 or more is left alone.
        if (this.app.saveData.ints[6] < 5) {
            this.app.saveData.ints[6] = 5;
        }
    }

    /**
     * Draws each cell's progress bar. ((mapCols - 4) * 80) / 2 centres the object grid within the
     * map: mapCols 10 gives 240. Within a row, columns run high to low, so cells lower on screen,
     * where y - x is larger, paint later.
     */
    public final void drawChips(Graphics g, int x, int y) {
        int x2 = x + getScreenOffsetX();
        int y2 = y + (-(this.floorLevel * 180));
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = this.gridWidth - 1; col >= 0; col--) {
                this.objChips[(this.gridWidth * row) + col].drawProgressBar(g, ((this.mapCols - 4) * 80) / 2 + x2, y2);
            }
        }
    }

    /**
     * Draws the floor in layers: entrance sprite, inner floor tiles, walls, cell bases, cell
     * bodies, outer tiles, then on floor 0 the lobby extras. Modes 2 and 3 draw even when
     * needsRedraw is false.
     */
    public final void drawRoom(Graphics g, int x, int y, int mode) {
        if (mode == 3 || mode == 2 || this.needsRedraw) {
            int x2 = x + getScreenOffsetX();
            int y2 = y + (-(this.floorLevel * 180));
            // Culls floors off screen vertically: the floor spans from y2 - 105 down 311 pixels on
            // floor 0, 261 above it. With y 0, floor 1 has top -285 and bottom -24, so it is
            // skipped and animTick does not advance.
            int top = y2 - 105;
            int bottom = this.floorLevel == 0 ? 311 : 261;
            if (top <= GameForm.screenHeight && bottom + top >= 0) {
                // Outside mode 2, tiles draw 40 pixels right and objects at x2; in mode 2 tiles
                // stay at x2 and objects go 40 left, so objects always sit 40 pixels left of the
                // tiles.
                if (mode != 2) {
                    x2 += 40;
                }
                Vector2D pos = getEntrancePosition();
                // Projects the entrance inline with a base of 9 rather than the 18 of
                // toIsoScreenY(); the sprite is skipped when its 70-pixel span starting at ey - 53
                // is off screen.
                int ex = (pos.x + pos.y) * 20 + x2 + (((this.mapCols - 4) * 80) / 2);
                int ey = (pos.y - pos.x) * 10 + 9 + y2;
                if (ey - 53 < GameForm.screenHeight && (ey + 70) - 53 > 0) {
                    this.app.effectSprites.drawSprite(g, ex, ey, 62);
                }
                // Every inner tile is drawn before any wall, so no floor tile covers a wall.
                for (int row = 0; row < this.mapRows; row++) {
                    for (int col = this.mapCols - 1; col >= 0; col--) {
                        this.mapChips[(this.mapCols * row) + col].drawInner(g, x2, y2);
                    }
                }
                for (int row2 = 0; row2 < this.mapRows; row2++) {
                    for (int col2 = this.mapCols - 1; col2 >= 0; col2--) {
                        this.mapChips[(this.mapCols * row2) + col2].drawWalls(g, x2, y2);
                    }
                }
                if (mode != 2) {
                    x2 -= 40;
                }
                // Bases are drawn in modes 0 to 3; mode 2 shifts them an extra 40 pixels left for
                // this pass only.
                if (mode == 0 || mode == 1 || mode == 3 || mode == 2) {
                    if (mode == 2) {
                        x2 -= 40;
                    }
                    for (int row3 = 0; row3 < this.gridHeight; row3++) {
                        for (int col3 = this.gridWidth - 1; col3 >= 0; col3--) {
                            this.objChips[(this.gridWidth * row3) + col3].drawBase(g, ((this.mapCols - 4) * 80) / 2 + x2, y2);
                        }
                    }
                    if (mode == 2) {
                        x2 += 40;
                    }
                }
                if (AppData.isDebugMode()) {
                    if (mode == 2) {
                        x2 -= 40;
                    }
                    g.drawImage(this.app.resources.images[28], (((this.mapCols - 4) * 80) / 2) + x2 + 80 - 60, y2 - 78 - 12 - 10);
                    if (mode == 2) {
                        x2 += 40;
                    }
                }
                // In mode 1 every cell except type 3 gets its base drawn a second time, above all
                // first-pass bases.
                if (mode == 1) {
                    for (int row4 = 0; row4 < this.gridHeight; row4++) {
                        for (int col4 = this.gridWidth - 1; col4 >= 0; col4--) {
                            ObjChip chip = this.objChips[(this.gridWidth * row4) + col4];
                            if (chip.type != 3) {
                                chip.drawBase(g, ((this.mapCols - 4) * 80) / 2 + x2, y2);
                            }
                        }
                    }
                }
                // Mode 2 previews a default piece on every type 2 cell: the first furniture
                // flagged 0x4000, or id 2 when none is, looked up by dataId. Other cells get a
                // highlight under their chip, or over it for type 3.
                if (mode == 2) {
                    FurnitureData[] furnitures = DataManager.getInstance().furnitures;
                    int dataId = 2;
                    for (int i = 0; i < furnitures.length; i++) {
                        if (furnitures[i].hasFlag(16384)) {
                            dataId = furnitures[i].dataId;
                            break;
                        }
                    }
                    for (int row5 = 0; row5 < this.gridHeight; row5++) {
                        for (int col5 = this.gridWidth - 1; col5 >= 0; col5--) {
                            ObjChip chip2 = this.objChips[(this.gridWidth * row5) + col5];
                            if (chip2.type == 2) {
                                chip2.draw(g, (((this.mapCols - 4) * 80) / 2) + x2 - 40, y2);
                                chip2.drawFurniture(g, (((this.mapCols - 4) * 80) / 2) + x2 - 40, y2, DataManager.getInstance().furnitures[dataId], true);
                            } else {
                                if (chip2.type != 3) {
                                    chip2.drawHighlight(g, (((this.mapCols - 4) * 80) / 2) + x2 - 40, y2, true);
                                }
                                chip2.draw(g, (((this.mapCols - 4) * 80) / 2) + x2 - 40, y2);
                                if (chip2.type == 3) {
                                    chip2.drawHighlight(g, (((this.mapCols - 4) * 80) / 2) + x2 - 40, y2, true);
                                }
                            }
                        }
                    }
                }
                // Modes 0, 1 and 3 draw each cell; in mode 1 empty type 3 cells also get a
                // highlight on top.
                if (mode == 0 || mode == 1 || mode == 3) {
                    for (int row6 = 0; row6 < this.gridHeight; row6++) {
                        for (int col6 = this.gridWidth - 1; col6 >= 0; col6--) {
                            ObjChip chip3 = this.objChips[(this.gridWidth * row6) + col6];
                            chip3.draw(g, ((this.mapCols - 4) * 80) / 2 + x2, y2);
                            if (mode == 1 && chip3.type == 3 && !chip3.hasFurniture()) {
                                chip3.drawHighlight(g, ((this.mapCols - 4) * 80) / 2 + x2, y2, false);
                            }
                        }
                    }
                }
                if (mode != 2) {
                    x2 += 40;
                }
                // Outer tiles paint last, over all objects.
                for (int row7 = 0; row7 < this.mapRows; row7++) {
                    for (int col7 = this.mapCols - 1; col7 >= 0; col7--) {
                        this.mapChips[(this.mapCols * row7) + col7].drawOuter(g, x2, y2);
                    }
                }
                // Lobby extras exist only on floor 0 and register tap areas with GameView: 1002
                // for the avatar, 1008 plus company index for friends and visitors, 1008 for the
                // visitor counter, and 1101, 1300, 1200 plus helper id, 1004 and 1100 for the
                // rest.
                if (this.floorLevel == 0) {
                    this.app.player.avatar.draw(g, x2 + 345, y2 + 100);
                    GameView.addGraphicButton(g, 2, (x2 + 345) - 15, (y2 + 100) - 30, 30, 30, 1002);
                    Vector<FriendCompany> friendCompanies = this.app.friendCompanies;
                    Vector friends = MyFriend.getInstance().friends;
                    // Friend seats form a two-column grid of maxFriends / 2 rows; seat (row, col)
                    // holds friends[row * 2 + col], with column 1 drawn first. Each row moves 20
                    // right and 10 down, and column 1 sits 36 right and 17 up.
                    for (int col8 = 1; col8 >= 0; col8--) {
                        for (int row8 = 0; row8 < MyFriend.getInstance().maxFriends / 2; row8++) {
                            int relX = x2 + 685 + (col8 * 36) + (row8 * 20);
                            int relY = y2 + 58 + (row8 * 10) - (col8 % 2 * 17);
                            this.app.resources.drawSprite(g, relX, relY, 38);
                            int index = (row8 * 2) + col8;
                            if (index < friends.size()) {
                                // The friend's id string must parse as a decimal int; it is
                                // compared with the first value of each unlocked company's game
                                // data, and only the first match is drawn.
                                int profileId = Integer.valueOf(((Friend) friends.elementAt(index)).id.toString());
                                for (int k = 0; k < friendCompanies.size(); k++) {
                                    FriendCompany company = friendCompanies.elementAt(k);
                                    int id = company.gameData.firstValue.getInt();
                                    if (company != null && company.unlocked && id == profileId) {
                                        Avatar avatar = company.avatar;
                                        if (avatar != null) {
                                            avatar.facing = 1;
                                            avatar.layer = 1;
                                            avatar.draw(g, relX - 2, relY);
                                            // relY moves up 30 so the tap area covers the avatar
                                            // above the seat point.
                                            relY -= 30;
                                            GameView.addGraphicButton(g, 2, relX - 2 - 15, relY, 30, 30, k + 1008);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Locked companies with an avatar line up as visitors, each 30 pixels left of
                    // and 15 below the last. The second loop uses the same filter and positions to
                    // draw the frame over every avatar once all avatars are down.
                    if (this.app.getVisitorCount() > 0) {
                        int count = 0;
                        for (int k2 = 0; k2 < friendCompanies.size(); k2++) {
                            FriendCompany company2 = friendCompanies.elementAt(k2);
                            if (company2 != null && !company2.unlocked && company2.avatar != null) {
                                Avatar avatar = company2.avatar;
                                int relX2 = x2 + 655 - (count * 30);
                                int relY2 = y2 + 158 + (count * 15);
                                avatar.facing = 1;
                                avatar.layer = 1;
                                avatar.draw(g, relX2, relY2);
                                GameView.addGraphicButton(g, 2, relX2 - 15, relY2 - 30, 30, 30, k2 + 1008);
                                count++;
                            }
                        }
                        int count2 = 0;
                        for (int k3 = 0; k3 < friendCompanies.size(); k3++) {
                            FriendCompany company3 = friendCompanies.elementAt(k3);
                            if (company3 != null && !company3.unlocked && company3.avatar != null) {
                                this.app.resources.drawSpriteFrame(g, x2 + 655 - (count2 * 30), (y2 + 158 + (count2 * 15)) - 2, 57, 2);
                                count2++;
                            }
                        }
                    }
                    // groupX works out to x2 + 754 and groupY to y2 + 28; the tap area takes its
                    // offset and size from the sprite's current frame rectangle.
                    int groupX = x2 + 375 + 400 - 11 - 84 + 74;
                    int groupY = y2 + 100 - 2 + 5 - 75;
                    this.app.resources.drawSprite(g, groupX, groupY, 53);
                    short[] clip = this.app.resources.sebs[53].getFrameRect(this.app.resources.sebs[53].getCurrentFrame());
                    GameView.addGraphicButton(g, 2, clip[0] + groupX, groupY + clip[1], clip[2], clip[3], 1101);
                    // Visitor counter panel at x2 + 680, y2 + 103.
                    int statX = x2 + 375 + 400 - 11 - 84;
                    int statY = y2 + 100 - 2 + 5;
                    this.app.resources.drawSpriteFrame(g, statX, statY, 45, 0);
                    AppData.drawNumber(g, (long) this.app.getVisitorCount(), 45, statX + 42, statY + 20, 4);
                    GameView.addGraphicButton(g, 2, statX, statY, 73, 36, 1008);
                    // Mission panel appears while fewer than five missions are complete; three
                    // marks 21 pixels apart show frame 0 for state 2, frame 1 for state 3 and
                    // nothing otherwise.
                    if (this.app.player.countCompletedMissions() < 5) {
                        int panelX = statX + 74;
                        this.app.resources.drawSpriteFrame(g, panelX, statY, 45, 1);
                        int dotX = panelX + 7;
                        int dotY = statY + 14;
                        for (int k4 = 0; k4 < 3; k4++) {
                            int xp = dotX + (k4 * 21);
                            int state = this.app.player.getMissionState(k4);
                            if (state == 2) {
                                this.app.resources.drawSpriteFrame(g, xp, dotY, 46, 0);
                            } else if (state == 3) {
                                this.app.resources.drawSpriteFrame(g, xp, dotY, 46, 1);
                            }
                        }
                        GameView.addGraphicButton(g, 2, panelX, statY, 73, 36, 1300);
                    }
                    // Helpers without flag 1 and with uses left are laid out in runs of seven:
                    // each moves 16 left and 8 down, and each new run shifts 129 right and 42 up.
                    // The ninth shown (helperCount 8) lands at x2 + 401, y2 + 46.
                    int helperCount = 0;
                    HelperData[] helpers = DataManager.getInstance().helpers;
                    for (int k5 = 0; k5 < helpers.length; k5++) {
                        HelperData data = helpers[k5];
                        if (!data.hasFlag(1)) {
                            int useCount = data.getUseCount();
                            if (useCount > 0) {
                                int hx = (helperCount / 7) * 129 + (x2 + 400 - helperCount * 16);
                                int hy = (helperCount / 7) * -42 + (y2 + 24 + helperCount * 8);
                                Seb seb = this.app.staffSprites.sebs[10];
                                Staff.drawStaffAt(g, hx, hy, 10, data.imageId, this.animTick % seb.getFrameCount());
                                AppData.drawNumber(g, (long) useCount, 8, hx + 9, hy, 68);
                                GameView.addGraphicButton(g, 2, hx - 15, hy - 30, 30, 30, data.dataId + 1200);
                                helperCount++;
                            }
                        }
                    }
                    // pcX works out to x2 + 453 and pcY to y2 + 59.
                    int baseY = y2 + 100 - 50 + 100;
                    int pcX = x2 + 375 + 50 + 8 + 30 - 30 + 20;
                    int pcY = baseY - 15 - 110 + 34;
                    // With stocked proposals a second sprite bobs one pixel, switching every 10
                    // ticks of animTick.
                    if (this.app.player.getStockedProposalCount() > 0) {
                        this.app.resources.drawSpriteFrame(g, pcX - 12, pcY - 32, 55, 0);
                        this.app.resources.drawSprite(g, pcX + 6, pcY - 25 + this.animTick / 10 % 2, 50);
                        this.app.resources.drawSpriteFrame(g, pcX + 6, pcY - 63, 49, 2);
                    } else {
                        this.app.resources.drawSpriteFrame(g, pcX - 12, pcY - 32, 55, 1);
                    }
                    GameView.addGraphicButton(g, 2, pcX - 15, pcY - 50, 40, 50, 1004);
                    // pmX works out to x2 + 253 and pmY to y2 + 83.
                    int pmX = x2 + 375 + 50 + 8 + 30 - 70 + 60 + 60 - 260;
                    int pmY = baseY - 20 + 30 - 42 - 35;
                    this.app.resources.drawSprite(g, pmX, pmY, 51);
                    GameView.addGraphicButton(g, 2, pmX, pmY, 60, 60, 1100);
                    int screenWidth = GameForm.screenWidth;
                    int screenHeight = GameForm.screenHeight;
                    // Each fade plays once per appearance: a waiting timer starts at 0 once the
                    // sprite point is on screen, counts up each drawn frame, draws while at most
                    // 80, then holds at 80 without drawing until the point leaves the screen and
                    // the timer returns to -1.
                    for (int slot = 0; slot < 2; slot++) {
                        int sx = x2 + slotOffsets[slot][0];
                        int sy = y2 + slotOffsets[slot][1];
                        if (this.slotAnimTimers[slot] == -1) {
                            // On screen means sx between -90 and screenWidth and sy between 0 and
                            // screenHeight.
                            if (sx <= screenWidth && sx + 90 >= 0 && sy <= screenHeight && sy >= 0) {
                                this.slotAnimTimers[slot] = 0;
                            }
                        } else {
                            this.slotAnimTimers[slot]++;
                            if (this.slotAnimTimers[slot] > 80) {
                                this.slotAnimTimers[slot] = 80;
                                if (sx > screenWidth || sx + 90 < 0 || sy > screenHeight || sy < 0) {
                                    this.slotAnimTimers[slot] = -1;
                                }
                            } else {
                                // fade in over the first 20 ticks, fade out after 70
                                int alpha = 255;
                                int t = this.slotAnimTimers[slot];
                                if (t < 20) {
                                    alpha = Graph.interpolate(0, 255, 20, t, 80);
                                } else if (t > 70) {
                                    alpha = Graph.interpolate(255, 0, 10, t - 70, 80);
                                }
                                if (alpha > 0) {
                                    if (alpha < 255) {
                                        Lib.setAlpha(g, alpha);
                                    }
                                    this.app.resources.drawSpriteFrame(g, sx, sy, 54, slot);
                                    if (alpha < 255) {
                                        Lib.restoreGraphics(g);
                                    }
                                }
                            }
                        }
                    }
                }
                // Taking the sum modulo Integer.MAX_VALUE turns MAX_VALUE - 1 plus one into 0, so
                // the counter never overflows to a negative value.
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Draws the furniture as a preview on grid cell (x, y) with x2, y2 as the screen origin;
     * nothing is drawn outside the grid.
     */
    public final void drawPlacementPreview(Graphics g, int x, int y, int x2, int y2, FurnitureData furniture) {
        if (x >= 0 && x <= this.gridWidth - 1 && y >= 0 && y <= this.gridHeight - 1) {
            int x3 = x2 + getScreenOffsetX();
            int y3 = y2 + getScreenOffsetY();
            this.objChips[(this.gridWidth * y) + x].drawFurniture(g, ((this.mapCols - 4) * 80) / 2 + x3, y3, furniture, true);
        }
    }

    /**
     * Calls placeFurniture(), so when the rules allow it the furniture is actually placed, not
     * only tested.
     */
    public final boolean canPlace(int x, int y, FurnitureData furniture) {
        return placeFurniture(x, y, furniture, false);
    }

    /**
     * Applies placeFurniture()'s rules without changing anything, plus a move mode. A move is
     * refused on a cell holding furniture that is not suspended, or on an empty type 2 cell.
     * Otherwise an empty cell of the matching category is accepted, and an occupied one only when
     * a different category 2 piece replaces a suspended piece carrying flag 1. The eight
     * neighbours of a 3x3 piece are not checked.
     */
    public final boolean checkPlacement(int x, int y, FurnitureData furniture, boolean isMove) {
        boolean can = false;
        if (x >= 0 && x <= this.gridWidth - 1 && y >= 0 && y <= this.gridHeight - 1) {
            ObjChip chip = getChipAt(x, y);
            if (chip.type == furniture.category) {
                if (isMove) {
                    if ((chip.hasFurniture() && !chip.isSuspended()) || (chip.type == 2 && !chip.hasFurniture())) {
                        can = false;
                    } else {
                        can = true;
                    }
                } else if (chip.hasFurniture()) {
                    if (furniture.category == 2 && furniture.dataId != chip.furniture.dataId && chip.isSuspended() && chip.furniture.hasFlag(1)) {
                        can = true;
                    }
                } else {
                    can = true;
                }
            }
        }
        return can;
    }

    /** A staff member joins the company on this floor (or in the reserve), and so the company's list. */
    public final boolean addStaff(Staff staff) {
        boolean placed = addStaffAny(staff, true);
        if (placed) {
            this.app.player.allStaff.add(staff);
        }
        return placed;
    }

    /**
     * Seats at slotIndex with a random action rather than an energy refill; the reserve is used
     * only when no seat at all is free.
     */
    public final boolean addStaffAt(Staff staff, int slotIndex) {
        return addStaffToSlot(staff, slotIndex, false);
    }

    public final boolean addStaffToSlot(Staff staff, int slotIndex, boolean moveToRoom) {
        boolean success = false;
        if (getFreeSlotCount() > 0) {
            Staff[] slots = this.staffSlots;
            // An out-of-range or taken index returns false while other seats are free; the reserve
            // is tried only when every seat is taken.
            if (slotIndex >= 0 && slotIndex < slots.length && slots[slotIndex] == null) {
                slots[slotIndex] = staff;
                staff.slotId = slotIndex;
                Vector2D entrance = getEntrancePosition();
                // Starts at the entrance's projected point shifted 20 right and 9 up, invisible
                // (alpha 0) and queued on the entrance chip; targetCell is the entrance chip's own
                // position vector.
                staff.posX = toIsoScreenX(entrance.x, entrance.y) + 20;
                staff.posY = toIsoScreenY(entrance.x, entrance.y) - 9;
                staff.targetCell = entrance;
                getChipAt(entrance.x, entrance.y).addPendingStaff(staff);
                String str = "人数/桌数 = " + getStaffCount() + "/" + countUsableTables();
                Log.debug();
                // When seated staff outnumber furnished type 2 cells, assignFurniture(1) furnishes
                // one empty type 2 cell before findFreeTable() looks for a furnished one with
                // staffId -1.
                if (getStaffCount() > countUsableTables()) {
                    assignFurniture(1);
                    Log.debug();
                }
                staff.moveSpeed = 3.0f;
                staff.alpha = 0;
                staff.setRoom(this);
                ObjChip assignChip = findFreeTable();
                // Staff and cell point at each other: chipId is the cell's grid index and staffId
                // the staff's seat.
                staff.chipId = assignChip.getIndex();
                assignChip.staffId = staff.slotId;
                // moveToRoom refills energy; otherwise the staff starts a random action.
                if (moveToRoom) {
                    staff.refillEnergy();
                } else {
                    staff.startRandomAction();
                }
                if (this.app.player.isProposalRunning()) {
                    staff.calcPendingIncome();
                }
                success = true;
            }
        } else if (this.app.player.countFreeReserveSlots() > 0) {
            this.app.player.addReserveStaff(staff);
            success = true;
        } else {
            Log.debug();
        }
        return success;
    }

    /**
     * Tries seats in order. When no seat is free, the first addStaffToSlot() call already puts the
     * staff in the reserve if it has room, so the fallback below runs only when the room has no
     * seats or every call returned false.
     */
    public final boolean addStaffAny(Staff staff, boolean moveToRoom) {
        boolean placed = false;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (addStaffToSlot(staff, i, moveToRoom)) {
                placed = true;
                return placed;
            }
        }
        if (this.app.player.addReserveStaff(staff)) {
            placed = true;
        }
        return placed;
    }

    /**
     * Status codes: 1 outside the grid, on the entrance or on an empty cell; 2 for an assigned
     * type 2 cell; 3 for a piece on a non-type-2 cell with a sell price above 0; 0 for any other
     * furnished cell. tapTile() clears only status 0 unless forced.
     */
    public final int getTileStatus(int x, int y) {
        if (x >= 0 && x <= this.gridWidth - 1 && y >= 0 && y <= this.gridHeight - 1) {
            ObjChip chip = this.objChips[(this.gridWidth * y) + x];
            if (chip.type != 5) {
                if (chip.type == 2) {
                    if (chip.isAssigned()) {
                        return 2;
                    }
                } else if (chip.hasFurniture() && chip.furniture.sellPrice > 0) {
                    return 3;
                }
                if (chip.hasFurniture()) {
                    return 0;
                }
            }
            return 1;
        }
        return 1;
    }

    /**
     * Returns null outside 0..objChips.length - 1.
     */
    public final ObjChip getChipByIndex(int index) {
        if (index >= 0 && index <= this.objChips.length - 1) {
            return this.objChips[index];
        }
        return null;
    }

    /**
     * Ends the busy state and resets satisfaction of each seated staff.
     */
    public final void endTurn() {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].endBusy();
                this.staffSlots[i].resetSatisfaction();
            }
        }
    }

    /**
     * Calls drawStaffBack() for each cell in the same order as drawChips().
     */
    public final void drawLowerChips(Graphics g, int x, int y) {
        int x2 = x + getScreenOffsetX();
        int y2 = y + (-(this.floorLevel * 180));
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = this.gridWidth - 1; col >= 0; col--) {
                this.objChips[(this.gridWidth * row) + col].drawStaffBack(g, ((this.mapCols - 4) * 80) / 2 + x2, y2);
            }
        }
    }

    /**
     * The furniture's category must equal the cell type. An occupied cell only takes a different
     * category 2 piece over a suspended piece with flag 1, followed by showNotice(). On an empty
     * cell a category 4 piece fills the 3x3 block centred on (x, y), the centre unlinked and the
     * eight neighbours linked with their offsets; that block's indexes are not bounds-checked, so
     * it must lie inside the grid. Other categories fill one cell.
     */
    public final boolean placeFurniture(int x, int y, FurnitureData furniture, boolean isShop) {
        boolean success = false;
        if (x >= 0 && x <= this.gridWidth - 1 && y >= 0 && y <= this.gridHeight - 1) {
            ObjChip chip = getChipAt(x, y);
            if (furniture.category == chip.type) {
                if (chip.hasFurniture()) {
                    if (furniture.category == 2 && furniture.dataId != chip.furniture.dataId && chip.isSuspended() && chip.furniture.hasFlag(1)) {
                        chip.placeFurniture(furniture);
                        chip.showNotice();
                        success = true;
                    }
                } else {
                    if (furniture.category == 4) {
                        ObjChip anchor = this.objChips[(this.gridWidth * y) + x];
                        anchor.placeFurnitureFlagged(furniture, isShop);
                        anchor.anchorChip = null;
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                if (dx != 0 || dy != 0) {
                                    ObjChip link = this.objChips[(this.gridWidth * (y + dy)) + (x + dx)];
                                    link.placeFurnitureFlagged(furniture, isShop);
                                    link.anchorChip = anchor;
                                    link.offsetX = dx;
                                    link.offsetY = dy;
                                }
                            }
                        }
                    } else {
                        chip.placeFurnitureFlagged(furniture, isShop);
                    }
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Moves a staff to the first empty reserve seat. removeStaff() runs before flag 0x8000 is set,
     * so it takes the staff out of this room's seats rather than the reserve; slotId then becomes
     * the reserve index.
     */
    public final boolean addStaffToReserve(Staff staff) {
        boolean placed = false;
        for (int i = 0; i < this.app.player.getReserveCapacity(); i++) {
            boolean found = false;
            if (i < 0 || i >= this.app.player.getReserveCapacity()) {
                found = false;
            } else if (this.app.player.staffs[i] != null) {
                found = false;
            } else {
                removeStaff(staff);
                this.app.player.staffs[i] = staff;
                staff.slotId = i;
                staff.setFlag(32768);
                found = true;
            }
            if (found) {
                placed = true;
                break;
            }
        }
        return placed;
    }

    /**
     * Candidates are cells of the given type that are furnished and suspended; type 0 cells
     * qualify unfurnished but must be walkable. One is picked at random, or null when none
     * qualifies.
     */
    public final ObjChip getChipToAssign(int type) {
        this.candidateChips.clear();
        for (int i = 0; i < this.gridWidth * this.gridHeight; i++) {
            ObjChip chip = this.objChips[i];
            if (chip.type == type && (type != 0 || chip.isWalkable()) && ((chip.hasFurniture() && chip.isSuspended()) || chip.type == 0)) {
                this.candidateChips.add(chip);
            }
        }
        if (this.candidateChips.isEmpty()) {
            return null;
        }
        ObjChip picked = this.candidateChips.get(Lib.randomInt(this.candidateChips.size()));
        if (type == 4) {
            // for 3x3 pieces use the chip left of the picked one
            return getChipAt(picked.position.x - 1, picked.position.y);
        }
        return picked;
    }

    /**
     * Restarts both floor-0 fades at 0 without waiting for them to come on screen.
     */
    public final void resetSlotTimers() {
        for (int i = 0; i < 2; i++) {
            this.slotAnimTimers[i] = 0;
        }
    }

    /**
     * A seated staff gets removeFromRoom() and its seat is emptied; one not found here is ignored.
     * Reserve members are removed by slotId.
     */
    public final void removeStaff(Staff staff) {
        // flag 0x8000 marks a staff member held in the reserve
        if (!staff.hasFlag(32768)) {
            Staff[] slots = this.staffSlots;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == staff) {
                    slots[i].removeFromRoom();
                    slots[i] = null;
                    return;
                }
            }
            return;
        }
        this.app.player.removeReserveStaffAt(staff.slotId);
    }

    /**
     * Calls drawOverlay() for each cell in the same order as the other cell passes.
     */
    public final void drawUpperChips(Graphics g, int x, int y) {
        int x2 = x + getScreenOffsetX();
        int y2 = y + (-(this.floorLevel * 180));
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = this.gridWidth - 1; col >= 0; col--) {
                this.objChips[(this.gridWidth * row) + col].drawOverlay(g, ((this.mapCols - 4) * 80) / 2 + x2, y2);
            }
        }
    }

    /**
     * True only for a furnished, non-entrance cell inside the grid.
     */
    public final boolean isTileOpen(int x, int y) {
        if (x >= 0 && x <= this.gridWidth - 1 && y >= 0 && y <= this.gridHeight - 1) {
            ObjChip chip = this.objChips[(this.gridWidth * y) + x];
            if (chip.type == 5) {
                return false;
            }
            return chip.hasFurniture();
        }
        return false;
    }

    /**
     * Centres the map width (80 pixels per column) on the scaled view and adds 40: mapCols 10 on a
     * width of 800 gives -400 + 400 + 40 = 40.
     */
    public final int getScreenOffsetX() {
        return (-((this.mapCols * 80) / 2)) + (GameView.getInstance().getScaledWidth() / 2) + 40;
    }

    /**
     * Delegates to tapTile() without force, so a status-0 cell is cleared, not only reported.
     */
    public final int getPlacementStatus(int x, int y) {
        return tapTile(x, y, false);
    }

    /**
     * 1-based position among occupied seats, searched in the reserve array for a staff flagged
     * 0x8000. A staff not found gives one more than the occupied count.
     */
    public final int getStaffNumber(Staff target) {
        Staff[] slots;
        if (target.hasFlag(32768)) {
            slots = this.app.player.staffs;
        } else {
            slots = this.staffSlots;
        }
        int n = 1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                if (slots[i] == target) {
                    return n;
                }
                n++;
            }
        }
        return n;
    }

    /**
     * Collects the unfurnished cells of a type, in grid order, into a new list.
     */
    public final FastVector getChipsOfType(int type) {
        FastVector chipList = new FastVector<>();
        for (int i = 0; i < this.objChips.length; i++) {
            if (this.objChips[i].type == type && !this.objChips[i].hasFurniture()) {
                chipList.add(this.objChips[i]);
            }
        }
        return chipList;
    }

    /**
     * No bounds check; pos must lie inside the grid.
     */
    public final Vector2D getChipPositionOf(Vector2D pos) {
        return getChipTargetTile(this.objChips[pos.x + pos.y * this.gridWidth]);
    }

    /**
     * Calls drawStaffLayers() for each cell in the same order as the other cell passes.
     */
    public final void drawTopChips(Graphics g, int x, int y) {
        int x2 = x + getScreenOffsetX();
        int y2 = y + (-(this.floorLevel * 180));
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = this.gridWidth - 1; col >= 0; col--) {
                this.objChips[(this.gridWidth * row) + col].drawStaffLayers(g, ((this.mapCols - 4) * 80) / 2 + x2, y2);
            }
        }
    }

    public final int getScreenOffsetY() {
        return -(this.floorLevel * 180);
    }

    /**
     * The room's animation tick; MapChip pulses the wall tiles' alpha with it.
     */
    public final int getFadeCounter() {
        return this.animTick;
    }

    /**
     * Only the upper bound is checked; a negative index throws.
     */
    public final Staff getStaffAt(int index) {
        return index >= this.staffSlots.length ? null : this.staffSlots[index];
    }

    /**
     * Shown only while paused. The right column alternates every 40 ticks between progress percent
     * and remaining minutes:seconds with hours dropped: 3,725,000 ms shows 2:05.
     */
    public final void drawDevelopmentPanel(Graphics g, int x, int y) {
        Graphics graphics = g;
        if (hasFlag(1)) {
            int x2 = x + ((GameView.getInstance().getScaledWidth() - 240) / 2 + 112);
            int y2 = (-(this.floorLevel * 180)) + y - 70;
            if (y2 + 54 >= 0 && y2 <= GameForm.screenHeight) {
                this.app.resources.drawSprite(graphics, x2, y2, 27);
                AppData.drawNumberDigits(g, (long) (this.floorLevel + 1), 8, x2 + 10, y2 + 5, 4, 1);
                this.app.resources.drawSprite(graphics, x2 + 10, y2 + 5, 58);
                this.app.resources.drawSprite(graphics, x2 + 15, y2 + 5, 57);
                graphics.setFont(AppData.font);
                graphics.drawStringAligned(MyFormBase.translateWith("<0>开发中", this.app.player.platformName), x2 + 88, y2 + 7, 2);
                if ((this.animTick / 40) % 2 == 0) {
                    AppData.drawString(g, this.app.player.getDevelopProgress() + "%", 45, x2 + 170, y2 + 8, 4);
                } else {
                    int minute = (int) (this.app.player.getDevelopRemaining() / 60000L % 60L);
                    String second = AppData.twoDigits(this.app.player.getDevelopRemaining() / 1000L % 60L);
                    AppData.drawNumber(g, (long) minute, 10, x2 + 158, y2 + 9, 4);
                    AppData.drawString(g, ":", 10, x2 + 165, y2 + 9, 4);
                    AppData.drawString(g, second, 10, x2 + 172, y2 + 9, 4);
                }
                FastVector<PlatformContentData> contents = this.app.player.contents;
                int count = contents.size();
                // Icons are 15 wide with 22-pixel gaps, a 37-pixel pitch centred on x2 + 88: three
                // icons give width 89 and start at x2 + 44. Icons before the current content index
                // get sprite 93 drawn over them.
                int width = (count * 15) + ((count - 1) * 22);
                int i = 0;
                while (i < count) {
                    int cx = (x2 + 88) - (width / 2) + (i * 37);
                    int cy = y2 + 25;
                    PlatformContentData data = contents.get(i);
                    data.draw(g, cx, cy);
                    AppData.drawNumber(g, (long) data.points, 8, cx + 12, cy - 2, 4);
                    if (i < this.app.player.getCurrentContentIndex()) {
                        this.app.resources.drawSprite(graphics, cx + 9, cy + 3, 93);
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Half the map height at 39 pixels per row, shifted by the floor offset and the camera's
     * vertical offset.
     */
    public final int getViewCenterY() {
        int centerY = this.mapRows * 39 / 2 + getScreenOffsetY();
        Camera.getInstance();
        return centerY + Camera.getOffsetY();
    }

    /**
     * Furnishes up to amount empty type 2 cells, taking the first empty one on each pass, with the
     * first furniture flagged 0x4000, and sets bit 1 of that cell's flags. The loop runs at most
     * gridWidth * gridHeight passes and stops once amount cells are counted.
     */
    public final void assignFurniture(int amount) {
        int count = 0;
        for (int j = 0; j < this.gridWidth * this.gridHeight; j++) {
            ObjChip foundChip = null;
            for (int i = 0; i < this.objChips.length; i++) {
                if (this.objChips[i].type == 2 && !this.objChips[i].hasFurniture()) {
                    foundChip = this.objChips[i];
                    break;
                }
            }
            if (foundChip != null) {
                FurnitureData[] furnitures = DataManager.getInstance().furnitures;
                for (int i2 = 0; i2 < furnitures.length; i2++) {
                    if (furnitures[i2].hasFlag(16384)) {
                        foundChip.placeFurniture(furnitures[i2]);
                        break;
                    }
                }
                // Flag and count apply even when no furniture carries 0x4000, in which case the
                // same empty cell is found again on the next pass.
                foundChip.flags = BitUtil.orBits(foundChip.flags, 1);
                count++;
                if (count >= amount) {
                    return;
                }
            }
        }
    }

    /**
     * Shown only while locked; the time reads hours:minutes:seconds with hours unpadded: 3,725,000
     * ms gives 1:02:05.
     */
    public final void drawReinforcePanel(Graphics g, int x, int y) {
        Graphics graphics = g;
        if (hasFlag(STATE_LOCKED)) {
            int x2 = x + ((GameView.getInstance().getScaledWidth() - 240) / 2 + 122);
            int y2 = (-(this.floorLevel * 180)) + y - 80;
            if (y2 + 30 >= 0 && y2 <= GameForm.screenHeight) {
                this.app.resources.drawSprite(graphics, x2, y2, 48);
                Reinforce reinforce = this.app.player.getReinforce(this.floorLevel);
                reinforce.idea.drawIcon(graphics, x2 + 5, y2 + 3);
                graphics.setFont(AppData.font);
                graphics.drawString(reinforce.idea.name, x2 + 36, y2 + 4);
                long time = reinforce.getRemainingTime();
                String remainHour = "" + time / 1000L / 60L / 60L;
                String remainMin = StringUtil.padLeft("" + time / 60000L % 60L, 2, '0');
                String remainSec = StringUtil.padLeft("" + time / 1000L % 60L, 2, '0');
                AppData.drawString(g, remainHour, 6, x2 + 48, y2 + 18, 4);
                AppData.drawString(g, ":", 6, x2 + 56, y2 + 18, 4);
                AppData.drawString(g, remainMin, 6, x2 + 67, y2 + 18, 4);
                AppData.drawString(g, ":", 6, x2 + 75, y2 + 18, 4);
                AppData.drawString(g, remainSec, 6, x2 + 86, y2 + 18, 4);
                AppData.drawString(g, reinforce.getProgressPercent() + "%", 6, x2 + 154, y2 + 18, 4);
            }
        }
    }

    /**
     * No bounds check; (x, y) must lie inside the grid.
     */
    public final Vector2D getTilePosition(int x, int y) {
        return getChipTargetTile(this.objChips[(this.gridWidth * y) + x]);
    }

    /**
     * Empties every seat after removeFromRoom(); player.allStaff is not touched here.
     */
    public final void removeAllStaff() {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                this.staffSlots[i].removeFromRoom();
                this.staffSlots[i] = null;
            }
        }
    }

    /**
     * Each staff loses percent percent of skill 5, rounded down: skill 37 at 50 gives 18.
     */
    public final void applyStaffPercent(int percent) {
        for (int i = 0; i < this.staffSlots.length; i++) {
            Staff staff = this.staffSlots[i];
            if (staff != null) {
                staff.consumeEnergy((staff.getSkillValue(5) * percent) / 100);
            }
        }
    }

    /**
     * Sums maxLevel over unlinked furnished cells whose piece is not category 2, has this level,
     * and either carries flag 0x40 or has jobIndex equal to skillId. Requiring anchorChip to be
     * null counts a 3x3 piece once, through its centre.
     */
    public final int sumFurnitureBonus(int level, int skillId) {
        int total = 0;
        int length = this.objChips.length;
        for (int i = 0; i < length; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.furniture != null && chip.anchorChip == null) {
                FurnitureData fd = chip.furniture;
                if (fd != null && fd.category != 2 && fd.level == level && ((fd.flags & 0x40) != 0 || fd.jobIndex == skillId)) {
                    total += fd.maxLevel;
                }
            }
        }
        return total;
    }

    /**
     * Calls resetState(false) on every furnished cell.
     */
    public final void resetChips() {
        for (int i = 0; i < this.objChips.length; i++) {
            if (this.objChips[i].hasFurniture()) {
                this.objChips[i].resetState(false);
            }
        }
    }

    /**
     * False when any seated staff has this uniqueId; the reserve is not checked.
     */
    public final boolean isStaffIdFree(int uniqueId) {
        boolean isFree = false;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null && this.staffSlots[i].uniqueId == uniqueId) {
                return isFree;
            }
        }
        isFree = true;
        return isFree;
    }

    public final int getStaffCount() {
        int count = 0;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                count++;
            }
        }
        return count;
    }

    public final Staff findStaffById(int uniqueId) {
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null && this.staffSlots[i].uniqueId == uniqueId) {
                return this.staffSlots[i];
            }
        }
        return null;
    }

    /**
     * For a linked cell, showNotice() reaches all nine cells around its anchor and then the given
     * cell once more; (x, y) must be inside the grid.
     */
    public final void resetChipAt(int x, int y) {
        ObjChip chip = getChipAt(x, y);
        if (chip.anchorChip != null) {
            ObjChip anchor = chip.anchorChip;
            int ax = anchor.position.x;
            int ay = anchor.position.y;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    getChipAt(ax + dx, ay + dy).showNotice();
                }
            }
        }
        chip.showNotice();
    }

    /**
     * addStaffToSlot() uses this count to choose between a seat and the reserve.
     */
    public final int getFreeSlotCount() {
        int count = 0;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] == null) {
                count++;
            }
        }
        return count;
    }

    public final boolean hasStaffOfType(int staffType) {
        return countStaffOfType(staffType) > 0;
    }

    /**
     * Counts seated staff whose StaffData id equals staffType.
     */
    public final int countStaffOfType(int staffType) {
        int total = 0;
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null && this.staffSlots[i].staffData.dataId == staffType) {
                total++;
            }
        }
        return total;
    }

    /**
     * First type 5 cell in grid order; returns that chip's position object itself, which staff
     * keep as targetCell. Null after a debug log when none exists.
     */
    public final Vector2D getEntrancePosition() {
        for (int i = 0; i < this.objChips.length; i++) {
            if (this.objChips[i].type == 5) {
                return this.objChips[i].position;
            }
        }
        Log.debug();
        return null;
    }

    /**
     * Picks at random among cells whose isSuspended() is false, or null when there are none.
     */
    public final ObjChip pickRandomEmptyChip() {
        this.candidateChips.clear();
        for (int i = 0; i < this.objChips.length; i++) {
            ObjChip chip = this.objChips[i];
            if (!chip.isSuspended()) {
                this.candidateChips.add(chip);
            }
        }
        if (this.candidateChips.isEmpty()) {
            return null;
        }
        return this.candidateChips.get(Lib.randomInt(this.candidateChips.size()));
    }

    /**
     * Matches any furnished cell with this dataId, linked cells and the entrance included.
     */
    public final boolean hasFurnitureType(int dataId) {
        boolean found = false;
        for (int i = 0; i < this.objChips.length; i++) {
            if (this.objChips[i].hasFurniture() && this.objChips[i].furniture.dataId == dataId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * True when some type 2 cell is empty or has no staff linked (staffId -1).
     */
    public final boolean hasUnassignedTable() {
        boolean has = false;
        for (int i = 0; i < this.objChips.length; i++) {
            if (this.objChips[i].type == 2 && (!this.objChips[i].hasFurniture() || this.objChips[i].staffId == -1)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * First furnished type 2 cell with staffId -1, or null after a debug log.
     */
    public final ObjChip findFreeTable() {
        for (int i = 0; i < this.objChips.length; i++) {
            if (this.objChips[i].type == 2 && this.objChips[i].hasFurniture() && this.objChips[i].staffId == -1) {
                return this.objChips[i];
            }
        }
        Log.debug();
        return null;
    }

    /**
     * Random seated staff, or null when every seat is empty.
     */
    public final Staff pickRandomStaff() {
        FastVector<Staff> staffList = new FastVector<>();
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                staffList.add(this.staffSlots[i]);
            }
        }
        if (staffList.isEmpty()) {
            return null;
        }
        return staffList.get(Lib.randomInt(staffList.size()));
    }

    /**
     * Copies every seated staff before picking one at random; the returned copy sits in no seat.
     */
    public final Staff pickRandomStaffCopy() {
        Vector<Staff> copies = new Vector<>();
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                copies.addElement(this.staffSlots[i].copy());
            }
        }
        if (copies.isEmpty()) {
            return null;
        }
        return copies.elementAt(Lib.randomInt(copies.size()));
    }

    /**
     * Copies in seat order with empty seats dropped.
     */
    public final FastVector getStaffCopies() {
        FastVector<Staff> list = new FastVector<>();
        for (int i = 0; i < this.staffSlots.length; i++) {
            if (this.staffSlots[i] != null) {
                list.add(this.staffSlots[i].copy());
            }
        }
        return list;
    }

    /**
     * Keeps seat indexes; empty seats stay null.
     */
    public final Staff[] getStaffCopyArray() {
        Staff[] copies = new Staff[this.staffSlots.length];
        for (int i = 0; i < copies.length; i++) {
            if (this.staffSlots[i] != null) {
                copies[i] = this.staffSlots[i].copy();
            }
        }
        return copies;
    }

    /**
     * Sends every seated staff back: path cleared, mode 11, anim 4, task 3 and work on its target
     * cell finished, then placed invisibly at the entrance point shifted 20 right and 9 up, as
     * addStaffToSlot() does, and queued on the entrance chip.
     */
    public final void returnStaffToEntrance() {
        Vector2D entrance = getEntrancePosition();
        for (int i = 0; i < this.staffSlots.length; i++) {
            Staff staff = this.staffSlots[i];
            if (staff != null) {
                staff.path.clear();
                staff.setMode(11);
                staff.setAnim(4);
                staff.task = 3;
                ObjChip chip = getChipAt(staff.targetCell.x, staff.targetCell.y);
                if (chip != null) {
                    chip.finishStaffWork(staff);
                }
                staff.posX = toIsoScreenX(entrance.x, entrance.y);
                staff.posY = toIsoScreenY(entrance.x, entrance.y);
                staff.posX += 20.0f;
                staff.posY += -9.0f;
                staff.targetCell = entrance;
                getChipAt(entrance.x, entrance.y).addPendingStaff(staff);
                staff.alpha = 0;
            }
        }
    }

    /**
     * One entry per piece: linked cells are skipped, so a 3x3 piece appears once, and the entrance
     * is left out; the same FurnitureData can appear several times.
     */
    public final FastVector getPlacedFurniture() {
        FastVector<FurnitureData> furnitureList = new FastVector<>();
        for (int i = 0; i < this.objChips.length; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.hasFurniture() && chip.anchorChip == null && chip.type != 5) {
                FurnitureData fd = chip.furniture;
                if (fd != null) {
                    furnitureList.add(fd);
                }
            }
        }
        return furnitureList;
    }

    /**
     * Unlike countUsableTables(), skips cells linked to an anchor.
     */
    public final int countTables() {
        int count = 0;
        for (int i = 0; i < this.objChips.length; i++) {
            ObjChip chip = this.objChips[i];
            if (chip != null && chip.hasFurniture() && chip.anchorChip == null && chip.type == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the activated bit and computes pending income for each seated staff, unless the room is
     * paused or locked.
     */
    public final void activate() {
        if (!hasFlag(1) && !hasFlag(STATE_LOCKED)) {
            setFlag(2);
            for (int i = 0; i < this.staffSlots.length; i++) {
                Staff staff = this.staffSlots[i];
                if (staff != null) {
                    staff.calcPendingIncome();
                }
            }
        }
    }

    /**
     * Clears the activated bit and sends each seated staff home into a random action, under the
     * same pause and lock guard as activate().
     */
    public final void deactivate() {
        if (!hasFlag(1) && !hasFlag(STATE_LOCKED)) {
            clearFlag(2);
            for (int i = 0; i < this.staffSlots.length; i++) {
                Staff staff = this.staffSlots[i];
                if (staff != null) {
                    staff.startReturnHome();
                    staff.startRandomAction();
                }
            }
        }
    }

    /**
     * Refills the energy of each seated staff.
     */
    public final void startStaff() {
        for (int i = 0; i < this.staffSlots.length; i++) {
            Staff staff = this.staffSlots[i];
            if (staff != null) {
                staff.refillEnergy();
            }
        }
    }

    /**
     * Returns the live staff objects, not copies as getStaffCopies() does.
     */
    public final FastVector getStaffList() {
        FastVector<Staff> list = new FastVector<>();
        for (int i = 0; i < this.staffSlots.length; i++) {
            Staff staff = this.staffSlots[i];
            if (staff != null) {
                list.add(staff);
            }
        }
        return list;
    }

    /**
     * totalRatio * 100 / (count * 100) is the integer mean of getEnergyPercent(): 80 and 55 give
     * 13500 / 200 = 67. Returns 0 with no staff.
     */
    public final int getAverageStaffRatio() {
        int totalRatio = 0;
        for (int i = 0; i < this.staffSlots.length; i++) {
            Staff staff = this.staffSlots[i];
            if (staff != null) {
                totalRatio += staff.getEnergyPercent();
            }
        }
        int count = getStaffCount();
        return count > 0 ? totalRatio * 100 / (count * 100) : 0;
    }
}
