/*
 * Loads a record holding an id, a type id and an int array of match ids, in that order.
 */
package data;

import ext.util.StringArrayStream;

public class MethodMatchListData extends BaseData {
	public int typeId;
	public int[] matchIds;

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		typeId = reader.readInt();
		matchIds = reader.readIntArray();
		reader.endRecord();
	}
}
