package ralrarex.android.panel;

import android.content.Context;
import android.view.View;

/**
 * 押すとパネルの placeComponent(このボタン, FepPanel.EVENT_PRESSED) を呼ばせるボタンです。
 */
public class Button extends Component
{
	private final String text;

	public Button(String text)
	{
		this.text = text;
	}

	@Override
	View createView(Context context)
	{
		android.widget.Button view = new android.widget.Button(context);
		view.setText(text);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (panel != null)
				{
					panel.postEvent(Button.this, FepPanel.EVENT_PRESSED);
				}
			}
		});
		return view;
	}
}
