package ralrarex.android.util;

/**
 * 改ざん対策付きの数値の基底クラスです。
 * 値はマスクをかけた形と検査値の二つで保持し、読み出すたびに照合します。
 * 照合が合わなかった時刻を getCheatTime() で返します。
 */
public abstract class SecureNumber
{
	/** 照合の不一致を最初に検出した時刻(ミリ秒)、未検出なら 0 */
	private static long cheatTime;

	/** マスクの種(プロセスごとに変わる) */
	private static long seed = System.nanoTime() ^ 0x5DEECE66DL;

	private long mask;
	private long masked;
	private long check;

	public SecureNumber()
	{
		this(0L);
	}

	public SecureNumber(long value)
	{
		setLongValue(value);
	}

	/**
	 * 不正な書き換えを検出した時刻を返します。
	 * @return 検出時刻(ミリ秒)、未検出なら 0
	 */
	public static long getCheatTime()
	{
		return cheatTime;
	}

	protected synchronized long getLongValue()
	{
		long value = masked ^ mask;
		if (check != Long.rotateLeft(~value, 17) + mask)
		{
			// 照合の不一致: 書き換えられている
			if (cheatTime == 0)
			{
				cheatTime = System.currentTimeMillis();
			}
		}
		return value;
	}

	protected synchronized void setLongValue(long value)
	{
		seed = seed * 6364136223846793005L + 1442695040888963407L;
		mask = seed;
		masked = value ^ mask;
		check = Long.rotateLeft(~value, 17) + mask;
	}
}
