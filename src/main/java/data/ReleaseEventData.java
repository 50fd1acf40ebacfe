/*
 * Loads a timed event record and turns a progress value into an amount by interpolating between
 * two value endpoints once progress reaches the first threshold.
 */
package data;

import ext.util.StringArrayStream;

import ralrarex.android.graph.Graph;

public class ReleaseEventData extends BaseData {
	public String title;
	public int kind;
	public int startTime;
	public int endTime;
	public int priority;
	private int[] thresholds;
	private int[] values;

	/**
	 * Below thresholds[0] the amount is 0. Otherwise progress is measured from thresholds[0]
	 * across the span to thresholds[1]; for example, thresholds 100 and 300 with progress 200
	 * interpolate at step 100 of 200 between values[0] and values[1].
	 */
	public final int getReleaseAmount(int progress) {
		int amount = 0;
		if (thresholds[0] <= progress) {
			int range = thresholds[1] - thresholds[0];
			int relativeProgress = progress - thresholds[0];
			int minAmount = values[0];
			int maxAmount = values[1];
			amount = Graph.interpolate(minAmount, maxAmount, range, relativeProgress, 0);
		}
		return amount;
	}

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		title = reader.readString();
		kind = reader.readInt();
		thresholds = reader.readIntArray();
		values = reader.readIntArray();
		startTime = reader.readInt();
		endTime = reader.readInt();
		priority = reader.readInt();
		reader.endRecord();
	}
}
