package ralrarex.android.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Vector;

import ralrarex.android.ui.IApplication;

/**
 * 文字入力用のパネルです。部品を縦に並べ、ゲームの画面の上に重ねて表示します。
 * <p>
 * 部品の操作(ボタンを押すなど)は UI スレッドで受けて溜めておき、ゲームのスレッドが
 * flushPending() を呼んだときに placeComponent() に渡します。
 * 表示と消去は Display.reset() / Display.dismiss() で行い、対象は最後に作られたパネルです。
 */
public abstract class FepPanel
{
	/** placeComponent のイベント: ボタンが押された */
	static final int EVENT_PRESSED = 1;

	/** 置かれた部品 */
	private final Vector<Component> components = new Vector<Component>();

	/** まだ渡していないイベント { Component, Integer } */
	private final Vector<Object[]> pendingEvents = new Vector<Object[]>();

	/**
	 * パネルの表示を行います。
	 */
	public static final class Display
	{
		/** 表示の対象(最後に作られたパネル) */
		private static FepPanel current;

		/** 表示中の画面の部品 */
		private static View shown;

		private Display()
		{
		}

		/**
		 * 対象のパネルを未処理のイベントを捨てて表示し直します。
		 */
		public static void reset()
		{
			final FepPanel panel = current;
			if (panel == null)
			{
				return;
			}
			panel.pendingEvents.clear();
			final IApplication app = IApplication.getInstance();
			app.uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeShown();
					shown = panel.createView(app);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					app.addContentView(shown, params);
					View focus = findEditText(shown);
					if (focus != null)
					{
						focus.requestFocus();
						InputMethodManager imm = (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null)
						{
							imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				}
			});
		}

		/**
		 * 表示中のパネルを消します。
		 */
		public static void dismiss()
		{
			IApplication.getInstance().uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeShown();
				}
			});
		}

		// UI スレッドで呼ぶ
		private static void removeShown()
		{
			if (shown == null)
			{
				return;
			}
			InputMethodManager imm = (InputMethodManager)IApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				imm.hideSoftInputFromWindow(shown.getWindowToken(), 0);
			}
			ViewGroup parent = (ViewGroup)shown.getParent();
			if (parent != null)
			{
				parent.removeView(shown);
			}
			shown = null;
		}

		private static View findEditText(View view)
		{
			if (view instanceof EditText)
			{
				return view;
			}
			if (view instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup)view;
				for (int i = 0; i < group.getChildCount(); i++)
				{
					View found = findEditText(group.getChildAt(i));
					if (found != null)
					{
						return found;
					}
				}
			}
			return null;
		}
	}

	public FepPanel()
	{
		Display.current = this;
	}

	/**
	 * 部品を置きます(置いた順に上から並びます)。
	 */
	public final void addComponent(Component component)
	{
		component.panel = this;
		components.add(component);
	}

	/**
	 * 部品のイベントを受け取ります(ゲームのスレッドで flushPending() から呼ばれます)。
	 * @param component - 部品
	 * @param event - イベント(EVENT_PRESSED = ボタンが押された)
	 */
	public abstract void placeComponent(Component component, int event);

	/**
	 * 溜まっているイベントを placeComponent() に渡します。
	 */
	protected final void flushPending()
	{
		while (!pendingEvents.isEmpty())
		{
			Object[] entry = pendingEvents.remove(0);
			placeComponent((Component)entry[0], ((Integer)entry[1]).intValue());
		}
	}

	/**
	 * イベントを溜めます(UI スレッドから呼ばれます)。
	 */
	final void postEvent(Component component, int event)
	{
		pendingEvents.add(new Object[] { component, Integer.valueOf(event) });
	}

	// UI スレッドで呼ぶ: 部品を縦に並べ、続くボタンは横一列にまとめる
	private View createView(Context context)
	{
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.argb(224, 0, 0, 0));
		box.setPadding(16, 16, 16, 16);
		LinearLayout buttonRow = null;
		for (int i = 0; i < components.size(); i++)
		{
			Component component = components.get(i);
			View view = component.createView(context);
			if (component instanceof Button)
			{
				if (buttonRow == null)
				{
					buttonRow = new LinearLayout(context);
					buttonRow.setOrientation(LinearLayout.HORIZONTAL);
					buttonRow.setGravity(Gravity.CENTER);
					box.addView(buttonRow);
				}
				buttonRow.addView(view);
			}
			else
			{
				buttonRow = null;
				box.addView(view);
			}
		}
		return box;
	}
}
