/*
 * Translates UI text through a table of key/value string pairs, and picks a language index from
 * the default locale unless Config.mode fixes it. setTranslations installs a plain list that is
 * searched linearly. indexTranslations builds buckets keyed by key length. translateText consults
 * the table only once the buckets exist, trying the bucket first and the plain list as a fallback.
 * Backslashes become yen signs in keys and in input so that both sides compare in the same form.
 */
package ralrarex.android.util;

import java.util.Locale;
import java.util.Vector;

import ralrarex.common.cfg.Config;

public class Language {
	/**
	 * Cached result of getLanguageIndex, where -1 means not yet decided; once set it is never
	 * recomputed, so a later change to Config.mode has no effect.
	 */
	protected static int languageIndex = -1;

	protected static String[][] translations = null;
	/**
	 * Slot n holds the rows whose key has n characters, or null when no key has that length.
	 */
	protected static String[][][] translationsByLength = null;
	protected final static String[] lprojNames = { "Japanese.lproj",
			"English.lproj" };

	public static int getLanguageIndex() {
		if (languageIndex != -1)
			return languageIndex;

		if (Config.mode == -1) {
			// 日本語か英語か
			Locale locale = Locale.getDefault();
			// A mode of -1 means follow the device locale; only ja_JP and plain ja give 0, so for
			// example ja with another country gives 1.
			languageIndex = (Locale.JAPAN.equals(locale) || Locale.JAPANESE
					.equals(locale))
					? 0
					: 1;
		} else {
			languageIndex = Config.mode;
		}
		return languageIndex;
	}

	public static String lookup(String str) {
		if (translations == null) {
			return str;
		}

		for (int i = 0; i < translations.length; i++) {
			if (str.equals(translations[i][0])) {
				return translations[i][1];
			}
		}
		return str;
	}

	/**
	 * Translates the string; backslashes become yen signs.
	 * A string containing a backspace is only stripped of it.
	 * With isSplitByTab each tab-separated part is translated separately.
	 */
	public static String translateText(String string,
									   boolean isSplitByTab) {
		String result = string;

		result = StringUtil.replaceAll(result, "\\", "\u00a5");

		if (result.indexOf('\b') != -1) {
			result = StringUtil.replaceAll(result, "\b", "");
		} else if (null != translationsByLength) {

			if (result.contains("\t")) {
				if (isSplitByTab) {

					String[] components = StringUtil.splitTrimmed(result, "\t");
					result = "";
					for (int i = 0; i < components.length; i++) {
						String s = components[i];
						if (i != 0)
							result += "\t";
						result += lookupByLength(s);
					}
				} else {
					// tab -> backslash + t
					String temp = StringUtil.replaceAll(result, "\t", "\\t");
					// lookup
					temp = lookupByLength(temp);
					// backslash + t -> tab
					result = StringUtil.replaceAll(temp, "\\t", "\t");
				}
			} else {
				String lookup = lookupByLength(result);
				// Identity check: on a miss, lookupByLength and lookup hand back the very argument
				// object.
				if (lookup != result) {
					result = lookup;
				} else {
					// Retry with newlines written as <br>; if that misses too, result keeps the
					// untranslated text.
					String temp = StringUtil.replaceAll(result, "\n", "<br>");
					lookup = lookupByLength(temp);
					if (lookup != temp) {
						result = lookup;
					}
				}
			}
		}
		return result;
	}

	static public void setTranslations(String[][] transdata) {
		translations = transdata;
		if (transdata == null) {
			return;
		}
		for (int i = 0; i < translations.length; i++) {

			translations[i][0] = StringUtil.replaceAll(translations[i][0],
					"\\", "\u00a5");
			translations[i][1] = StringUtil.replaceAll(translations[i][1],
					"\\", "\u00a5");
		}
	}

	static public String translate(String arg) {
		return translateText(arg, true);
	}

	/**
	 * 翻訳データをキーの長さごとに振り分ける
	 *
	 * @param transdata
	 */
	public static void indexTranslations(String transdata[][]) {
		// Cleared first, so a null table turns off translation in translateText.
		translationsByLength = null;
		if (transdata == null)
			return;

		int maxLength = 0;
		for (int i = 0; i < transdata.length; i++) {
			if (maxLength < transdata[i][0].length())
				maxLength = transdata[i][0].length();
		}
		// Sized maxLength+1 so that the longest key's length is a valid slot; an empty table
		// yields a single null slot.
		Vector[] v = new Vector[maxLength + 1];
		for (int i = 0; i < transdata.length; i++) {
			int len = transdata[i][0].length();
			if (v[len] == null)
				v[len] = new Vector();
			v[len].addElement(transdata[i]);
			// The vectors hold these same row arrays, so this in-place conversion is also seen
			// through the buckets.
			if (!isJapanese()) {
				// 日本語以外の場合は、"\"を"¥"に変換しておく
				transdata[i][0] = StringUtil.replaceAll(transdata[i][0], "\\",
						"\u00a5");
				transdata[i][1] = StringUtil.replaceAll(transdata[i][1], "\\",
						"\u00a5");
			}
		}

		translationsByLength = new String[v.length][][];
		for (int i = 0; i < translationsByLength.length; i++) {
			if (v[i] != null) {
				translationsByLength[i] = new String[v[i].size()][];
				for (int j = 0; j < translationsByLength[i].length; j++) {
					translationsByLength[i][j] = (String[]) v[i].elementAt(j);
				}
			}
		}
	}

	public static boolean isJapanese() {
		return getLanguageIndex() == 0;
	}

	private static String lookupByLength(String str) {
		int len = str.length();
		String result = str;
		// Lengths with no bucket fall back to the linear list; for example, with keys of at most 5
		// characters, a 7-character string skips the buckets entirely.
		if (translationsByLength.length <= len
				|| translationsByLength[len] == null)
			return Language.lookup(result);

		for (int i = 0; i < translationsByLength[len].length; i++) {
			if (str.equals(translationsByLength[len][i][0])) {
				return translationsByLength[len][i][1];
			}
		}
		return Language.lookup(str);
	}

	public static boolean isEnglish() {
		return (getLanguageIndex() == 1);
	}

	public static String getLprojName() {
		// Only indexes 0 and 1 have names here.
		return lprojNames[getLanguageIndex()];
	}
}
