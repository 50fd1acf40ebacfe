package ralrarex.android.panel;

import android.content.Context;
import android.view.View;

/**
 * パネルに置く部品の基底クラスです。
 * 部品の内容はゲームのスレッドで設定し、画面の部品(View)はパネルを出すときに UI スレッドで作ります。
 */
public abstract class Component
{
	/** 置かれたパネル */
	FepPanel panel;

	/**
	 * 画面の部品を作ります(UI スレッドで呼ばれます)。
	 */
	abstract View createView(Context context);

	/**
	 * 配置の指定です。部品は画面の部品が縦に並べるので、何もしません。
	 */
	public static void layoutX()
	{
	}

	/**
	 * 配置の指定です。部品は画面の部品が縦に並べるので、何もしません。
	 */
	public static void layoutY()
	{
	}

	/**
	 * 配置の指定です。部品は画面の部品が縦に並べるので、何もしません。
	 */
	public static void layoutHeight()
	{
	}
}
