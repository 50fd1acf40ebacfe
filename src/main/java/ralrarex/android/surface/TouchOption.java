/*
 * Pooled, reusable touch option records. obtain hands out the first pooled instance not in use,
 * cleared by reset, or creates and appends a new one, and marks it in use. The pool is static and
 * only grows; SurfaceManagerBase.renderAll marks every entry free again each frame. The obtain
 * variants and chained setters fill fields on the returned instance.
 */
package ralrarex.android.surface;

import ralrarex.android.util.FastVector;

public class TouchOption
{
	/** Option kind. */
	public int kind;

	public static FastVector<TouchOption> pool = new FastVector<TouchOption>();

	public int mode;
	public int index;
	public int[] params;
	public int[] items;
	public int[] rect;
	public int count;
	public int[] ids;
	protected boolean inUse;

	public TouchOption()
	{
		reset();
	}

	/**
	 * Linear scan, so with n options in use a call checks up to n entries before reusing or
	 * creating one.
	 */
	public static TouchOption obtain()
	{
		TouchOption poolOption = null;
		for (int i = 0; i < pool.size(); ++i)
		{
			if (!pool.get(i).inUse)
			{
				poolOption = pool.get(i);
				poolOption.reset();
				break;
			}
		}

		if (poolOption == null)
		{
			poolOption = new TouchOption();
			pool.append(poolOption);
		}
		poolOption.inUse = true;
		return poolOption;
	}

	public static TouchOption obtainOfKind(int p_kind)
	{
		TouchOption theResult = TouchOption.obtain();
		theResult.kind = p_kind;
		return theResult;
	}

	public static TouchOption obtainWithParams(int p_param1, int p_param2, int p_param3)
	{
		TouchOption theResult = TouchOption.obtain();
		// params always has six entries: the three arguments followed by fixed values.
		theResult.params = new int[] { p_param1, p_param2, p_param3, 0, 6, 0 };
		theResult.kind = 0;
		return theResult;
	}

	public static TouchOption obtainWithList(int[] p_items)
	{
		TouchOption theResult = TouchOption.obtain();
		theResult.items = p_items;
		return theResult;
	}

	public static TouchOption obtainSingle()
	{
		TouchOption theResult = TouchOption.obtain();
		theResult.mode = 1;
		theResult.index = 1;
		theResult.kind = 0;
		return theResult;
	}

	private void reset()
	{
		kind = 0;
		mode = 0;
		index = 0;
		params = null;
		items = null;
		rect = null;
		count = 0;
		ids = null;
		inUse = false;
	}

	/**
	 * Each call allocates a new array, and every setter returns this for chaining.
	 */
	public final TouchOption setRect(int x, int y, int w, int h)
	{
		rect = new int[]{x, y, w, h};
		return this;
	}

	public final TouchOption setKind(int kind)
	{
		this.kind = kind;
		return this;
	}

	public final TouchOption setList(int[] items)
	{
		this.items = items;
		return this;
	}

	public final TouchOption setIds(int id)
	{
		this.ids = new int[] { id };
		return this;
	}
}
