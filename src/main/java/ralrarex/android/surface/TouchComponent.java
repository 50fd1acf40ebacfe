package ralrarex.android.surface;

/**
 * タッチを受ける矩形(部品)です。SurfaceBase.addComponent がフレームごとに再利用して設定します。
 */
public class TouchComponent
{
	/** 位置が設定されていないことを表す座標 */
	private static final int NO_POSITION = Integer.MAX_VALUE;

	/** 登録した面 */
	public SurfaceBase surface;

	/** 部品の種類 */
	public int type;

	/** 部品の ID(上位 16 ビットがグループ) */
	public int id;

	/** 当たり判定の矩形 */
	public int x;
	public int y;
	public int width;
	public int height;

	/** 付加情報(なければ null) */
	public TouchOption option;

	/** このフレームで使用中か */
	public boolean inUse;

	/** 部品を描いた位置(未設定なら Integer.MAX_VALUE) */
	public int touchX;
	public int touchY;

	/** 描いたときの状態(フレーム番号) */
	public int state;

	/** 登録した時刻(ミリ秒) */
	private long registeredAt;

	public TouchComponent()
	{
		reset();
	}

	/**
	 * 種類と ID からキーを作ります。
	 */
	public static long makeKey(int type, int id)
	{
		return ((long)type << 32) | (id & 0xFFFFFFFFL);
	}

	/**
	 * すべての値を初期状態に戻します。
	 */
	public void reset()
	{
		surface = null;
		type = 0;
		id = 0;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		option = null;
		inUse = false;
		touchX = NO_POSITION;
		touchY = NO_POSITION;
		state = 0;
		registeredAt = System.currentTimeMillis();
	}

	/**
	 * 種類と ID のキーを返します。
	 * @see #makeKey(int, int)
	 */
	public final long getKey()
	{
		return makeKey(type, id);
	}

	/**
	 * タッチを配る順位を返します(大きいほど先に受けます)。付加情報の index です。
	 */
	public final int getPriority()
	{
		return option == null ? 0 : option.index;
	}

	/**
	 * 付加情報の kind に指定のビットがあるかを返します。
	 */
	public final boolean hasFlag(int flag)
	{
		return option != null && (option.kind & flag) != 0;
	}

	/**
	 * グループ(ID の上位 16 ビット)を返します。
	 */
	public final int getGroup()
	{
		return id >>> 16;
	}

	/**
	 * 登録されてからの時間(ミリ秒)を返します。
	 */
	public final long getDuration()
	{
		return System.currentTimeMillis() - registeredAt;
	}

	/**
	 * 部品を描いた位置を設定します。
	 */
	public final void setPosition(int x, int y)
	{
		touchX = x;
		touchY = y;
	}

	/**
	 * 部品を描いた位置と状態を設定します。
	 */
	public final void placeAt(int x, int y, int state)
	{
		setPosition(x, y);
		this.state = state;
	}
}
