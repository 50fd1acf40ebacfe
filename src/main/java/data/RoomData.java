/*
 * Loads a room record with its size, slot and fixture grids and its pricing fields, and derives a
 * purchase price and an active check from them.
 */
package data;

import ext.util.StringArrayStream;

import main.AppData;

public class RoomData extends BaseData {
	public String name;
	public int width;
	public int height;
	public int depth;
	public int[][] slots;
	public int[][] fixtures;
	public int rent;
	public int roomLevel;
	public int comfort;
	public int dirt;
	private int basePrice;
	private int capacity;
	/**
	 * Consecutive state codes 0 to 3, with DEFAULT_STATE equal to STATE_ACTIVE, which is 1.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_ACTIVE = STATE_IDLE + 1;
	public static int STATE_LOCKED = STATE_ACTIVE + 1;
	public static int STATE_DONE = STATE_LOCKED + 1;
	public static int DEFAULT_STATE = STATE_ACTIVE;
	private static final int[] PRICE_TABLE = {0, 0, 2500, 5000, 10000};

	/**
	 * An upgrade costs basePrice alone. Otherwise the PRICE_TABLE entry at AppData.wrap(player
	 * level, 4) is added, one of 0, 0, 2500, 5000 or 10000.
	 */
	public final int getPrice(boolean isUpgrade) {
		int totalPrice;
		if (isUpgrade) {
			totalPrice = basePrice;
		} else {
			int rankIndex = AppData.wrap(app.player.getLevel(), 4);
			int rankBonus = PRICE_TABLE[rankIndex];
			totalPrice = rankBonus + basePrice;
		}
		return totalPrice;
	}

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		name = reader.readString();
		basePrice = reader.readInt();
		capacity = reader.readInt();
		width = reader.readInt();
		height = reader.readInt();
		depth = reader.readInt();
		slots = reader.readIntArray2D();
		fixtures = reader.readIntArray2D();
		rent = reader.readInt();
		roomLevel = reader.readInt();
		comfort = reader.readInt();
		flags = reader.readInt();
		dirt = reader.readInt();
		reader.endRecord();
	}

	/**
	 * Tests the flag numbered by DEFAULT_STATE, so the result follows whatever value that static
	 * field holds.
	 */
	public final boolean isActive() {
		boolean active = hasFlag(DEFAULT_STATE);
		return active;
	}

	public final int getCapacity() {
		return capacity;
	}
}
