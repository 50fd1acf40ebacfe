package ralrarex.android.surface;

/**
 * 部品に届くタッチのイベントです。SurfaceBase がプールして再利用します。
 * <p>
 * 種類: 0 押下、1 離脱、2 進入、3 終了、4 移動、5 クリック、6 解放、7 ドラッグ、8 ステップ、9 グリッド、
 * 10 消失、11/12 ピンチ、13 押し続け
 */
public class TouchEvent
{
	/** イベントの種類 */
	public int type;

	/** 対象の部品 */
	public TouchComponent component;

	/** 種類ごとの値(ドラッグ量、グリッド位置など) */
	public int valueX;
	public int valueY;

	/** カーソルの位置 */
	public int x;
	public int y;

	/** ピンチの距離の変化 */
	public int distance;

	/** ピンチの開始点と終了点 [指][x, y] */
	public int[][] startPoints;
	public int[][] endPoints;

	public TouchEvent()
	{
		reset();
	}

	/**
	 * 値を初期状態に戻します(点の配列は再利用のため残します)。
	 */
	public void reset()
	{
		type = -1;
		component = null;
		valueX = 0;
		valueY = 0;
		x = 0;
		y = 0;
		distance = 0;
	}

	/**
	 * 指が部品の上に残っているイベントかを返します(離脱 1、終了 3、クリック 5、解放 6、消失 10 以外)。
	 */
	public final boolean isHolding()
	{
		return type != 1 && type != 3 && type != 5 && type != 6 && type != 10;
	}
}
