package ralrarex.android.util;

/**
 * 改ざん対策付きの文字列です。
 * 文字はマスクをかけた形でのみ保持し、取り出すときに戻します。
 */
public final class SecureString
{
	/** マスクの種(プロセスごとに変わる) */
	private static int seed = (int)System.nanoTime() | 1;

	/** マスクをかけた文字列、null を保持する場合は null */
	private final char[] masked;
	private final int mask;

	/**
	 * コンストラクタ
	 * @param value - 保持する文字列(null 可)
	 */
	public SecureString(String value)
	{
		synchronized (SecureString.class)
		{
			seed = seed * 1103515245 + 12345;
			mask = seed;
		}
		if (value == null)
		{
			masked = null;
		}
		else
		{
			masked = value.toCharArray();
			for (int i = 0; i < masked.length; i++)
			{
				masked[i] ^= maskAt(i);
			}
		}
	}

	private char maskAt(int i)
	{
		return (char)((mask >>> ((i & 1) * 16)) + i * 0x9E37);
	}

	/**
	 * 平文から生成します。
	 * @param value - 平文(null 可)
	 * @return SecureString
	 */
	public static SecureString fromPlain(String value)
	{
		return new SecureString(value);
	}

	/**
	 * 平文に戻します。
	 * @param value - SecureString(null 可)
	 * @return 平文、value が null なら null
	 */
	public static String toPlainString(SecureString value)
	{
		return value == null ? null : value.getValue();
	}

	/**
	 * 配列の要素をコピーします(要素は不変なので共有します)。
	 */
	public static void copy(SecureString[] src, SecureString[] dst, int count)
	{
		System.arraycopy(src, 0, dst, 0, count);
	}

	/**
	 * 平文を返します。
	 */
	public String getValue()
	{
		if (masked == null)
		{
			return null;
		}
		char[] plain = new char[masked.length];
		for (int i = 0; i < plain.length; i++)
		{
			plain[i] = (char)(masked[i] ^ maskAt(i));
		}
		return new String(plain);
	}

	/**
	 * 平文の文字数を返します(null なら 0)。
	 */
	public int length()
	{
		return masked == null ? 0 : masked.length;
	}

	/**
	 * 平文を既定の文字コードのバイト列で返します(null なら空)。
	 */
	public byte[] getBytes()
	{
		String value = getValue();
		return value == null ? new byte[0] : value.getBytes();
	}

	/**
	 * 平文が文字列と等しいかを返します。
	 */
	public boolean equalsString(String value)
	{
		String plain = getValue();
		return plain == null ? value == null : plain.equals(value);
	}

	/**
	 * 平文どうしが等しいかを返します。
	 */
	public boolean equalsSecure(SecureString other)
	{
		return other != null && equalsString(other.getValue());
	}

	/**
	 * 平文の中で文字が最初に現れる位置を返します(なければ -1)。
	 */
	public int indexOf(int ch)
	{
		String plain = getValue();
		return plain == null ? -1 : plain.indexOf(ch);
	}

	/**
	 * 平文が指定の文字列で終わるかを返します。
	 */
	public boolean endsWith(String suffix)
	{
		String plain = getValue();
		return plain != null && plain.endsWith(suffix);
	}

	@Override
	public String toString()
	{
		return getValue();
	}
}
