/*
 * HardwareData holds one hardware record with a saved condition and exp. getPercent divides exp by
 * maxExp and caps the result at 100. That percentage interpolates both the min and max effect
 * ranges; getLevel is rawValue in whole thousands.
 */
package data;

import ext.util.StringArrayStream;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.util.StreamUtil;

public class HardwareData extends BaseData {
	public String name;
	public int level;
	public int maxExp;
	public byte condition;
	public int exp;
	private int rawValue;
	private int[] minRange;
	private int[] maxRange;

	@Override
	public final void reset() {
		exp = 0;
		// A fresh item starts with condition 1 and no exp.
		condition = (byte) 1;
	}

	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		name = is.readString();
		level = is.readInt();
		rawValue = is.readInt();
		flags = is.readInt();
		maxExp = is.readInt();
		minRange = is.readIntArray();
		maxRange = is.readIntArray();
		is.endRecord();
	}

	@Override
	public final void readExtra(InputStream is) {
		// Field order must match writeExtra: condition byte, then exp.
		condition = StreamUtil.readByte(is);
		exp = StreamUtil.readInt(is);
	}

	@Override
	public final void writeExtra(OutputStream os) {
		StreamUtil.writeByte(os, condition);
		StreamUtil.writeInt(os, exp);
	}

	public final int getPercent() {
		// maxExp must be nonzero. With exp 5000 and maxExp 40 the quotient is 125, which is capped
		// to 100.
		int pct = exp / maxExp;
		return pct > 100 ? 100 : pct;
	}

	public final int getLevel() {
		return rawValue / 1000;
	}

	public final int getRawValue() {
		return rawValue;
	}

	public final int getMinEffect() {
		return Graph.interpolate(minRange[0], minRange[1], 100, getPercent(), 0);
	}

	public final int getMaxEffect() {
		return Graph.interpolate(maxRange[0], maxRange[1], 100, getPercent(), 0);
	}
}
