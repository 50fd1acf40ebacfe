package ralrarex.android.util;

/**
 * splitLong and splitInt return these shared static arrays, so every call overwrites the previous
 * result. Copy the values out before calling again.
 */
public class BitUtil {
	static byte[] bytes = new byte[2];
	static short[] shorts = new short[2];
	static int[] ints = new int[2];

	private BitUtil() {
	}
	/**
	 * ビットフラグのテスト
	 * @param bits ビットフラグ
	 * @param flag チェックするビット
	 * @return 指定されたビットが立っていたらtrue
	 */
	public static boolean testFlags(int bits, int flag) {
		return (bits & flag) != 0 ? true:false;
	}

	/**
	 * longをintの配列に
	 * @param data 分解する値 
	 * @return intの配列[上位32ビット, 下位32ビット]
	 */
	public static int[] splitLong(long data) {
		// Example: 0x123456789ABCDEF0L gives [0x12345678, 0x9ABCDEF0]. The second value is
		// negative as an int.
		ints[0] = (int) ((0xffffffff00000000L & data) >> 32);	// 上位32ビット
		ints[1] = (int) ((0x00000000ffffffffL & data) );	// 下位32ビット
		return ints;
	}
	
	/**
	 * intをshortの配列に
	 * @param data 分解する値 
	 * @return shortの配列[上位16ビット, 下位16ビット]
	 */
	public static short[] splitInt(int data) {
		shorts[0] = (short) ((0xffff0000 & data) >> 16);	// 上位16ビット
		shorts[1] = (short) ((0x0000ffff & data) );	// 下位16ビット
		return shorts;
	}
	
	/**
	 * flags |= ビット
	 * @param target ビットを設定するint値
	 * @param bits 追加するビット
	 * @return 設定後のtarget値
	 */
	public static int orBits(int target, int bits) {
		return target | bits;
	}
	
	/**
	 * flags &= ~ビット
	 * @param target ビットを削除するint値
	 * @param bits 削除するビット
	 * @return 削除後のtarget値
	 */
	public static int andNotBits(int target, int bits) {
		return target & (~bits);
	}
	
	/**
	 * 2つのintを合成してlongにする
	 * @param high 上位32ビットにする値
	 * @param low 下位32ビットにする値
	 * @return high, lowをつなげた値
	 */
	public static long combineInts(int high, int low) {
		// Masking low stops sign extension, which would otherwise fill the upper 32 bits. Example:
		// combineInts(1, -1) = 0x1FFFFFFFFL.
		return ((high & 0xFFFFFFFFL) << 32) | (low & 0xFFFFFFFFL);
	}

}
