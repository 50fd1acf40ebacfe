package ralrarex.android.m3d4.util3d;

/**
 * 角度を度で扱う三角関数などの数値計算です。
 */
public final class FastMath
{
	private FastMath()
	{
	}

	/**
	 * 正弦
	 * @param degrees - 角度(度)
	 */
	public static float sinDegrees(float degrees)
	{
		return (float)Math.sin(Math.toRadians(degrees));
	}

	/**
	 * 余弦
	 * @param degrees - 角度(度)
	 */
	public static float cosDegrees(float degrees)
	{
		return (float)Math.cos(Math.toRadians(degrees));
	}

	/**
	 * 点 (x, y) の方向の角度
	 * @return 角度(度、-180～180)
	 */
	public static float atan2Degrees(float x, float y)
	{
		return (float)Math.toDegrees(Math.atan2(y, x));
	}

	/**
	 * 平方根
	 */
	public static float sqrt(float value)
	{
		return (float)Math.sqrt(value);
	}

	/**
	 * 絶対値
	 */
	public static int abs(int value)
	{
		return value < 0 ? -value : value;
	}
}
