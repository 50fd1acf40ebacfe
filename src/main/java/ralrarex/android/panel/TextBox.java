package ralrarex.android.panel;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 文字を入力する部品です。入力中の文字はゲームのスレッドから getText() で読めます。
 */
public class TextBox extends Component
{
	/** 入力モード: 数字(DoJa の TextBox.NUMBER) */
	private static final int NUMBER = 0;

	/** 入力中の文字 */
	private volatile String text;

	private int inputMode = -1;
	private int maxLength = -1;

	public TextBox(String text)
	{
		this.text = text == null ? "" : text;
	}

	/**
	 * 入力中の文字を返します。
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * 入力モードを設定します(0 は数字、それ以外は文字)。
	 */
	public void setInputMode(int mode)
	{
		inputMode = mode;
	}

	/**
	 * 入力できる文字数を設定します。
	 */
	public void setMaxLength(int length)
	{
		maxLength = length;
	}

	@Override
	View createView(Context context)
	{
		EditText view = new EditText(context);
		view.setText(text);
		view.setSingleLine(true);
		view.setInputType(inputMode == NUMBER ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
		if (maxLength > 0)
		{
			view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		view.setSelection(view.getText().length());
		view.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				text = s.toString();
			}
		});
		return view;
	}
}
