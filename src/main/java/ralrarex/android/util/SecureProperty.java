/*
 * Keeps the same tree and wire format as Property, using Property's key constants. Ints, longs and
 * strings are held as SecureInt, SecureLong and SecureString objects and are unwrapped only when
 * written. parseFrom and the read path raise IOException unchecked through sneakyThrow, while
 * toBytes declares it. Reading merges into existing arrays as Property does: an array is made only
 * when null, and values past its length are dropped.
 */
package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecureProperty {
	public SecureInt[] ints;
	public SecureLong[] longs;
	public SecureString[] strings;
	public byte[][] blobs;
	public SecureProperty[] children;

	/**
	 * コンストラクタ
	 */
	public SecureProperty() {
	}

	/**
	 * コピーコンストラクタ
	 * @param p - コピーするProperty
	 */
	private SecureProperty(SecureProperty p) {
		// Because the elements are shared, a later readFrom on this copy that calls setValue
		// changes the same SecureInt and SecureLong objects the source still holds.
		if (p != null) {
			// 配列のみ複製し、SecureInt・SecureLongの要素は共有する
			SecureInt[] ints = p.ints;
			this.ints = null;
			if (ints != null) {
				this.ints = new SecureInt[ints.length];
				System.arraycopy(ints, 0, this.ints, 0, this.ints.length);
			}
			SecureLong[] longs = p.longs;
			this.longs = null;
			if (longs != null) {
				this.longs = new SecureLong[longs.length];
				System.arraycopy(longs, 0, this.longs, 0, this.longs.length);
			}
			SecureString[] strings = p.strings;
			this.strings = null;
			if (strings != null) {
				this.strings = new SecureString[strings.length];
				SecureString.copy(strings, this.strings, this.strings.length);
			}
			setBlobs(p.blobs);
			setChildren(p.children);
		}
	}

	/**
	 * Wraps each plain value in a new secure object. Children are copied through the private copy
	 * constructor, which gives them new arrays but shared number elements.
	 */
	public SecureProperty(SecureProperty[] children, int[] ints, long[] longs, String[] strings, byte[][] blobs) {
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
	private void readFrom(InputStream is) {
		int count = StreamUtil.readInt(is);
		for (int i = 0; i < count; i++) {
			int key   = StreamUtil.readInt(is);
			int value = StreamUtil.readInt(is);
			// A key outside 0..4 is read only as its key/value pair, with no payload consumed.
			if (Property.PROPERTY <= key && key < Property.USED_COUNT) {
				checkCount(is, value);
			}

			if (key == Property.PROPERTY) {
				if (children == null) {
					children = new SecureProperty[value];
				}
				for (int j = 0; j < value; j++) {
					// byte[]の入れ子もするため
					SecureProperty p = new SecureProperty(j < this.children.length ? this.children[j] : null);
					byte[] bytes = StreamUtil.readBytes(is);
					p.parseFrom(bytes);
					if (0 <= j && j < this.children.length) {
						this.children[j] = p;
					}
				}
			} else if (key == Property.INT) {
				if (ints == null) {
					// createArray fills every slot, and arrays from setInts are filled too, so
					// setValue below never meets null.
					ints = SecureInt.createArray(value);
				}
				for (int j = 0; j < value; j++) {
					int v = StreamUtil.readInt(is);
					if (0 <= j && j < this.ints.length) {
						this.ints[j].setValue(v);
					}
				}
			} else if (key == Property.LONG) {
				if (longs == null) {
					longs = SecureLong.createArray(value);
				}
				for (int j = 0; j < value; j++) {
					long v = StreamUtil.readLong(is);
					if (0 <= j && j < this.longs.length) {
						this.longs[j].setValue(v);
					}
				}
			} else if (key == Property.STRING) {
				if (strings == null) {
					strings = new SecureString[value];
				}
				for (int j = 0; j < value; j++) {
					byte[] v = StreamUtil.readBytes(is);
					if (0 <= j && j < this.strings.length) {
						// Strings get a new SecureString per slot instead of being updated in
						// place.
						this.strings[j] = new SecureString(StringUtil.decodeBytes(v));
					}
				}
			} else if (key == Property.BLOB) {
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
		StreamUtil.writeInt(os, Property.USED_COUNT);
		for (int i = Property.PROPERTY; i < Property.USED_COUNT; i++) {
			StreamUtil.writeInt(os, i);
			// A null array is written as a count of 0.
			StreamUtil.writeInt(os, (i == Property.PROPERTY && children != null) ? children.length
					: (i == Property.INT  && ints  != null) ? ints.length
					: (i == Property.LONG && longs != null) ? longs.length
					: (i == Property.STRING && strings != null) ? strings.length
					: (i == Property.BLOB && blobs != null) ? blobs.length : 0);

			if (i == Property.PROPERTY) {
				if (children != null) {
					for (int j = 0; j < children.length; j++) {
						// Each child is encoded recursively and length-prefixed; readFrom reads it
						// back with readBytes and then parseFrom.
						StreamUtil.writeBytesPrefixed(os, children[j].toBytes(), true);
					}
				}
			} else if (i == Property.INT) {
				if (ints != null) {
					for (int j = 0; j < ints.length; j++) {
						StreamUtil.writeInt(os, ints[j].getValue());
					}
				}
			} else if (i == Property.LONG) {
				if (longs != null) {
					for (int j = 0; j < longs.length; j++) {
						StreamUtil.writeLong(os, longs[j].getValue());
					}
				}
			} else if (i == Property.STRING) {
				if (strings != null) {
					for (int j = 0; j < strings.length; j++) {
						// Every string element must be non-null here.
						StreamUtil.writeBytesPrefixed(os, strings[j].getBytes(), true);
					}
				}
			} else if (i == Property.BLOB) {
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
		ints = null;

		if (values != null) {
			ints = new SecureInt[values.length];
			for (int i = 0; i < values.length; i++) {
				ints[i] = new SecureInt(values[i]);
			}
		}
	}

	/**
	 * Longsをセット
	 * @param values - セット値
	 */
	private void setLongs(long[] values) {
		this.longs = null;

		if (values != null) {
			this.longs = new SecureLong[values.length];
			for (int i = 0; i < this.longs.length; i++) {
				this.longs[i] = new SecureLong(values[i]);
			}
		}
	}

	/**
	 * Stringをセット
	 * @param values - セット値
	 */
	private void setStrings(String[] values) {
		strings = null;

		if (values != null) {
			strings = new SecureString[values.length];
			for (int i = 0; i < strings.length; i++) {
				// Each plain string is wrapped through SecureString.fromPlain.
				strings[i] = SecureString.fromPlain(values[i]);
			}
		}
	}

	/**
	 * Childrenをセット
	 * @param values - セット値
	 */
	private void setChildren(SecureProperty[] values) {
		this.children = null;

		if (values != null) {
			this.children = new SecureProperty[values.length];
			for (int i = 0; i < this.children.length; i++) {
				// Copies each child through the copy constructor, down the whole subtree.
				this.children[i] = new SecureProperty(values[i]);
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
	public final void parseFrom(byte[] input) {
		try {
			ByteArrayInputStream is = null;
			try {
				is = new ByteArrayInputStream(input);
				readFrom(is);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException e) {
			// Rethrows the IOException unchecked, so parseFrom declares nothing.
			throw sneakyThrow(e);
		}
	}

	/**
	 * オブジェクトをバイト配列に変換
	 * @return byte[] - 配列
	 * @throws IOException
	 */
	public final byte[] toBytes() throws IOException {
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
	}

	// 各要素は最低4バイトなので、残りのデータ量を超える要素数は不正
	private static void checkCount(InputStream is, int count) {
		try {
			// For example, with 9 bytes left and a count of 3, 9/4 = 2 < 3, so it throws; negative
			// counts are rejected too.
			if (count < 0 || is.available() / 4 < count) {
				throw new IOException("count[" + count + "]");
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// チェック例外を宣言なしでそのまま投げ直す
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, and the erased cast rethrows the
		// original exception unchanged.
		throw (T) thrown;
	}
}
