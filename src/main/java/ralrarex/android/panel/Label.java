package ralrarex.android.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * 文字を表示する部品です。
 */
public class Label extends Component
{
	private final String text;

	public Label(String text)
	{
		this.text = text;
	}

	@Override
	View createView(Context context)
	{
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		return view;
	}
}
