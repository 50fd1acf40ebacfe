package ralrarex.android.io;

import ralrarex.android.util.FastVector;
import ralrarex.common.cfg.Config;

/**
 * This class contains the methods to handle files in a Storage.
 * 
 * @see #load(String)
 * @see AssetReader
 * @hide
 */
public class Storage {

	/** set to 2 by setBasePath(String) */
	protected static int mode = 0;
	/** set to 8 by setBasePath(String) */
	protected static int limit = 0;

	private static String basePath = null;
	private static FastVector keys = new FastVector();
	private static FastVector values = new FastVector();

	private String buffer = null;
	/** where to load from: 2 = in-memory entries, 3 = assets */
	private int source;

	private boolean opened = false;

	// / Constructors ___
	/** loads from the assets */
	private Storage() {
		buffer = null;
		// Source is always 3, so load reads through AssetReader.
		source = 3;
		opened = false;
	}

	// / Static Methods ___
	/**
	 * Sets a base path of assets
	 * 
	 * @param path
	 *            The base path of assets
	 */
	public static void setBasePath(String path) {
		// A path without a trailing slash gets one; a null path throws NullPointerException on
		// endsWith.
		mode = 2;
		limit = 8;
		basePath = path;
		if (!basePath.endsWith("/"))
			basePath += "/";
	}

	/**
	 * Returns a <code>byte[]</code> object of the files from this
	 * <code>Storage</code>.
	 * <p>
	 * The path of <code>fileURL</code> will be filtered by
	 * <code>Config.mapResourceName()</code> once before loading.
	 * 
	 * @return a loaded byte array object
	 * @see Config#mapResourceName(String)
	 */
	public static byte[] load(String fileURL) {
		// Returns null when no asset matches; AssetReader failures propagate unchecked.
		fileURL = Config.mapResourceName(fileURL);
		byte[] buf = null;
		int iLoc;
		Storage bi = null;
		try {
			bi = new Storage();
			String str_loadkey = Config.mapResourceName(fileURL);
			if (bi.source == 2) {
				int i;
				iLoc = -1;

				str_loadkey = Config.mapResourceName(str_loadkey);
				if (bi.source != 2) {
					iLoc = -1;
				} else {
					for (i = 0; i < keys.size(); i++) {
						// In-memory keys must match the mapped name exactly.
						if (str_loadkey.compareTo((String) keys.get(i)) == 0) {
							iLoc = i;
							break;
						}
					}
				}

				buf = (iLoc != -1) ? (byte[]) values.get(iLoc) : null;
			} else if (bi.source == 3) {
				buf = AssetReader.readBytes(str_loadkey);
			}

		} finally {
			// buffer is cleared whether or not loading threw.
			if (bi != null)
				bi.buffer = null;
		}

		return buf;
	}	
}
