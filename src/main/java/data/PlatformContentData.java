/*
 * Tracks one content entry with a points score, a charge count capped at 3 and a running total
 * held in a SecureLong. getLevelIndex maps points onto the thresholds table, and computeIncome
 * interpolates curvePoints at that level and divides by the duration. accumulate then adds that
 * income to the total. Saved state is split: points, savedValue, durationMinutes, charges and
 * active go to the stream, while the total goes to app.saveData.longs at dataId + 3, and
 * saveData.ints[6] decides which trailing stream fields exist.
 */
package data;

import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.SecureLong;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class PlatformContentData extends BaseData {
	public String name;
	static final int[] thresholds = {
		0, 
		100, 
		250, 
		450, 
		750, 
		1200, 
		5000
	};
	public int sortOrder;
	public int width;
	public int height;
	public int minValue;
	public int maxValue;
	public int bonus;
	public int[][] gridCoords;
	public String label;
	public int[] curvePoints;
	public int maxTier;
	public long timeLimit;
	public int points;
	public int durationMinutes;
	public boolean active;
	private int unitRate;
	private int savedValue;
	private int charges;
	private SecureLong total;

	@Override
	public final void reset() {
		points = 0;
		savedValue = 0;
		durationMinutes = 0;
		total = new SecureLong(0L);
		charges = 0;
		active = false;
	}

	/**
	 * Clamps the count into 0..3 after the addition, so a negative amount cannot take it below
	 * zero. Any call also marks the entry active.
	 */
	public final void addCharges(int amount) {
		charges += amount;
		charges = AppData.clamp(charges, 0, 3);
		if (!active) {
			active = true;
		}
	}

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		name = reader.readString();
		sortOrder = reader.readInt();
		width = reader.readInt();
		height = reader.readInt();
		minValue = reader.readInt();
		maxValue = reader.readInt();
		bonus = reader.readInt();
		gridCoords = reader.readIntArray2D();
		label = reader.readString();
		curvePoints = reader.readIntArray();
		unitRate = reader.readInt();
		maxTier = reader.readInt();
		timeLimit = reader.readLong();
		reader.endRecord();
	}

	@Override
	public final void readExtra(InputStream stream) {
		int flag = 3;
		points = StreamUtil.readInt(stream);
		savedValue = StreamUtil.readInt(stream);
		durationMinutes = StreamUtil.readInt(stream);
		total = new SecureLong(app.saveData.longs[dataId + flag]);
		// No stored total yet: derive it from the saved int value
		if (total.getValue() == -1) {
			if (savedValue >= 0) {
				total = new SecureLong(savedValue);
			} else {
				// A negative savedValue is mapped above the int range, for example -5 gives
				// 2147483647 - 5 + 2147483647 = 4294967289.
				long offset = -savedValue;
				total = new SecureLong(2147483647L - offset + 2147483647L);
			}
		}
		// Charges are read only when saveData.ints[6] is at least 20, and active only when it is
		// at least 25. writeExtra raises that value before writing both fields, so a later read
		// finds them.
		if (app.saveData.ints[6] >= 20) {
			charges = StreamUtil.readInt(stream);
		}
		if (app.saveData.ints[6] >= 25) {
			active = StreamUtil.readBoolean(stream);
		}
	}

	@Override
	public final void writeExtra(OutputStream stream) throws IOException {
		int flag = 3;
		StreamUtil.writeInt(stream, points);
		StreamUtil.writeInt(stream, savedValue);
		StreamUtil.writeInt(stream, durationMinutes);
		// The total is not written to the stream but to saveData.longs at dataId + 3, the slot
		// readExtra reads it back from.
		app.saveData.longs[dataId + flag] = total.getValue();
		if (app.saveData.ints[6] < 20) {
			app.saveData.ints[6] = 20;
		}
		StreamUtil.writeInt(stream, charges);
		if (app.saveData.ints[6] < 25) {
			app.saveData.ints[6] = 25;
		}
		StreamUtil.writeBoolean(stream, active);
	}

	public final void draw(Graphics g, int x, int y) {
		int screenWidth = width * 15;
		int screenHeight = height * 15;
		g.drawImageRegion(app.iconSet.images[174], x, y, screenWidth, screenHeight, 15, 15);
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Returns the highest index whose threshold is at most points. The table is ascending, so
	 * points 500 give index 3 (threshold 450), and points below 100 give 0.
	 */
	public final int getLevelIndex() {
		int currentLevel = 0;
		for (int i = 0; i < thresholds.length; i++) {
			int threshold = thresholds[i];
			if (threshold <= points) {
				currentLevel = i;
			}
		}
		return currentLevel;
	}

	public final void accumulate() {
		total = new SecureLong(total.getValue() + computeIncome());
	}

	/**
	 * Interpolates curvePoints over 6 steps at the level index, multiplies by 100, and divides by
	 * max(durationMinutes, 1) * 60, raised to at least 100. The result is floored at 100, so an
	 * interpolated 300 with durationMinutes 5 gives 30000 / 300 = 100.
	 */
	public final long computeIncome() {
		int amount = 0;
		int capacity = 6;
		int currentValue = getLevelIndex();
		long income = Graph.interpolate(curvePoints[0], curvePoints[1], capacity, currentValue, amount);
		income = income * 100L;
		long duration = AppData.max(durationMinutes, 1) * 60L;
		duration = AppData.max(duration, 100L);
		income = income / duration;
		if (income < 100L) {
			income = 100L;
		}
		return income;
	}

	public final long getTotal() {
		return total.getValue();
	}

	public final int getMultiplier() {
		return unitRate * durationMinutes;
	}

	public final int getCharges() {
		return charges;
	}

	/**
	 * True only when all 3 charges are held, the cap that addCharges enforces.
	 */
	public final boolean hasCharges() {
		return charges >= 3;
	}

	public final void useCharge() {
		charges--;
	}
}
