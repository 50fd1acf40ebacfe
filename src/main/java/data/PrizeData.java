/*
 * Holds a prize record whose byte fields are its runtime state. reset sets them to 1, except
 * rarity to 0 and availability to 0 when flag 1 is set. Only rarity, status and availability are
 * saved and read back, in that order. isAvailable checks the record's own state and its listed
 * trophies. allItemsUnlocked instead reads itemIds as indexes into the prizes array and requires
 * each to be complete, which means status 0.
 */
package data;

import ext.util.StringArrayStream;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

public class PrizeData extends BaseData {
	public static final String[] CATEGORY_NAMES = {"\u89d2\u8272", "\u4e3b\u610f", "\u9053\u5177", "\u8bbe\u65bd"};
	public String label;
	public int cost;
	public int sellPrice;
	public int[] itemIds;
	public byte rarity;
	private byte status;
	public byte availability;
	public byte visible;
	public byte unlocked;
	public byte enabled;

	@Override
	public final void reset() {
		rarity = 0;
		status = 1;
		availability = 1;
		visible = 1;
		unlocked = 1;
		enabled = 1;
		if (hasFlag(1)) {
			availability = 0;
		}
	}

	public final void setStatus(byte status) {
		this.status = status;
	}

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		label = reader.readString();
		cost = reader.readInt();
		sellPrice = reader.readInt();
		itemIds = reader.readIntArray();
		flags = reader.readInt();
		reader.endRecord();
	}

	@Override
	public final void readExtra(InputStream stream) {
		// Reads in the same order as writeExtra writes. visible, unlocked and enabled are not
		// stored and keep whatever values they already held.
		rarity = StreamUtil.readByte(stream);
		status = StreamUtil.readByte(stream);
		availability = StreamUtil.readByte(stream);
	}

	@Override
	public final void writeExtra(OutputStream stream) {
		StreamUtil.writeByte(stream, rarity);
		StreamUtil.writeByte(stream, status);
		StreamUtil.writeByte(stream, availability);
	}

	/**
	 * Needs a non-empty itemIds, an availability other than 1, a status other than 0, and every
	 * trophy it lists won. The ids index DataManager.getInstance().trophies, as TrophyData.hasPrize
	 * reads them.
	 */
	public final boolean isAvailable() {
		if (itemIds == null) {
			return false;
		}
		if (itemIds.length <= 0) {
			return false;
		}
		if (availability == 1) {
			return false;
		}
		if (status == 0) {
			return false;
		}
		for (int i = 0; i < itemIds.length; i++) {
			int prizeIndex = itemIds[i];
			if (!DataManager.getInstance().trophies[prizeIndex].isLocked()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Indexes DataManager.getInstance().prizes, not trophies as isAvailable does, and an empty
	 * itemIds array returns true.
	 */
	public final boolean allItemsUnlocked() {
		for (int i = 0; i < itemIds.length; i++) {
			int prizeIndex = itemIds[i];
			if (!DataManager.getInstance().prizes[prizeIndex].isComplete()) {
				return false;
			}
		}
		return true;
	}

	public final boolean isComplete() {
		// A status of 0 counts as complete, and isAvailable rejects that same status.
		boolean complete = status == 0;
		return complete;
	}
}
