package ralrarex.android.util;

/**
 * セーブデータ、メール、フレンドデータと通信で使う可逆の暗号です。
 * 鍵とデータ長から作る乱数列との XOR に、直前の暗号バイトを連鎖させます。
 * どちらもバイト列をその場で書き換え、長さは変わりません。
 * 鍵は空でもかまいません(固定の初期値だけで乱数列を作ります)。
 */
public final class Encrypter
{
	private static final long INITIAL = 0x2545F4914F6CDD1DL;

	private Encrypter()
	{
	}

	/**
	 * その場で暗号化します。
	 * @param data - 平文(暗号文で上書きされます)
	 * @param key - 鍵
	 */
	public static void encrypt(byte[] data, byte[] key)
	{
		long state = initState(key, data.length);
		int prev = 0;
		for (int i = 0; i < data.length; i++)
		{
			state = nextState(state);
			int c = (data[i] ^ streamByte(state) ^ prev) & 0xFF;
			data[i] = (byte)c;
			prev = c;
		}
	}

	/**
	 * その場で復号します。encrypt の逆です。
	 * @param data - 暗号文(平文で上書きされます)
	 * @param key - 暗号化に使った鍵
	 */
	public static void decrypt(byte[] data, byte[] key)
	{
		long state = initState(key, data.length);
		int prev = 0;
		for (int i = 0; i < data.length; i++)
		{
			state = nextState(state);
			int c = data[i] & 0xFF;
			data[i] = (byte)(c ^ streamByte(state) ^ prev);
			prev = c;
		}
	}

	private static long initState(byte[] key, int length)
	{
		long state = INITIAL;
		for (int i = 0; i < key.length; i++)
		{
			state = (state ^ (key[i] & 0xFF)) * 0x100000001B3L;
		}
		state ^= length * 0x9E3779B97F4A7C15L;
		return state == 0 ? INITIAL : state;
	}

	// xorshift64
	private static long nextState(long state)
	{
		state ^= state << 13;
		state ^= state >>> 7;
		state ^= state << 17;
		return state;
	}

	private static int streamByte(long state)
	{
		return (int)((state * 0x2545F4914F6CDD1DL) >>> 56);
	}
}
