/*
 * GameDexData loads one dex entry record. drawIcon cuts a 30×30 cell from icon image 148, at
 * column index × 30, and draws it at x idx, y 64.
 */
package data;

import ext.util.StringArrayStream;

import ralrarex.android.ui.Graphics;

public class GameDexData extends BaseData {
	public String label;
	public int index;
	public int count;
	public int total;
	public int[][] shapes;
	public int[] rewards;

	public static final int[][] levelTable = {
			{ 1, 3 }, { 1, 3 }, { 2, 3 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 5, 5 }
	};

	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		label = is.readString();
		index = is.readInt();
		count = is.readInt();
		total = is.readInt();
		shapes = is.readIntArray2D();
		rewards = is.readIntArray();
		is.endRecord();
	}

	public final void drawIcon(Graphics g, int idx) {
		g.drawImageRegion(app.iconSet.images[148], idx, 64.0f, index * 30, 0, 30, 30);
	}
}
