/*
 * Holds one lineup entry parsed from an @-separated record, and derives its draw score and its
 * image file name from the parsed fields.
 */
package system.lineup.ui;

import ralrarex.android.ui.Image;
import ralrarex.android.util.StringUtil;

public class LineupData
{
	protected int groupId;
	protected String name;
	protected String url;
	protected String suffix;
	protected int weight;
	protected int[][] ranges;
	protected Image image;

	public final String getName()
	{
		return name;
	}

	/**
	 * Expects five @ fields, with each & range written as key,score. For example
	 * "A@u@x@5@0,30&99,50" gives weight 5 and ranges {{0,30},{99,50}}; a shorter record throws.
	 */
	public final void parse(int groupId, String value)
	{
		// value format:
		// name@url@suffix@weight@key,score&key,score...

		String[] ss = StringUtil.splitTrimmed(value, "@");
		this.groupId = groupId;
		this.name = ss[0];
		this.url = ss[1];
		this.suffix = ss[2];
		this.weight = Integer.parseInt(ss[3]);

		ss = StringUtil.splitTrimmed(ss[4], "&");
		this.ranges = new int[ss.length][2];
		for (int i = 0 ; i < ss.length ; i++) {
			String[] s0 = StringUtil.splitTrimmed(ss[i], ",");
			this.ranges[i][0] = Integer.parseInt(s0[0]);
			this.ranges[i][1] = Integer.parseInt(s0[1]);
		}
	}

	public final String getUrl()
	{
		return url;
	}

	public final int getWeight()
	{
		return weight;
	}

	public final String getImageFileName()
	{
		// groupId 3 with suffix "b" gives "gm3b.png"; an empty suffix gives "gm3.png".
		return suffix.length() > 0 ? "gm" + groupId + suffix + ".png" : "gm" + groupId + ".png";
	}

	public final Image getImage()
	{
		return image;
	}

	/**
	 * Empty name or url scores 0. Otherwise a later range with key 99 and a score other than -1
	 * wins (50 in the example above); if none does, the first range's score is used, clamped to at
	 * least 0.
	 */
	public final int getScore()
	{
		if ((name.length() == 0) || (url.length() == 0)) return 0;

		for (int i = 1 ; i < ranges.length ; i++) {
			if ((ranges[i][0] == 99) && (ranges[i][1] != -1))
				return ranges[i][1];
		}

		int idx = ranges[0][1];
		if (idx < 0) idx = 0;
		return idx;
	}

}
