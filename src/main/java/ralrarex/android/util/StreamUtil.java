package ralrarex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	private StreamUtil() {
		// 外部からコンストラクタを呼び出ししないように。
	}

	/**
	 * byte値を出力
	 * @param os - OutputStream
	 * @param b - byte値
	 */
	public static void writeByte(OutputStream os, byte b) {
		try {
			os.write(b);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Floatオブジェクトを出力
	 * @param os - OutputStream
	 * @param f - float値
	 */
	public static void writeFloat(OutputStream os, float f) {
		writeInt(os, Float.floatToIntBits(f));
	}

	/**
	 * int値を出力
	 * @param os - OutputStream
	 * @param i - int値
	 */
	public static void writeInt(OutputStream os, int i) {
		try {
			// Big-endian: 0x01020304 is written as 01 02 03 04.
			os.write((byte)(0xFF & (i >> 24)));
			os.write((byte)(0xFF & (i >> 16)));
			os.write((byte)(0xFF & (i >> 8)));
			os.write((byte)(0xFF & (i >> 0)));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * Longオブジェクトを出力
	 * @param os - OutputStream
	 * @param v - 出力値
	 * @throws IOException
	 */
	public static void writeLong(OutputStream os, long v) throws IOException {
		os.write((byte) (0xFF & (v >> 56)));
		os.write((byte) (0xFF & (v >> 48)));
		os.write((byte) (0xFF & (v >> 40)));
		os.write((byte) (0xFF & (v >> 32)));
		os.write((byte) (0xFF & (v >> 24)));
		os.write((byte) (0xFF & (v >> 16)));
		os.write((byte) (0xFF & (v >> 8)));
		os.write((byte) (0xFF & (v >> 0)));
	}

	/**
	 * 文字列を出力
	 * @param os - OutputStream
	 * @param str - 出力する文字列
	 */
	public static void writeString(OutputStream os, String str) {
		// Encodes with the platform default charset.
		writeBytesPrefixed(os, str.getBytes(), true);
	}

	/**
	 * 16bitのShort値を出力
	 * @param os - OutputStream
	 * @param v - 出力値
	 */
	public static void writeShort(OutputStream os, short v) {
		try {
			os.write((byte)(0xFF & (v >> 8)));
			os.write((byte)(0xFF & (v >> 0)));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 8bitのboolean値を出力
	 * @param os - OutputStream
	 * @param v - 出力値
	 * @throws IOException
	 */
	public static void writeBoolean(OutputStream os, boolean v) throws IOException {
		os.write((byte) (v ? 1 : 0));
	}

	/**
	 * length情報なしで、byte配列を出力
	 * @param os - OutputStream
	 * @param bytes - 出力配列
	 */
	public static void writeBytes(OutputStream os, byte[] bytes) {
		writeBytesPrefixed(os, bytes, false);
	}

	/**
	 * byte配列を出力
	 * @param os - OutputStream
	 * @param bytes - byte配列
	 * @param is_prefix - length情報の有無
	 */
	public static void writeBytesPrefixed(OutputStream os, byte[] bytes, boolean is_prefix) {
		try {
			if (is_prefix) {
				writeInt(os, bytes.length);
			}
			// An empty array writes nothing, or only its zero length when prefixed.
			if (0 < bytes.length) {
				os.write(bytes);
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * byte配列を読み込み
	 * @param is - InputStream
	 * @return byte[] - 配列
	 */
	public static byte[] readBytes(InputStream is) {
		int length = readInt(is);
		return readFully(is, length);
	}

	/**
	 * byte配列を読み込み
	 * @param is - InputStream
	 * @param readSize - 読み込むサイズ
	 * @return byte[] - 配列
	 */
	public static byte[] readFully(InputStream is, int readSize) {
		try {
			// 読み込み可能なデータより多くを読み込もうとするとEOFExceptionが出る. ex.宣言したsizeよりも少ない
			if (readSize < 0) {
				throw new EOFException("request[" + readSize + "]");
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The buffer is capped at 1024, so a huge declared size does not allocate up front.
			// Output grows only as data actually arrives. A request for 4 uses a 4-byte buffer.
			byte[] buffer = new byte[Math.min(readSize, 1024)];
			int count = 0;
			while (count < readSize) {
				// Short reads repeat until the requested size is reached. A read of 0 simply loops
				// again.
				int read = is.read(buffer, 0, Math.min(buffer.length, readSize - count));
				if (read < 0) {
					break;		// EOF
				} else {
					count += read;
				}
				if (0 < read) {
					output.write(buffer, 0, read);
				}
			}
			// The stream ended before the requested size, so the caller gets EOFException instead
			// of a partial array.
			if (count < readSize) {
				throw new EOFException("request[" + readSize + "] read[" + count + "]");
			}

			return output.toByteArray();
		}  catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 終端まで読み込み
	 * @param is - InputStream
	 * @return byte[] - 配列
	 */
	public static byte[] readAll(InputStream is) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// Reads until read returns -1. Zero-length reads are skipped.
			while ((count = is.read(buffer, 0, buffer.length)) >= 0) {
				if (0 < count) {
					output.write(buffer, 0, count);
				}
			}
			return output.toByteArray();
		}  catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * byte値を読み込み
	 * @param is - InputStream
	 * @return byte - 値
	 */
	public static byte readByte(InputStream is) {
		byte[] buffer = readFully(is, 1);
		return buffer[0];
	}

	/**
	 * short値を読み込み
	 * @param is - InputStream
	 * @return short - 値
	 */
	public static short readShort(InputStream is) {
		byte[] buffer = readFully(is, 2);
		return EncodeUtil.bytesToShort(buffer);
	}

	/**
	 * int値を読み込み
	 * @param is - InputStream
	 * @return int - 値
	 */
	public static int readInt(InputStream is) {
		byte[] buffer = readFully(is, 4);
		return EncodeUtil.bytesToInt(buffer);
	}

	/**
	 * long値を読み込み
	 * @param is - InputStream
	 * @return long - 値
	 */
	public static long readLong(InputStream is) {
		byte[] buffer = readFully(is, 8);
		return EncodeUtil.bytesToLong(buffer);
	}

	/**
	 * 1バイトのboolean値を読み込み
	 * @param is - InputStream
	 * @return boolean - 値
	 */
	public static boolean readBoolean(InputStream is) {
		byte[] buffer = readFully(is, 1);
		// Only exactly 1 means true. Any other byte is false.
		return (buffer[0]) == 1;
	}

	/**
	 * float値を読み込み
	 * @param is - InputStream
	 * @return float - 値
	 */
	public static float readFloat(InputStream is) {
		return Float.intBitsToFloat(readInt(is));
	}

	public static String readString(InputStream is) {
		return StringUtil.decodeBytes(readBytes(is));
	}

	// チェック例外を宣言なしでそのまま投げ直す
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
