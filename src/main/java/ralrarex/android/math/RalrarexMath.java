package ralrarex.android.math;

/**
 * 整数の数値計算です。
 */
public final class RalrarexMath
{
	private RalrarexMath()
	{
	}

	/**
	 * 整数のべき乗
	 * @param base - 底
	 * @param exponent - 指数(0 以上)
	 * @return base の exponent 乗(exponent が 0 なら 1)
	 */
	public static int power(int base, int exponent)
	{
		int result = 1;
		for (int i = 0; i < exponent; i++)
		{
			result *= base;
		}
		return result;
	}

	/**
	 * 点が正方形の中にあるかを返します。
	 * @param x - 点の x
	 * @param y - 点の y
	 * @param left - 正方形の左端
	 * @param top - 正方形の上端
	 * @param size - 一辺の長さ
	 */
	public static boolean isInSquare(int x, int y, int left, int top, int size)
	{
		return left <= x && x < left + size && top <= y && y < top + size;
	}
}
