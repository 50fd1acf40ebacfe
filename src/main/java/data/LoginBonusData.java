/*
 * Loads one login bonus record, a data id followed by its message text.
 */
package data;

import ext.util.StringArrayStream;

public class LoginBonusData extends BaseData {
    public String message;

    @Override
    public final void load(final StringArrayStream arrayStream) {
        this.dataId = arrayStream.readInt();
        this.message = arrayStream.readString();
        arrayStream.endRecord();
    }
}
