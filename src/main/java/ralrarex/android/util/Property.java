/*
 * Holds a tree of typed arrays (ints, longs, strings, byte blobs and child nodes) and converts it
 * to and from bytes. toBytes writes a section count, then one section per kind in key order; each
 * section is a key, an element count and the elements. Strings, blobs and children are
 * length-prefixed, and each child is encoded by its own toBytes. parseFrom reverses this, but it
 * fills existing arrays in place, so a Property that already has arrays keeps their sizes and
 * takes only as many values as fit. The constructors copy the arrays they are given.
 */
package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Property {
	public static final int PROPERTY   = 0;
	public static final int INT        = 1;
	public static final int LONG       = 2;
	public static final int STRING     = 3;
	public static final int BLOB       = 4;
	/**
	 * Number of section kinds, keys 0 to 4; writeTo always emits exactly this many sections.
	 */
	public static final int USED_COUNT = BLOB + 1;

	public int[] ints;
	public long[] longs;
	public String[] strings;
	public byte[][] blobs;

	public Property[] children;

	/**
	 * コンストラクタ
	 */
	public Property() {
	}

	/**
	 * コピーコンストラクタ
	 * @param p - コピーするProperty
	 */
	private Property(Property p) {
		if (p != null) {
			setInts(p.ints);
			setLongs(p.longs);
			setStrings(p.strings);
			setBlobs(p.blobs);
			setChildren(p.children);
		}
	}

	/**
	 * コンストラクタ
	 * @param children - Property
	 * @param ints - int
	 * @param longs - long
	 * @param strings - String
	 * @param blobs - byte[]
	 */
	public Property(Property[] children, int[] ints, long[] longs, String[] strings, byte[][] blobs) {
		setInts(ints);
		setLongs(longs);
		setStrings(strings);
		setBlobs(blobs);
		setChildren(children);
	}

	/**
	 * バイトストリームを読み込み
	 * @param is - InputStream
	 * @throws IOException
	 */
	private void readFrom(InputStream is) throws IOException {
		// A key outside 0..4 is read only as its key/value pair; no payload is consumed for it.
		int count = StreamUtil.readInt(is);
		for (int i = 0; i < count; i++) {
			int key   = StreamUtil.readInt(is);
			int value = StreamUtil.readInt(is);
			if (PROPERTY <= key && key < USED_COUNT) {
				checkCount(is, value);
			}

			if (key == PROPERTY) {
				// Arrays are created only when the field is null. If the array already exists,
				// extra incoming elements are read and dropped, and slots beyond the data keep
				// their old values. For example, with ints of length 2 and 3 incoming values, the
				// third is discarded.
				if (children == null) {
					children = new Property[value];
				}
				for (int j = 0; j < value; j++) {
					// byte[]の入れ子もするため
					Property p = new Property(j < this.children.length ? this.children[j] : null);
					byte[] bytes = StreamUtil.readBytes(is);
					p.parseFrom(bytes);
					if (0 <= j && j < this.children.length) {
						this.children[j] = p;
					}
				}
			} else if (key == INT) {
				if (ints == null) {
					ints = new int[value];
				}
				for (int j = 0; j < value; j++) {
					int v = StreamUtil.readInt(is);
					if (0 <= j && j < this.ints.length) {
						this.ints[j] = v;
					}
				}
			} else if (key == LONG) {
				if (longs == null) {
					longs = new long[value];
				}
				for (int j = 0; j < value; j++) {
					long v = StreamUtil.readLong(is);
					if (0 <= j && j < this.longs.length) {
						this.longs[j] = v;
					}
				}
			} else if (key == STRING) {
				if (strings == null) {
					strings = new String[value];
				}
				for (int j = 0; j < value; j++) {
					byte[] v = StreamUtil.readBytes(is);
					if (0 <= j && j < this.strings.length) {
						this.strings[j] = StringUtil.decodeBytes(v);
					}
				}
			} else if (key == BLOB) {
				if (blobs == null) {
					blobs = new byte[value][];
				}
				for (int j = 0; j < value; j++) {
					byte[] v = StreamUtil.readBytes(is);
					if (0 <= j && j < this.blobs.length) {
						this.blobs[j] = v;
					}
				}
			}
		}
	}

	/**
	 * バイトストリームを書き込み
	 * @param os - OutputStream
	 * @throws IOException
	 */
	private void writeTo(OutputStream os) throws IOException {
		// A null array is written as a count of 0 with no elements. Every element of a non-null
		// array must itself be non-null, since each one is dereferenced.
		StreamUtil.writeInt(os, USED_COUNT);
		for (int i = PROPERTY; i < USED_COUNT; i++) {
			StreamUtil.writeInt(os, i);
			StreamUtil.writeInt(os, (i == PROPERTY && children != null) ? children.length
					: (i == INT  && ints  != null) ? ints.length
					: (i == LONG && longs != null) ? longs.length
					: (i == STRING && strings != null) ? strings.length
					: (i == BLOB && blobs != null) ? blobs.length : 0);

			if (i == PROPERTY) {
				if (children != null) {
					for (int j = 0; j < children.length; j++) {
						StreamUtil.writeBytesPrefixed(os, children[j].toBytes(), true);
					}
				}
			} else if (i == INT) {
				if (ints != null) {
					for (int j = 0; j < ints.length; j++) {
						StreamUtil.writeInt(os, ints[j]);
					}
				}
			} else if (i == LONG) {
				if (longs != null) {
					for (int j = 0; j < longs.length; j++) {
						StreamUtil.writeLong(os, longs[j]);
					}
				}
			} else if (i == STRING) {
				if (strings != null) {
					for (int j = 0; j < strings.length; j++) {
						// String.getBytes() here uses the platform default charset.
						StreamUtil.writeBytesPrefixed(os, strings[j].getBytes(), true);
					}
				}
			} else if (i == BLOB) {
				if (blobs != null) {
					for (int j = 0; j < blobs.length; j++) {
						StreamUtil.writeBytesPrefixed(os, blobs[j], true);
					}
				}
			}
		}
	}

	/**
	 * Intsをセット
	 * @param values - セット値
	 */
	private void setInts(int[] values) {
		this.ints = null;

		if (values != null) {
			this.ints = new int[values.length];
			System.arraycopy(values, 0, this.ints, 0, this.ints.length);
		}
	}

	/**
	 * Longsをセット
	 * @param values - セット値
	 */
	private void setLongs(long[] values) {
		this.longs = null;

		if (values != null) {
			this.longs = new long[values.length];
			System.arraycopy(values, 0, this.longs, 0, this.longs.length);
		}
	}

	/**
	 * Stringsをセット
	 * @param values - セット値
	 */
	private void setStrings(String[] values) {
		strings = null;

		if (values != null) {
			strings = new String[values.length];
			System.arraycopy(values, 0, strings, 0, strings.length);
		}
	}

	/**
	 * Childrenをセット
	 * @param values - セット値
	 */
	private void setChildren(Property[] values) {
		this.children = null;

		if (values != null) {
			this.children = new Property[values.length];
			for (int i = 0; i < this.children.length; i++) {
				// Recursing through the copy constructor copies the whole subtree.
				this.children[i] = new Property(values[i]);
			}
		}
	}

	/**
	 * Blobsをセット
	 * @param values - セット値
	 */
	private void setBlobs(byte[][] values) {
		this.blobs = null;

		if (values != null) {
			this.blobs = new byte[values.length][];
			for (int i = 0; i < this.blobs.length; i++) {
				// Each blob is copied into a new array, so a null element fails here.
				this.blobs[i] = new byte[values[i].length];
				System.arraycopy(values[i], 0, this.blobs[i], 0, this.blobs[i].length);
			}
		}
	}

	/**
	 * バイト配列からオブジェクトを復元
	 * @param input - バイト配列
	 * @throws IOException
	 */
	public final void parseFrom(byte[] input) throws IOException {
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(input);
			// Merges onto the current state rather than replacing it; see readFrom.
			readFrom(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * オブジェクトをバイト配列に変換
	 * @return byte[] - 配列
	 */
	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream os = null;
			try {
				os = new ByteArrayOutputStream();
				writeTo(os);
				return os.toByteArray();
			} finally {
				if (os != null) {
					os.close();
				}
			}
		} catch (IOException e) {
			// Rethrows the IOException unchecked, so toBytes needs no throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * byte[]を空の配列に置き換える
	 */
	public final void clearBlobs() {
		if (blobs != null) {
			for (int i = 0; i < blobs.length; i++) {
				// The blob count is kept, so each blob is then serialized as a bare 4-byte zero
				// length.
				blobs[i] = new byte[0];
			}
		}
	}

	// 各要素は最低4バイトなので、残りのデータ量を超える要素数は不正
	private static void checkCount(InputStream is, int count) throws IOException {
		// For example, with 10 bytes left and a count of 3, 10/4 = 2 < 3, so it throws. Negative
		// counts are rejected before any array is allocated with them.
		if (count < 0 || is.available() / 4 < count) {
			throw new IOException("count[" + count + "]");
		}
	}

	// チェック例外を宣言なしでそのまま投げ直す
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, and the erased cast lets the original
		// exception pass through unchanged; the return type lets callers write "throw" for flow
		// analysis.
		throw (T) thrown;
	}
}
