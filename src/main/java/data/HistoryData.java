/*
 * HistoryData loads one history record in this order: a title, then a count-prefixed list of lines
 * whose tabs become newlines, then integer values, three more strings, start and end turns, and a
 * score.
 */
package data;

import ext.util.StringArrayStream;

public class HistoryData extends BaseData {
	public String title;
	public String[] lines;
	public int[] values;
	public String author;
	public String subtitle;
	public String source;
	public int startTurn;
	public int endTurn;
	public int score;

	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		title = is.readString();
		lines = new String[is.readInt()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = is.readString().replace('\t', '\n');
		}
		values = is.readIntArray();
		author = is.readString();
		subtitle = is.readString();
		source = is.readString();
		startTurn = is.readInt();
		endTurn = is.readInt();
		score = is.readInt();
		is.endRecord();
	}
}
