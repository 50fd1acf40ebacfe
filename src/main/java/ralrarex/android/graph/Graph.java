package ralrarex.android.graph;

import ralrarex.android.m3d4.util3d.FastMath;

/**
 * When displayed 2D images and animations, you can smoothly moving.
 * 
 * @hide
 */
public class Graph {
	private Graph() {
	}
	
	/**
	 * Calculation to when display animation
	 * 
	 * @param startValue
	 *            start
	 * @param endValue
	 *            end
	 * @param totalTime
	 *            time for end
	 * @param currentTime
	 *            current time
	 * @param offset
	 *            amplitude
	 * @return changed value
	 * 
	 */
	public static float interpolate(float startValue, float endValue,
			float totalTime, float currentTime, float offset) {
		float values = (float) 0;
		if (currentTime < 0) {
			values = startValue;
		} else if (currentTime >= totalTime) {
			values = endValue;
		} else {
			float time = currentTime / totalTime;
			// Half a sine period in degrees: time 0..1 maps to 0..180, so the bump is zero at both
			// ends and peaks at the midpoint.
			float k = 3.1415927F * time * 180F / 3.1415927F;

			// sin
			k = time + FastMath.sinDegrees(k) * (offset / 314.15927F);
			values = k * (endValue - startValue) + startValue;

			// Clamp between the two ends, whichever is larger, so a large offset cannot overshoot.
			if (startValue < endValue) {
				if (values < startValue) {
					values = (startValue);
				}
				if (values > endValue) {
					values = (endValue);
				}
			} else {
				if (values > startValue) {
					values = startValue;
				}
				if (values < endValue) {
					values = endValue;
				}
			}
		}
		return values;
	}

	/**
	 * Calculate values to change when you display animation
	 * 
	 * @param start
	 *            start value
	 * @param end
	 *            end value
	 * @param endTime
	 *            end time
	 * @param t
	 *            current time
	 * @param offset
	 *            amplitude
	 * 
	 * @return int changed value
	 */
	public static int interpolate(int start, int end, int endTime, int t,
			int offset) {
		// Starting from end means t at or past endTime returns end without dividing, so endTime 0
		// never divides by zero.
		int values = end;
		if (t < 0) {
			values = start;
		} else if (t < endTime) {
			float time = (float) t / endTime;
			float k = 3.1415927F * time * 180F / 3.1415927F;

			// sin
			k = time + FastMath.sinDegrees(k) * (offset / 314.15927F);
			// The cast truncates toward zero before clamping.
			values = (int) (k * (end - start) + start);

			if (start < end) {
				if (values < start) {
					values = start;
				}
				if (values > end) {
					values = end;
				}
			} else {
				if (values > start) {
					values = start;
				}
				if (values < end) {
					values = end;
				}
			}
		}
		return (int) values;
	}

	/**
	 * Calculate values to change when you display animation
	 * 
	 * @param start
	 *            start value
	 * @param end
	 *            ending value
	 * @param endTime
	 *            time to end
	 * @param t
	 *            current time
	 * @param offset
	 *            amplitude
	 * @return changed value
	 */
	public static long interpolate(long start, long end, long endTime, long t,
			int offset) {
		long values = end;
		if (t < 0) {
			values = start;
		} else if (t < endTime) {
			float time = (float) t / endTime;
			float k = 3.1415927F * time * 180F / 3.1415927F;

			// sin
			k = time + FastMath.sinDegrees(k) * (offset / 314.15927F);
			values = (long) (k * (end - start) + start);

			if (start < end) {
				if (values < start) {
					values = start;
				}
				if (values > end) {
					values = end;
				}
			} else {
				if (values > start) {
					values = start;
				}
				if (values < end) {
					values = end;
				}
			}
		}
		return values;
	}

	/**
	 * Calculates a point on a Bezier curve.
	 * 
	 * @param t the control value
	 * @param x the position on the curve [0 - 0x1000]
	 * @param out the array OUT, created when <code>null</code>
	 * @return the array holding the two coordinates
	 */
	public static int[] calcCurvePoint(long t, int x, int[] out) {
		// A new two-element array is made only when out is null; otherwise the caller's array is
		// overwritten.
		if (out == null)
			out = new int[2];

		// Long arithmetic keeps 120 * 0x1000 * 0x1000 and the t term from overflowing int; the
		// sums are divided by 0x1000 squared. Example: x = 0 gives (120, 73), x = 0x1000 gives
		// (109, 17), x = 0x800 gives about 57 + t / 2 and 49.
		long yy1, yy2, yy3, yy4, yy5, yy6;
		yy1 = (120L * (0x1000 - x) * (0x1000 - x));
		yy2 = (106L * x * (0x1000 - x));
		yy3 = (73L * (0x1000 - x) * (0x1000 - x));
		yy4 = (17L * x * x);
		yy5 = (2L * t * x * (0x1000 - x));
		yy6 = (109L * x * x);
		out[0] = (int) ((yy1 + yy5 + yy6) / (0x1000000));
		out[1] = (int) ((yy2 + yy3 + yy4) / (0x1000000));
		return out;
	}
}
