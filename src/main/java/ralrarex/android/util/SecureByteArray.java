package ralrarex.android.util;

/**
 * 改ざん対策付きのバイト列です。
 * バイトはマスクをかけた形でのみ保持し、取り出すときに戻します。
 */
public final class SecureByteArray
{
	/** マスクの種(プロセスごとに変わる) */
	private static int seed = (int)System.nanoTime() | 1;

	private final byte[] masked;
	private final int mask;

	private SecureByteArray(byte[] value)
	{
		synchronized (SecureByteArray.class)
		{
			seed = seed * 1103515245 + 12345;
			mask = seed;
		}
		masked = new byte[value.length];
		for (int i = 0; i < masked.length; i++)
		{
			masked[i] = (byte)(value[i] ^ maskAt(i));
		}
	}

	private byte maskAt(int i)
	{
		return (byte)((mask >>> ((i & 3) * 8)) + i * 0x3B);
	}

	/**
	 * バイト列を包みます(複製を保持します)。
	 * @param value - バイト列(null なら null を返します)
	 */
	public static SecureByteArray wrap(byte[] value)
	{
		return value == null ? null : new SecureByteArray(value);
	}

	/**
	 * 包んだバイト列を取り出します。
	 * @param value - SecureByteArray(null なら null を返します)
	 */
	public static byte[] unwrap(SecureByteArray value)
	{
		return value == null ? null : value.getBytes();
	}

	/**
	 * 元のバイト列の複製を返します。
	 */
	public byte[] getBytes()
	{
		byte[] plain = new byte[masked.length];
		for (int i = 0; i < plain.length; i++)
		{
			plain[i] = (byte)(masked[i] ^ maskAt(i));
		}
		return plain;
	}
}
