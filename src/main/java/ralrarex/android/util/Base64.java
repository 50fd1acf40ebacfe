package ralrarex.android.util;

/**
 * Base64 (標準の文字表、パディングあり、改行なし) の変換を行います。
 */
public final class Base64
{
	private Base64()
	{
	}

	/**
	 * バイト列を Base64 の文字(ASCII)のバイト列に変換します。
	 */
	public static byte[] encode(byte[] data)
	{
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * バイト列を Base64 の文字列に変換します。
	 */
	public static String encodeToString(byte[] data)
	{
		return new String(encode(data));
	}

	/**
	 * Base64 の文字列をバイト列に戻します。
	 * @throws IllegalArgumentException 不正な文字列
	 */
	public static byte[] decode(String text)
	{
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
