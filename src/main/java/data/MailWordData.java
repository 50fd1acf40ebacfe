/*
 * Loads one mail word entry: data id, index, text, a flag byte and a sort order; isDefault reports
 * whether the flag is 0.
 */
package data;

import ext.util.StringArrayStream;

public class MailWordData extends BaseData {
    public int index;
    public String text;
    public byte flag;
    public int sortOrder;

    @Override
    public final void load(final StringArrayStream arrayStream) {
        this.dataId = arrayStream.readInt();
        this.index = arrayStream.readInt();
        this.text = arrayStream.readString();
        this.flag = arrayStream.readByte();
        this.sortOrder = arrayStream.readInt();
        arrayStream.endRecord();
    }

    public final boolean isDefault() {
        return this.flag == 0;
    }
}
