/*
 * Holds one job definition read by load; getScaledValue derives a value for a stat row and level,
 * adding that row's bonusAfterMax at or above maxLevel.
 */
package data;

import ext.util.StringArrayStream;

public class JobData extends BaseData {
    public static final String[] categoryNames = { "\u4f01\u5212\u7cfb", "\u7a0b\u5e8f\u7cfb", "\u8bbe\u8ba1\u7cfb", "\u97f3\u54cd\u7cfb", "\u7f51\u7edc\u7cfb" };
    public String name;
    public int tier;
    public int baseValue;
    public int costBase;
    public int growth;
    public int maxLevel;
    public int rarity;
    public int[][] levelRanges;
    public int[] bonusAfterMax;
    public int flag;
    public int[] extraValues;

    public final int getBonus(final int n) {
        return this.bonusAfterMax[n];
    }

    /**
     * Linear between levelRanges[n][0] at level 1 and levelRanges[n][1] at maxLevel: {10, 50} with
     * maxLevel 5 at level 3 gives 10 + 40 * 2 / 4 = 30. maxLevel must be above 1, as maxLevel - 1
     * is the divisor.
     */
    public final int getLevelValue(final int n, final int n2) {
        return this.levelRanges[n][0] + (this.levelRanges[n][1] - this.levelRanges[n][0]) * (n2 - 1) / (this.maxLevel - 1);
    }

    @Override
    public final void load(final StringArrayStream arrayStream) {
        this.dataId = arrayStream.readInt();
        this.name = arrayStream.readString();
        this.tier = arrayStream.readInt();
        this.baseValue = arrayStream.readInt();
        this.costBase = arrayStream.readInt();
        this.growth = arrayStream.readInt();
        this.maxLevel = arrayStream.readInt();
        this.rarity = arrayStream.readInt();
        this.levelRanges = arrayStream.readIntArray2D();
        this.bonusAfterMax = arrayStream.readIntArray();
        this.flag = arrayStream.readInt();
        this.extraValues = arrayStream.readIntArray();
        arrayStream.endRecord();
    }

    /**
     * Level 5 with maxLevel 5 gives the top value plus bonusAfterMax[n].
     */
    public final int getScaledValue(final int n, final int n2) {
        final int levelValue = this.getLevelValue(n, n2);
        return (n2 >= this.maxLevel) ? (levelValue + this.getBonus(n)) : levelValue;
    }
}
