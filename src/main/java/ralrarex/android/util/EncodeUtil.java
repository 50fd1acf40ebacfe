/*
 * Converts between primitives and big-endian byte arrays, with the first byte holding the
 * highest-order bits: longToBytes(1) ends in 0x01, and bytesToInt reads the first four bytes, as
 * Compress does for its header.
 */
package ralrarex.android.util;

public class EncodeUtil {
	private EncodeUtil() {
	}
	/**
	 * longをバイト配列に変換
	 * @return バイト配列
	 */
	public static byte[] longToBytes(long data) {
		int size = java.lang.Long.SIZE / java.lang.Byte.SIZE;
		byte[] result = new byte[size];
		for (int i = 0; i < size; i++) {
			result[i] = (byte) (data >> 8 * (size - i - 1) & 0xffL);
		}
		return result;
	}

	public static long bytesToLong(byte[] data) {
		long result = 0;
		int size = java.lang.Long.SIZE / java.lang.Byte.SIZE;
		for (int i = 0; i < size; i++) {
			result += (long) (data[i] & 0xff) << (size - i - 1) * 8;
		}
		return result;
	}

	public static byte[] sentinelBytes() {
		byte[] ret = new byte[2];
		ret[0] = (byte)0xFF;
		ret[1] = (byte)0xFF;
		return ret;
	}

	public static short bytesToShort(byte[] data) {
		// data[0] is sign-extended, but the short cast discards those upper bits.
		return (short) ((data[0] << 8) | data[1] & 0xFF);
	}
	public static int bytesToInt(byte[] data) {
		int ret = (data[0] & 0xff) << 24;
		ret |= (data[1] & 0xff) << 16;
		ret |= (data[2] & 0xff) << 8;
		ret |= data[3] & 0xff;
		return ret;
	}
}
