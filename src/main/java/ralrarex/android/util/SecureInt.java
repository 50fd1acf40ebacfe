package ralrarex.android.util;

public final class SecureInt extends SecureNumber
{

	/**
	 * Every slot is filled, so setValue can be called without null checks.
	 */
	public static SecureInt[] createArray(int count)
	{
		SecureInt[] result = new SecureInt[count];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = new SecureInt();
		}
		return result;
	}

	public SecureInt()
	{
	}

	public SecureInt(int value)
	{
		super(value);
	}

	/**
	 * コピーコンストラクタ
	 * @param value - コピー元
	 */
	public SecureInt(SecureInt value)
	{
		super(value.getValue());
	}

	public final int getValue()
	{
		return (int)super.getLongValue();
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public final SecureInt setValue(int value)
	{
		super.setLongValue(value);
		return this;
	}
}
