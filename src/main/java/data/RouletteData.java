/*
 * Loads a roulette entry of slot, type and value, and builds a display label whose form depends on
 * the type.
 */
package data;

import ext.util.StringArrayStream;

import main.AppData;

public class RouletteData extends BaseData {
	public int slot;
	public int type;
	public int value;
	private static final String[] LABELS = {"\u6062\u590d", "\u6539\u826f", "\u5e7f\u544a", "\u901f\u5ea6UP"};

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		slot = reader.readInt();
		type = reader.readInt();
		value = reader.readInt();
		reader.endRecord();
	}

	/**
	 * Types 0, 1 and 4 format value itself. Types 2, 3 and 6 use value as an index into
	 * dataManager ideas, helpers and items for a name, and type 5 indexes the four-entry LABELS.
	 * Any other type gets the fallback text.
	 */
	public final String getLabel() {
		if (type == 0) {
			return AppData.formatNumber(value);
		}
		if (type == 1) {
			return AppData.format("\u786c\u5e01 <0>\u679a", value);
		}
		if (type == 2) {
			return AppData.format("\u7c7b\u522b\u300c<0>\u300d", dataManager.ideas[value].name);
		}
		if (type == 3) {
			return AppData.format("\u5e2e\u624b <0>", dataManager.helpers[value].name);
		}
		if (type == 4) {
			return AppData.format("\u4f1a\u8bae\u70b9\u6570 <0>pt", value);
		}
		if (type == 5) {
			String label = LABELS[value];
			return AppData.format("\u7279\u6b8a\u547d\u4ee4 <0>", label);
		}
		if (type == 6) {
			return AppData.format("\u9053\u5177 <0>", dataManager.items[value].name);
		}
		return "(\u672a\u5b9a\u4e49)";
	}
}
