package ralrarex.android.util;

/**
 * CRC-64 (ECMA-182 多項式、反転入出力、CRC-64/XZ と同じ) を求めます。
 */
public final class CRC64
{
	private static final long POLY = 0xC96C5795D7870F42L;
	private static final long[] TABLE = new long[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			long crc = i;
			for (int j = 0; j < 8; j++)
			{
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY : crc >>> 1;
			}
			TABLE[i] = crc;
		}
	}

	private CRC64()
	{
	}

	/**
	 * バイト列全体の CRC64 を返します。
	 * @param data - 入力
	 */
	public static long compute(byte[] data)
	{
		long crc = -1L;
		for (int i = 0; i < data.length; i++)
		{
			crc = TABLE[(int)(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
		}
		return ~crc;
	}
}
