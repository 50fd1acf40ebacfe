package data;

import ext.util.StringArrayStream;

public class EventMessageData extends BaseData {
	public String message;
	public int messageType;

	/**
	 * Fields are read in stream order: id, type, then text.
	 */
	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		messageType = is.readInt();
		message = is.readString();
		is.endRecord();
	}
}
