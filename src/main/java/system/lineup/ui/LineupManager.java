/*
 * Chooses one entry to show. loadLineup refreshes the list from a remote fetch into app
 * preferences, falls back to the bundled lineup.dat archive, parses the entries for the current
 * language, and draws one at random weighted by score. Per-group show counts in counts favour
 * groups that were never shown, and readCounts and writeCounts let callers persist those counts
 * between runs. Images load from the archive, preferences or a remote fetch, and stay attached to
 * items until releaseImages runs. The shared instance lives in the static instance field, which
 * subclasses fill.
 */
package system.lineup.ui;

import ext.util.Lib;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import ralrarex.android.io.Storage;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.util.Base64;
import ralrarex.android.util.Compress;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Language;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

import main.AppData;

public class LineupManager
{
	protected static LineupManager instance;

	/**
	 * Parsed entries for the chosen language column; left as it was when parsing throws.
	 */
	private LineupData[] items = new LineupData[0];
	/**
	 * Show count per group id, indexed by groupId; loadLineup grows it so every parsed group id is
	 * a valid index.
	 */
	private int[] counts = new int[0];
	private String storeUrl;
	/**
	 * Holds at most one drawn entry; stays empty until a draw loads an image.
	 */
	protected LineupData[] selected = new LineupData[0];

	protected LineupManager()
	{
	}

	/**
	 * Stores the bytes Base64-encoded under "lineup/" plus name. Null is stored as an empty array,
	 * and a failed commit throws IOException.
	 */
	private static void saveToPrefs(String name, byte[] bs) throws IOException
	{
		boolean b;
		IApplication app = IApplication.getInstance();
		String key = "lineup/" + name;
		if (bs == null) bs = new byte[0];
		String val = Base64.encodeToString(bs);
		SharedPreferences.Editor spe = app.getPreferences(Context.MODE_PRIVATE).edit();
		spe.putString(key, val);
		b = spe.commit();
		if (!b) throw new IOException("commit failed");
	}

	/**
	 * Returns null when the key is absent or holds null.
	 */
	private static byte[] loadFromPrefs(String name)
	{
		IApplication app = IApplication.getInstance();
		String key = "lineup/" + name;
		SharedPreferences prefs = app.getPreferences(Context.MODE_PRIVATE);
		byte[] bs = null;
		if (prefs.contains(key)) {
			String val = prefs.getString(key, null);
			if (val != null) {
				bs = Base64.decode(val);
			}
		}
		return bs;
	}

	/**
	 * Each decompressed UTF-8 line is a tab-separated group id followed by one entry per language
	 * column. Only entries scoring above 0 are kept; the rest leave null slots.
	 */
	private void parseList(byte[] bs)
	{
		try {
			bs = Compress.decompress(bs);

			Vector v = new Vector();
			String str = new String(bs, "UTF-8");
			int i, j, k;
			String[] ss = StringUtil.splitTrimmed(str, "\n");
			LineupData[][] ss2 = new LineupData[ss.length][];

			for (i = 0 ; i < ss.length ; i++) {
				String[] s1 = StringUtil.splitTrimmed(ss[i], "\t");
				int groupId = Integer.parseInt(s1[0]);
				LineupData[] s2 = new LineupData[s1.length - 1];
				for (j = 1 ; j < s1.length ; j++) {
					LineupData item = new LineupData();
					item.parse(groupId, s1[j]);

					// A url with no http or https scheme is substituted into storeUrl's tag.
					if (item.url.indexOf("http://") == -1 && item.url.indexOf("https://") == -1) {
						item.url = StringUtil.replaceTagsWithLanguage(storeUrl, item.url);
					}

					if (item.getScore() > 0) {
						s2[j - 1] = item;
					}
				}
				ss2[i] = s2;
			}

			// use the first language column, from the current one downward, that has entries
			for (k = Language.getLanguageIndex() ; k >= 0 ; k--) {
				for (i = 0 ; i < ss2.length ; i++) {
					if (ss2[i] == null) continue;
					if (k >= ss2[i].length) continue;
					if (ss2[i][k] == null) continue;
					v.addElement(ss2[i][k]);
				}
				if (v.size() > 0) break;
			}

			items = new LineupData[v.size()];
			for (i = 0 ; i < items.length ; i++) {
				items[i] = ((LineupData)v.elementAt(i));
			}

			return;
		} catch (Exception ex) {
		}
	}

	public static void init()
	{
	}

	/**
	 * Reads a short count, then one byte per group, the same layout that writeCounts produces.
	 */
	public final void readCounts(byte[] bs) throws IOException
	{
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(bs);
			counts = new int[StreamUtil.readShort(is)];
			for (int i = 0 ; i < counts.length ; i++)
				counts[i] = StreamUtil.readByte(is);
		} finally {
			if (is != null) is.close();
		}
	}

	public final byte[] writeCounts() throws IOException
	{
		byte[] bs = null;
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			// The length is written as a short, and each count as one byte through a cast.
			StreamUtil.writeShort(os, (short) counts.length);
			for (int i = 0 ; i < counts.length ; i++)
				StreamUtil.writeByte(os, (byte) counts[i]);
			bs = os.toByteArray();
		} finally {
			if (os != null) os.close();
		}

		return bs;
	}

	public final void loadLineup()
	{
		JarInflater jar = null;
		byte[] lineup;

		{
			RalrarexBase.getInstance();
			String oldPkgName = IApplication.getInstance().getPackageName();
			int i = oldPkgName.lastIndexOf('.');
			// Only the last segment of the package name goes into storeUrl, which parseList needs
			// before it runs.
			if (i != -1) oldPkgName = oldPkgName.substring(i + 1);
			storeUrl = "market://details?id=<0>"
					+ "&referrer=utm_source%3Dappli%26utm_medium%3Dhouse_ad%26utm_content%3D" + oldPkgName + "_title%26utm_campaign%3Dbanner";
		}

		try {
			jar = new JarInflater(Storage.load("lineup.dat"));

			String ver;
			try {
				// The stored version text is sent with the fetch; it is empty when nothing is
				// stored yet.
				byte[] bs = loadFromPrefs("update.txt");
				ver = bs != null ? new String(bs) : "";
			} catch (Exception ex) {
				ver = "";
			}

			try {
				// A non-null reply carries the new list and its version. Both are saved, so the
				// next run sends the newer version.
				byte[][] bss = RalrarexBase.fetchLineup(ver);
				if (bss != null) {
					saveToPrefs("list.bin", bss[0]);
					saveToPrefs("update.txt", bss[1]);
				}
			} catch (Exception e) {
			}

			try {
				lineup = loadFromPrefs("list.bin");
			} catch (Exception ex) {
				lineup = null;
			}
			// Preferences take precedence over the bundled archive, so a fetched list overrides
			// the built-in one.
			if (lineup == null) {
				try {
					lineup = jar.readBytes("list.bin");
				} catch (Exception ex) {
					lineup = null;
				}
			}

			if (lineup == null) {
				return;
			}

			parseList(lineup);

			// count array の更新
			{
				int i, max;
				for (max = 0, i = 0 ; i < items.length ; i++) {
					if (max < items[i].groupId)
						max = items[i].groupId;
				}
				// The size is the largest groupId plus one and never shrinks. For example, old
				// length 3 and largest groupId 5 give 6, with the first 3 counts copied.
				max++;

				int[] newCounts = new int[max < counts.length ? counts.length : max];
				if (counts.length > 0)
					System.arraycopy(counts, 0, newCounts, 0, counts.length);
				counts = newCounts;
			}

			// 各項目の抽選スコアの計算
			int[] r = new int[items.length];
			int i;
			for (i = 0 ; i < items.length ; i++) {
				LineupData lc = items[i];

				r[i] = lc.getScore();
				if (counts[lc.groupId] == 0) {
					if (lc.getWeight() > 0) {
						// The bonus applies only while the group's count is 0; once the group has
						// been shown, the item falls back to its plain score.
						r[i] += 10000000; // weightつきはslotに入る確率を大きくする
					}
				}
			}

			Vector vLineup = new Vector();
			// Loops until a drawn item yields an image or every score has been used up.
			while (vLineup.size() <= 0) {
				int total = 0;
				for (int j = 0 ; j < r.length ; j++) total += r[j];
				if (total <= 0) break;

				// Cumulative pick: r = {10, 30} gives total 40; rand 25 passes the running total
				// 10 and stops at 40, so n = 1.
				int rand = Lib.randomInt(total);
				int n;
				for (n = 0, total = 0 ; n < r.length ; n++) {
					total += r[n];
					if (rand < total) break;
				}
				if (n == r.length) n = -1;

				if (n != -1) {
					// openできるかどうか調べる
					LineupData lc = items[n];
					try {
						String lim = lc.getImageFileName();
						// Image sources are tried in order: archive, then preferences, then a
						// remote fetch whose first result is cached in preferences.
						if (jar.contains(lim)) {
							lc.image = Image.createImage(jar.readBytes(lim));
						} else if (IApplication.getInstance().getPreferences(Context.MODE_PRIVATE).contains("lineup/" + lim)) {
							lc.image = Image.createImage(loadFromPrefs(lim));
						} else {
							byte[][] bss = RalrarexBase.fetchLineupImages(lim);
							if (bss.length > 0) {
								saveToPrefs(lim, bss[0]);
								lc.image = Image.createImage(bss[0]);
							}
						}
					} catch (Exception ex) {
					}
					if (lc.image != null) {
						vLineup.addElement(lc);
					}
					// Zeroing the score keeps this item from being drawn again, even when its
					// image failed to load.
					r[n] = 0;
				} else {
					break;
				}
			}

			// When no image could be loaded, any images attached so far are disposed, and selected
			// keeps its previous value.
			if (vLineup.size() <= 0) {
				releaseImages();
				return;
			}

			// Only the first drawn item is kept, and its group's count goes up.
			selected = new LineupData[1];
			for (i = 0 ; i < selected.length ; i++) {
				selected[i] = (LineupData) vLineup.elementAt(i);

				int groupId = selected[i].groupId;
				if (groupId < counts.length) counts[groupId]++;
			}

		} catch (Exception ex) {
		} finally {
			// The archive is released on every exit path, including the early returns.
			if (jar != null) jar.release();
			jar = null;
		}
	}

	/**
	 * Disposes and clears each item's image; null slots and items without an image are skipped.
	 */
	public final void releaseImages()
	{
		if (items == null) return;

		for (int i = 0 ; i < items.length ; i++) {
			if (items[i] == null) continue;
			if (items[i].image == null) continue;
			items[i].image.dispose();
			items[i].image = null;
		}
	}

	public final boolean hasSelected()
	{
		return selected.length > 0;
	}

	public final LineupData[] getSelected()
	{
		return selected;
	}

}
