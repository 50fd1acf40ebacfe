/*
 * Holds one player's mutable game data (room, items, stats, hp, mp, money, several int arrays not
 * allocated here, and state flags) as public fields; the constructor creates the events list, sets
 * ready and stores AppData.getInstance() in a static field shared by all instances.
 */
package game;

import ralrarex.android.util.FastVector;

import main.AppData;

public class PlayerState
{
    private static AppData appData;
    public int mp;
    public Room room;
    public FastVector items;
    public int[] stats;
    public int hp;
    public int index;
    public boolean active;
    public boolean visible;
    private static final int[] expTable;
    public boolean locked;
    public FastVector events;
    public int[] values;
    public int[] flags;
    public int[] levels;
    public int[] counts;
    public int[] times;
    public int money;
    public boolean ready;
    public boolean dirty;
    
    static {
        expTable = new int[] { 0, 80, 250, 400, 650, 1000, 3500 };
    }
    
    public PlayerState() {
        this.events = new FastVector();
        PlayerState.appData = AppData.getInstance();
        this.ready = true;
    }
}
