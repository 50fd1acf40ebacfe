/*
 * Holds a development record as public mutable state: a room reference, level and price arrays,
 * lists, capacity and several flags, with a fixed table of level thresholds. It has no behaviour
 * of its own; other code reads and writes the fields directly.
 */
package game;

import ralrarex.android.util.FastVector;

import main.AppData;

/**
 * Development state with a room reference, value tables and state flags.
 */
public class Develop {

    // ---- Constants ----

    static final int[] LEVEL_THRESHOLDS = { 0, 80, 250, 400, 650, 1000, 3500 };

    public int[] level_limit;

    public int[] level_count;

    // ---- Fields ----

    public FastVector items;
    public int count;
    public int[] level_data;
    public int capacity;
    public FastVector list = new FastVector();
    public boolean ready = true;
    public Room room;
    public int[] branch_data;
    public boolean locked;
    public boolean visible;
    public boolean done;
    public boolean active;
    public int[] stock_month_data;
    static AppData appData;
    public int[] price;
    public int level;
    public int max_level;

    /**
     * Each construction reassigns the shared static appData; items and all the arrays stay null
     * until other code sets them.
     */
    public Develop() {
        appData = AppData.getInstance();
    }
}
