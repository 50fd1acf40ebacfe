package ralrarex.android.m3d4.util3d;

/**
 * 浮動小数の三次元ベクトルです。
 */
public class Vector3D
{
	private float x;
	private float y;
	private float z;

	public Vector3D()
	{
	}

	public final void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final float getX()
	{
		return x;
	}

	public final float getY()
	{
		return y;
	}

	public final float getZ()
	{
		return z;
	}

	public final void resetX()
	{
		x = 0.0f;
	}

	public final void resetZ()
	{
		z = 0.0f;
	}

	/**
	 * ベクトルを加えます。
	 */
	public final void add(Vector3D v)
	{
		addComponents(v.x, v.y, v.z);
	}

	/**
	 * 各成分を加えます。
	 */
	public final void addComponents(float dx, float dy, float dz)
	{
		x += dx;
		y += dy;
		z += dz;
	}
}
