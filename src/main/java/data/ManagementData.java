/*
 * Holds one upgradeable record. load reads its fixed fields from a StringArrayStream in a set
 * order, reset starts it at level 1 with quantity 1, and readExtra/writeExtra save only level and
 * experience. Level drives every derived number: getCurrentValue, getIncrement and getSlotValue
 * interpolate between stored endpoint pairs over maxLevel - 1 steps, and getCost grows linearly
 * with level. isPrerequisiteMet compares item counts from dataManager against getSlotValue for
 * each prerequisite, so prerequisiteIds and the rows of positions must line up index by index.
 */
package data;

import ext.util.StringArrayStream;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.StreamUtil;

public class ManagementData extends BaseData {
	public String name;
	public String description;
	public int requiredLevel;
	public int gridX;
	public int gridY;
	public int mirrored;
	public int tier;
	public int baseValue;
	public int maxLevel;
	public int[] prerequisiteIds;
	public int level;
	public int experience;
	public int quantity;
	private int costFactor;
	private int[] basePosition;
	private int[][] positions;

	/**
	 * Interpolates between positions[slot][0] and positions[slot][1] at step level - 1 of maxLevel
	 * - 1, so level 1 is step 0; slot must be a valid row of positions.
	 */
	public final int getSlotValue(int slot) {
		int minValue = positions[slot][0];
		int maxValue = positions[slot][1];
		int rangeMax = maxLevel - 1;
		int targetLevel = level - 1;
		int bonus = 0;
		return Graph.interpolate(minValue, maxValue, rangeMax, targetLevel, bonus);
	}

	@Override
	public final void reset() {
		level = 1;
		experience = 0;
		quantity = 1;
	}

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		name = reader.readString();
		costFactor = reader.readInt();
		description = reader.readString();
		requiredLevel = reader.readInt();
		gridX = reader.readInt();
		gridY = reader.readInt();
		mirrored = reader.readInt();
		basePosition = reader.readIntArray();
		tier = reader.readInt();
		baseValue = reader.readInt();
		maxLevel = reader.readInt();
		flags = reader.readInt();
		prerequisiteIds = reader.readIntArray();
		positions = reader.readIntArray2D();
		// Fields are read in the exact column order of the record, and endRecord closes it after
		// the last one.
		reader.endRecord();
	}

	@Override
	public final void readExtra(InputStream stream) {
		// Reads level and then experience, the same order in which writeExtra writes them.
		level = StreamUtil.readInt(stream);
		experience = StreamUtil.readInt(stream);
	}

	@Override
	public final void writeExtra(OutputStream stream) {
		StreamUtil.writeInt(stream, level);
		StreamUtil.writeInt(stream, experience);
	}

	public final void draw(Graphics g, int x, int y) {
		int pixelWidth = gridX * 18;
		int pixelHeight = gridY * 18;
		g.drawImageRegion(app.iconSet.images[133], x, y, pixelWidth, pixelHeight, 18, 18);
	}

	/**
	 * Raises level by one and clamps it at maxLevel, so a call at the cap leaves level unchanged.
	 */
	public final void upgrade() {
		level++;
		if (level > maxLevel) {
			level = maxLevel;
		}
	}

	public final boolean isUnlocked() {
		return app.player.getLevel() >= requiredLevel;
	}

	public final boolean isMaxLevel() {
		return level >= maxLevel;
	}

	/**
	 * Linear in level, for example costFactor 200 at level 3 gives 200*3 + 3*50 = 750.
	 */
	public final int getCost() {
		return costFactor * level + level * 50;
	}

	/**
	 * Returns the value interpolated at step level - 1 minus the value at step level - 2. When
	 * mirrored is 1 it passes -100 as the last argument, as getCurrentValue does.
	 */
	public final int getIncrement() {
		int mirrorOffset = mirrored == 1 ? -100 : 0;
		int currentValue = Graph.interpolate(basePosition[0], basePosition[1], maxLevel - 1, level - 2, mirrorOffset);
		int nextValue = Graph.interpolate(basePosition[0], basePosition[1], maxLevel - 1, level + 1 - 2, mirrorOffset);
		return nextValue - currentValue;
	}

	public final int getCurrentValue() {
		int mirrorOffset = mirrored == 1 ? -100 : 0;
		return Graph.interpolate(basePosition[0], basePosition[1], maxLevel - 1, level - 1, mirrorOffset);
	}

	public final boolean isPrerequisiteMet() {
		for (int i = 0; i < prerequisiteIds.length; i++) {
			int prereqIndex = prerequisiteIds[i];
			// An id of -1 marks an unused slot. Index i of prerequisiteIds pairs with row i of
			// positions, and the first item whose count is below its slot value fails the check.
			if (prereqIndex != -1 && dataManager.items[prereqIndex].getCount() < getSlotValue(i)) {
				return false;
			}
		}
		return true;
	}
}
