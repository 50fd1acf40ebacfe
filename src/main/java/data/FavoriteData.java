package data;

import ext.util.StringArrayStream;

public class FavoriteData extends BaseData {
	public int[] itemIds;
	public String title;
	public int sortOrder;

	/**
	 * Fields are read in stream order: id, title, sort order, then item ids.
	 */
	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		title = is.readString();
		sortOrder = is.readInt();
		itemIds = is.readIntArray();
		is.endRecord();
	}
}
