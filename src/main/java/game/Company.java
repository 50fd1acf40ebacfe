package game;

import data.CompanyData;
import data.DataManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

import system.friend.MyFriend;
import system.friend.ui.Friend;

/**
 * Business entity: preset (type 0) or friend (type 1).
 * Manages level, capacity, price, and upgrade availability.
 */
public class Company {

    // ---- Constants ----

    static final int MAX_LEVEL = 3; ///< Maximum level index

    // ---- Level values ----

    public static final int[] prices = { 10, 30, 100 };

    /**
     * A friend's valuation eases between these bounds over 3 levels and is then multiplied by its
     * capacity.
     */
    static final long[] amounts = { 2500, 100000 }; ///< Valuation range [min, max]

    // ---- Tables ----

    static final int[][] emptyTable = new int[0][]; ///< Returned by getTable() for non-preset companies

    // ---- Fields ----

    int type; ///< 0=preset, 1=friend
    int index; ///< Index into game data (preset) or friend ID (friend)
    CompanyData data; ///< Reference to preset company data
    FriendGameData friendData; ///< Friend's game data
    /**
     * Levels run from -1 (locked) up to MAX_LEVEL. upgrade() never goes past 3.
     */
    int level; ///< Current level index (-1 = locked)
    String name; ///< Display name
    int capacity; ///< Capacity value
    public int price; ///< Price value
    static AppData appData;

    // ---- Construction ----

    /** Create the preset company 0. */
    public Company() {
        this(0, 0);
    }

    /** Create company of given type and index. */
    public Company(int type, int index) {
        if (appData == null) appData = AppData.getInstance();
        this.type = type;
        this.index = index;
        this.data = null;
        this.friendData = null;

        if(type == 0) {
            // Preset companies start locked. Capacity is taken from data.index and price from
            // data.priority.
            this.level = -1;
            data = DataManager.getInstance().companies[index];
            this.name = data.name;
            this.capacity = data.index;
            this.price = data.priority;
        } else if(type == 1) {
            // Match existing friendData.
            for(int i = 0; i < appData.friendGameDataList.size(); i++) {
                FriendGameData fd = appData.friendGameDataList.elementAt(i);
                // Looks for existing game data whose firstValue matches the friend ID.
                if(fd.firstValue.getInt() == index) {
                    friendData = fd;
                    break;
                }
            }
            if(friendData == null) {
                // Fallback: look up friend by ID.
                Vector friends = MyFriend.getInstance().friends;
                String friendName = "";
                for(int i = 0; i < friends.size(); i++) {
                    Friend fr = (Friend)friends.elementAt(i);
                    // Integer.valueOf throws NumberFormatException if a friend id is not numeric.
                    if(Integer.valueOf(fr.id.toString()).intValue() == index) {
                        friendName = fr.message.toString();
                        break;
                    }
                }
                // Fallback friend: friendData stays null, capacity is 1, and the name is empty
                // unless the ID is found.
                this.level = 0;
                this.capacity = 1;
                this.name = friendName;
                this.price = 0;
                Log.debug();
                return;
            }
            this.level = 0;
            this.capacity = friendData.score.getInt();
            this.name = friendData.memo;
            this.price = 0;
        }
    }

    // ---- Internal helpers ----

    /** Get base valuation for a level. */
    private long getValue(int idx) {
        long result = 0;
        if(type == 0) {
            result = data.getTime(idx);
        } else if(type == 1) {
            // For a friend, the valuation for level idx is the eased value times capacity.
            result = Graph.interpolate(
                amounts[0], amounts[1], 3L, idx, 0
            ) * capacity;
        }
        return result;
    }

    // ---- Accessors ----

    /** Return the company type. */
    public final int getType() {
        return type;
    }

    /** Set this company's friend data and refresh name/capacity. */
    public final void setFriendData(FriendGameData fd) {
        // fd must be non-null, because name and capacity are read from it at once.
        friendData = fd;
        name = friendData.memo;
        capacity = friendData.score.getInt();
    }

    /** Load company state from stream. */
    public final void load(InputStream in) {
        // Read order must match save(): type, index, level, price.
        type = StreamUtil.readInt(in);
        index = StreamUtil.readInt(in);
        level = StreamUtil.readInt(in);
        price = StreamUtil.readInt(in);

        // Only preset companies get data, name and capacity back here. A friend company needs
        // setFriendData() after loading.
        if(type == 0) {
            data = DataManager.getInstance().companies[index];
            name = data.name;
            capacity = data.index;
        }
    }

    /** Save company state to stream. */
    public final void save(OutputStream out) {
        StreamUtil.writeInt(out, type);
        StreamUtil.writeInt(out, index);
        StreamUtil.writeInt(out, level);
        StreamUtil.writeInt(out, price);
    }

    /** Return the data index or friend ID. */
    public final int getIndex() {
        return index;
    }

    /** Return the capacity. */
    public final int getCapacity() {
        return capacity;
    }

    /** Return the display name. */
    public final String getName() {
        return name;
    }

    /** Return the current level. */
    public final int getLevel() {
        return level;
    }

    /** Return the friend data reference, or null. */
    public final FriendGameData getFriendData() {
        return friendData;
    }

    /** Get the cost for the current level (0 for friend companies). */
    public final int getUnits() {
        int result = 0;
        if(type == 0) {
            result = data.getCost(level);
        } else if(type == 1) {
        }
        return result;
    }

    /** Get business valuation at current level. */
    public final long getCurrentValue() {
        return getValue(level);
    }

    /** Get the income value at the current level. */
    public final long getIncome() {
        long result = 0;
        if(type == 0) {
            result = data.getDuration(level);
        } else if(type == 1) {
            // A friend's income is the gain in valuation from the previous level to this one.
            result = getValue(level) - getValue(level - 1);
        }
        return result;
    }

    // ---- Actions ----

    /** Advance one level (max 3). */
    public final void upgrade() {
        level++;
        if(level > MAX_LEVEL) {
            level = MAX_LEVEL;
        }
    }

    // ---- Predicates ----

    /** True if at max level. */
    public final boolean isMaxLevel() {
        return level >= MAX_LEVEL;
    }

    /** True if level >= 0 (at least first level). */
    public final boolean isUnlocked() {
        return level >= 0;
    }

    /** True if the company data allows the current level (always true for friends). */
    public final boolean isAvailable() {
        boolean result = true;
        if(type == 0) {
            result = data.meetsRequirements(level);
        } else if(type == 1) {
        }
        return result;
    }

    /** True if the company data accepts the current price (always true for friends). */
    public final boolean canBuild() {
        boolean result = true;
        if(type == 0) {
            result = data.isUnlocked(price);
        } else if(type != 1) {
            result = false;
        }
        return result;
    }

    // ---- Tables ----

    /** Get table array for current level. */
    public final int[][] getTable() {
        if(type == 0) {
            // Offset by one so locked level -1 maps to entry 0. At MAX_LEVEL this needs at least 5
            // stage entries.
            return data.stageData[level + 1];
        } else if(type == 1) {
            return emptyTable;
        }
        return emptyTable;
    }
}
