package ralrarex.android.io;

import android.content.res.AssetManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.CRC64;
import ralrarex.android.util.Encrypter;
import ralrarex.android.util.IllegalFileException;
import ralrarex.android.util.Language;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;

/**
 * Read a file in <code>assets</code> directory.
 * 
 * @see Storage
 * @see android.content.res.AssetManager
 * 
 * @hide
 */
public class AssetReader {
	/** the lower-case country code of the default locale */
	protected static String language;
	/** the lower-case language code of the default locale */
	protected static String country;
	/** the density of screen */
	protected static int density;

	/** directories for resource(drawable) path */
	protected static final String[] drawableDirs = { 
		"drawable-ldpi", "drawable-mdpi", "drawable-hdpi",	"drawable-xhdpi" 
	};

	/** the check-sums */
	private static long[] checksums;
	/** set with the check-sums; enables decryption of read data */
	private static boolean checksumEnabled;

	private AssetReader() {
	}

	/**
	 * Opens an asset
	 * 
	 * @param mgr
	 *            The AssetManager to handle the file being accessed in an I/O
	 *            stream
	 * @param name
	 *            The name of the relative file path specified
	 * @return A InputStream for the file, or <code>null</code> if it cannot be
	 *         opened (this bypasses the possible Exception that would otherwise
	 *         be thrown
	 */
	private static InputStream openAsset(AssetManager mgr, String name) {
		InputStream in = null;
		// Any failure, including a missing file, yields null so the caller can try the next
		// candidate.
		try {
			name = Config.mapResourceName(name);
			in = mgr.open(name);
		} catch (Exception e) {
		}
		return in;
	}

	/**
	 * A wrapper method for <code>readBytes(String)</code>.
	 * 
	 * @see #readBytes(String)
	 * @param name
	 *            The name of the relative file path specified.
	 * @return A InputStream over the bytes of the file, or null if it is missing.
	 */
	public static InputStream openStream(String name) {
		// readBytes returns null for a missing asset, and so does this, as JarInflater expects.
		byte[] data = readBytes(name);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	private static void initConfig() {
		IApplication activity = IApplication.getInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density scale to dots per inch, rounded; a scale of 1.5 gives 240, which selects
		// drawable-hdpi (index 2).
		int dpi = (int) (metrics.density * 160f + 0.5f);
		
		// The value indexes drawableDirs, so it stays within 0..3.
		if ((0 <= dpi) && (dpi < 140))
			density = 0;
		else if ((140 <= dpi) && (dpi < 180))
			density = 1;
		else if ((180 <= dpi) && (dpi < 250))
			density = 2;
		else if ((250 <= dpi))
			density = 3;

		java.util.Locale locale = java.util.Locale.getDefault();
		country = locale.getLanguage().toLowerCase();
		language = locale.getCountry().toLowerCase();
	}

	/**
	 * Set the values used to check-sum.
	 * 
	 * @param crc
	 *            the check-sums
	 */
	public static void setChecksums(long[] crc) {
		// The array is kept as given, and from now on every read is decrypted.
		checksums = crc;
		checksumEnabled = true;
	}

	/**
	 * Returns candidates path for resource(drawable).
	 * 
	 * @param name
	 *            the name of resource
	 * @return an array of candidate paths
	 */
	public static String[] getCandidatePaths(String name) {
		// Display and locale settings are read lazily on first use.
		if (language == null) 
			initConfig();
		
		name = Config.mapResourceName(name);
		int p = 0;
		String[] splitedPath = StringUtil.splitTrimmed(name, "/");

		String path = splitedPath[splitedPath.length - 1];
		String dirName = "";
		for (int i = 0; i < splitedPath.length - 1; ++i) {
			dirName = dirName + splitedPath[i] + "/";
		}

		// Two slots per drawable directory plus two fallbacks; the two loops together visit every
		// directory once, so all 10 slots are filled.
		String[] dir_list = new String[AssetReader.drawableDirs.length * 2 + 2];
		// Order: the current density and higher, then lower densities nearest first, each
		// localized before plain, then the base directory. Example: density 2 and "img/a.png" try
		// drawable-hdpi, drawable-xhdpi, drawable-mdpi, drawable-ldpi under "img/", then "img/"
		// with the lproj name, then "img/a.png".
		for (int i = density; i < AssetReader.drawableDirs.length; ++i) {
			dir_list[p++] = dirName + AssetReader.drawableDirs[i] + "/"
					+ Language.getLprojName() + "/" + path;
			dir_list[p++] = dirName + AssetReader.drawableDirs[i] + "/" + path;
		}
		for (int i = density - 1; i >= 0; --i) {
			dir_list[p++] = dirName + AssetReader.drawableDirs[i] + "/"
					+ Language.getLprojName() + "/" + path;
			dir_list[p++] = dirName + AssetReader.drawableDirs[i] + "/" + path;
		}

		dir_list[p] = dirName + Language.getLprojName() + "/" + path;
		++p;
		dir_list[p] = dirName + path;

		return dir_list;
	}

	/**
	 * Reads the byte array from the assets.
	 * 
	 * @param name
	 *            The name of the relative file path specified.
	 * @return the byte array, or <code>null</code> if it cannot be found.
	 * @see Encrypter#decrypt(byte[])
	 */
	public static byte[] readBytes(String name) {
		try {
			byte[] data = null;
			boolean found_crc = false;

			if (language == null) 
				initConfig();

			InputStream in = null;
			try {
				in = findStream(name);
				if (in != null) {
					data = StreamUtil.readAll(in);

					// check-sum verification is switched off
					if (false) {
						long nameCrc = CRC64.compute(name.getBytes());
						for (int i = 0; i < checksums.length; i += 2) {
							if (checksums[i] == nameCrc) {
								found_crc = (CRC64.compute(data) == checksums[i + 1]);
								break;
							}
						}
						if (!found_crc)
							throw new IllegalFileException();
					}

					// Decryption applies only once setChecksums has been called.
					if (checksumEnabled) {
						Encrypter.decrypt(data, new byte[0]);
					}
				}

			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			return data;
		} catch (Throwable e) {
			// Rethrows any failure unchecked, so an IOException from reading reaches the caller
			// without a throws clause.
			throw rethrow(e);
		}
	}

	/**
	 * Checks to see if the assets named is available.
	 * 
	 * @param path
	 *            a filename
	 * @return <code>true</code> if available, otherwise <code>false</code>
	 */
	public static boolean exists(String path) {
		boolean achieved = false;
		if (language == null) 
			initConfig();

		InputStream in = null;
		try {
			in = findStream(path);
			// Only the first candidate that opens is checked; its stream is closed again right
			// away.
			achieved = (in != null);
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return achieved;
	}

	private static InputStream findStream(String path) {
		AssetManager mgr = IApplication.getInstance().getAssets();
		InputStream in = null;

		path = Config.mapResourceName(path);

		String[] candidate = getCandidatePaths(path);

		// Candidates are tried in getCandidatePaths order; the first that opens wins, or null is
		// returned when none does.
		for (int i = 0; i < candidate.length; i++) {
			in = openAsset(mgr, candidate[i]);
			if (in != null) {
				break;
			}
		}

		return in;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the inferred type is unchecked at run time, so the original throwable,
		// checked or not, propagates unchanged.
		throw (T) thrown;
	}
}
