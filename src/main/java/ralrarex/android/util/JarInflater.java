/*
 * Serves named files from a packed archive whose index and data are loaded whole into memory.
 * Loose files under a directory prefix can override archive entries. readIndex fills parallel
 * name, offset, size and flag arrays plus the data block, findEntry maps a requested name to an
 * index, and the getters cut entry bytes out of data. The prefix exists only when the archive is
 * built from a path and is cleared by release. release also empties the index, so after it every
 * lookup fails.
 */
package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ralrarex.android.io.AssetReader;
import ralrarex.android.io.Storage;
import ralrarex.common.cfg.Config;

public class JarInflater {
	
	private String prefix;

	private byte[] data;

	private byte[] flags;

	private int[] offsets;

	private String[] names;

	private int[] sizes;

	public JarInflater(String prefix) throws IOException {
		this.prefix = prefix;
		if (!this.prefix.endsWith("/")) {
			this.prefix += "/";
		}

		// Example: prefix "res" becomes "res/", and "res.dat" then "res/res.dat" are tried; the
		// first that opens is indexed. If neither opens, names stays null and findEntry always
		// returns -1.
		String dat = this.prefix.substring(0, this.prefix.length() - 1) + ".dat";
		String[] names = {dat, this.prefix + dat};
		for (int i = 0; i < names.length; i++) {
			InputStream is = openStream(names[i]);
			if (is == null) {
				continue;
			}
			try {
				readIndex(is);
			} finally {
				if (is != null) {
					is.close();
				}
			}
			break;
		}
	}
	public JarInflater(byte[] bytes) {
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream(bytes);
			readIndex(bis);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Layout read: an ignored int, the data length and the entry count. Then come a
	 * length-prefixed name for each entry, all offsets, all sizes, one flag byte per entry and
	 * finally the data block.
	 */
	private void readIndex(InputStream is) {
		int dataLength;
		int length;

		/*
		 * Read the size fields from the header.
		 */
		StreamUtil.readInt(is);
		dataLength = StreamUtil.readInt(is);
		length = StreamUtil
				.readInt(is);

		int i;

		/*
		 * Allocate enough space for all of the information in the index.
		 */
		this.names = new String[length];
		this.offsets = new int[length];
		this.sizes = new int[length];
		this.flags = new byte[length];

		/*
		 * Fill in the name, offset, and size fields.
		 */
		for (i = 0; i < length; i++) {
			byte[] header;

			header = StreamUtil
					.readFully(
							is,
							StreamUtil
									.readInt(is));
			this.names[i] = new String(header);
		}
		for (i = 0; i < length; i++) {
			this.offsets[i] = StreamUtil.readInt(is);
		}
		for (i = 0; i < length; i++) {
			this.sizes[i] = StreamUtil.readInt(is);
		}
		this.flags = StreamUtil.readFully(is, this.flags.length);
		this.data = StreamUtil.readFully(is, dataLength);
	}

	private int findEntry(String fileName) {
		if (fileName == null || this.names == null) {
			return -1;
		}
		String path = Config.mapResourceName(fileName.trim());
		String[] paths = AssetReader.getCandidatePaths(path);
		for (int i = 0; i < paths.length; i++) {
			String candidate = paths[i];
			for (int j = 0; j < this.names.length; j++) {
				// Candidates are tried in order and names compare case-insensitively, so the first
				// candidate with any match wins.
				if (candidate.equalsIgnoreCase(this.names[j])) {
					return j;
				}
			}
		}
		return -1;
	}

	private InputStream openStream(String name) {
		String path = Config.mapResourceName(name);
		InputStream is = null;
		try {
			// Paths starting with "/" are loaded from the classpath and others through
			// AssetReader; any exception is reported as null.
			if (path.startsWith("/")) {
				is = getClass().getResourceAsStream(path);
			} else {
				is = AssetReader.openStream(path);
			}
		} catch (Exception e) {
			is = null;
		}
		return is;
	}

	private boolean exists(String name) {
		boolean exists = false;
		String path = Config.mapResourceName(name);
		if (path.startsWith("/")) {
			InputStream is = null;
			try {
				is = getClass().getResourceAsStream(path);
				exists = is != null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			try {
				exists = AssetReader.exists(path);
			} catch (Exception e) {
				exists = false;
			}
		}
		return exists;
	}

	public final InputStream getInputStream(String fileName) {
		// A loose file under the prefix takes precedence over the archive entry.
		if (prefix != null) {
			InputStream is = openStream(prefix + fileName);
			if (is != null) {
				return is;
			}
		}
		int ind = findEntry(fileName);
		if (ind == -1) {
			return null;
		}
		InputStream newInputStream = null;
		int newSize = 0;
		// Each entry starts with a 4-byte big-endian length, and that length, not sizes[ind],
		// decides how much is copied. Example: offset 100 with bytes 0,0,1,0 copies 256 bytes
		// starting at index 104.
		newSize = (((data[offsets[ind] + 0] & 0xFF) << 24)
				| ((data[offsets[ind] + 1] & 0xFF) << 16)
				| ((data[offsets[ind] + 2] & 0xFF) << 8) | ((data[offsets[ind] + 3] & 0xFF) << 0));
		byte newData[] = new byte[newSize];
		System.arraycopy(data, offsets[ind] + 4, newData, 0, newSize);
		// Flag bit 0 together with a positive size marks a deflated entry, which is rejected with
		// an unchecked rethrow.
		if ((flags[ind] & 1) != 0 && sizes[ind] > 0) { // デフレート
			throw sneakyThrow(new Exception("JarInflater.getInputStream() 圧縮には対応していません"));
		}
		newInputStream = new ByteArrayInputStream(newData);
		return newInputStream;
	}

	public final long getSize(String fileName) {
		if (prefix != null) {
			// The loose-file check here goes through Storage.load, unlike getInputStream and
			// contains, which use the classpath or AssetReader.
			byte[] dataa = Storage.load(prefix + fileName);
			if (dataa != null) {
				return dataa.length;
			}
		}
		int ind = findEntry(fileName);
		if (ind == -1) {
			return -1;
		}
		// The size recorded in the index; -1 above means no entry matched.
		return sizes[ind];
	}

	/**
	 * アーカイブ上にファイルが存在するかを調べる
	 * 
	 * @param fileName
	 *            ファイル名（パス無し）
	 * @return ファイルが存在すればtrue、そうでなければfalse
	 */
	public final boolean contains(String fileName) {
		// With a prefix set, the loose file is checked before the archive.
		if (prefix != null) {
			// prefixが設定されていたら用意されたファイルを参照
			if (exists(prefix + fileName)) {
				return true;
			}
		}
		return findEntry(fileName) != -1;
	}

	/**
	 * 指定したファイル名のデータをバイト配列で返す。<br>
	 * 存在しない場合はnull。<br>
	 * 
	 * @param fileName
	 *            指定ファイル名
	 * @return バイト配列。ファイルが存在しないときはnull。
	 * @throws IOException
	 */
	public final byte[] readBytes(String fileName) throws IOException {
		if (prefix != null) {
			byte data[] = Storage.load(prefix + fileName);
			if (data != null) {
				return data;
			}
		}

		// -1 means no archive entry; otherwise the size is only checked, and the bytes are copied
		// from the stream in 1024-byte chunks.
		int size = (int) getSize(fileName);
		if (size == -1) {
			return null;
		}
		InputStream stream = getInputStream(fileName);
		if (stream == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				int readLen = stream.read(bytes);
				if (readLen < 0) {
					break;
				}
				baos.write(bytes, 0, readLen);
			}
			return baos.toByteArray();
		} finally {
			try {
				baos.close();
			} catch (Exception e) {
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public final void release(){
		this.data = null;
		this.flags = null;
		this.sizes = null;
		this.offsets = null;
		this.names = null;
		this.prefix = null;
	}
	
	public final String getPrefix() {
		return this.prefix;
	}

	// 検査例外を宣言なしでそのまま投げる
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
