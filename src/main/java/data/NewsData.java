/*
 * Loads a record holding an id, a title string and a body string, in that order.
 */
package data;

import ext.util.StringArrayStream;

public class NewsData extends BaseData {
	public String title;
	public String body;

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		title = reader.readString();
		body = reader.readString();
		reader.endRecord();
	}
}
