/*
 * Loads a profile record holding a name, a stat array and two string lists, each list prefixed by
 * its count. The only saved state is a viewed flag, which reset clears.
 */
package data;

import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

public class ProfileData extends BaseData {
	public String name;
	public int[] stats;
	public String[] choices;
	public String[] details;
	public boolean viewed;

	@Override
	public final void reset() {
		viewed = false;
	}

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		name = reader.readString();
		stats = reader.readIntArray();
		// This count sets the array size, and exactly that many strings follow. Tab characters in
		// each string are replaced with newlines.
		int choiceCount = reader.readInt();
		choices = new String[choiceCount];
		for (int i = 0; i < choices.length; i++) {
			choices[i] = reader.readString();
			choices[i] = choices[i].replace('\t', '\n');
		}
		// Uses the same count-then-strings layout as choices, including the tab-to-newline
		// replacement.
		int detailCount = reader.readInt();
		details = new String[detailCount];
		for (int i = 0; i < details.length; i++) {
			details[i] = reader.readString();
			details[i] = details[i].replace('\t', '\n');
		}
		reader.endRecord();
	}

	@Override
	public final void readExtra(InputStream stream) {
		viewed = StreamUtil.readBoolean(stream);
	}

	@Override
	public final void writeExtra(OutputStream stream) throws IOException {
		StreamUtil.writeBoolean(stream, viewed);
	}
}
