/*
 * Holds one install entry. load reads its id, tag, image index, layout, type flag and two-language
 * names and descriptions; readExtra and writeExtra save amount and progress, and loadIcon keeps
 * one icon image. The text methods pick index 0 for Japanese and 1 for every other language.
 * MailData passes getDescription's text to Lib.isPackageInstalled.
 */
package data;

import ext.util.ExInt;
import ext.util.ExLong;
import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.ui.Image;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Language;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public class Install extends BaseData {
    public int id;
    public ExInt tag;
    public int imageIndex;
    public byte layout;
    public byte typeFlag;
    private String[] names;
    private String[] descriptions;

    // 变数
    public ExLong amount = new ExLong(0L);
    public byte progress = 0;
    public byte minLevel = 1;
    public byte maxLevel = 1;
    public Image icon = null;

    /**
     * Clears only the saved fields; the loaded data, levels and icon stay.
     */
    @Override
    public final void reset() {
        this.amount = new ExLong(0L);
        this.progress = 0;
    }

    @Override
    public final void load(StringArrayStream arrayStream) {
        this.dataId = arrayStream.readInt();
        this.id = arrayStream.readInt();
        this.tag = new ExInt(arrayStream.readInt());
        this.imageIndex = arrayStream.readInt();
        this.layout = arrayStream.readByte();
        this.typeFlag = arrayStream.readByte();
        this.names = arrayStream.readStringArray();
        this.descriptions = arrayStream.readStringArray();
        // Strips every '|' from both arrays; the loop runs over names, so descriptions must be at
        // least as long.
        for (int i = 0; i < this.names.length; ++i) {
            this.names[i] = StringUtil.replaceAll(this.names[i], "|", "");
            this.descriptions[i] = StringUtil.replaceAll(this.descriptions[i], "|", "");
        }
    }

    @Override
    public final void readExtra(final InputStream inputStream) {
        this.amount = new ExLong(StreamUtil.readLong(inputStream));
        this.progress = StreamUtil.readByte(inputStream);
    }

    @Override
    public final void writeExtra(final OutputStream outputStream) throws IOException {
        // Order must match readExtra: the long amount, then the progress byte.
        StreamUtil.writeLong(outputStream, this.amount.getLong());
        StreamUtil.writeByte(outputStream, this.progress);
    }

    /**
     * Disposes any earlier icon first. English uses the _en file when the jar has it, and the
     * plain file otherwise; a failed read leaves icon null and throws IOException.
     */
    public final void loadIcon(final JarInflater jarInflater) throws IOException {
        if (this.icon != null) {
            this.icon.dispose();
        }
        this.icon = null;
        if (Language.isEnglish() && jarInflater.contains("gm" + this.imageIndex + "_en.png")) {
            this.icon = Image.createImage(jarInflater.readBytes("gm" + this.imageIndex + "_en.png"));
        }
        else {
            this.icon = Image.createImage(jarInflater.readBytes("gm" + this.imageIndex + ".png"));
        }
    }

    /**
     * False when the current language's name or description is empty.
     */
    public final boolean hasLocalizedText() {
        boolean b = true;
        final int n = Language.isJapanese() ? 0 : 1;
        if (this.names[n].length() <= 0 || this.descriptions[n].length() <= 0) {
            b = false;
        }
        return b;
    }

    public final String getDescription() {
        return this.descriptions[Language.isJapanese() ? 0 : 1];
    }

    public final String getName() {
        return this.names[Language.isJapanese() ? 0 : 1];
    }

    public final void releaseIcon() {
        if (this.icon != null) {
            this.icon.dispose();
            this.icon = null;
        }
    }

    /**
     * Only a strictly positive amount counts.
     */
    public final boolean hasAmount() {
        return 0L < this.amount.getLong();
    }

    public final boolean isFree() {
        return this.typeFlag == 0;
    }
}
