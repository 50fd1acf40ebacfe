/*
 * Shows a modal text entry panel with a message label, a text box and OK and cancel buttons, then
 * returns the entered text. show blocks, pumping pending events until placeComponent sets done. OK
 * validates the text and either stores it in result or opens a message dialog; cancel stores null.
 * The chosen constructor sets the input type, which decides whether spaces are trimmed and whether
 * a changed result keeps a trailing \b marker.
 */
package system.panel;

import ext.util.Lib;

import ralrarex.android.panel.Button;
import ralrarex.android.panel.Component;
import ralrarex.android.panel.FepPanel;
import ralrarex.android.panel.Label;
import ralrarex.android.panel.TextBox;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;

public class InputPanel extends FepPanel
{
	public String result;
	public String original;

	private Label label3;
	private TextBox textBox3;

	private Button okButton3;
	private Button cancelButton2;

	/**
	 * Characters rejected in input; they are also listed, space-separated, in the error dialog.
	 */
	char[] forbiddenChars = {'/', '|', '<', '>'};
	String fieldName = "名字";
	private Canvas canvas;
	private boolean done;

	boolean keepMarker = true;
	boolean trimSpaces = false;

	public InputPanel()
	{

	}

	public InputPanel(String message, String initialValue, int maxChars, String fieldName)
	{
		init(
				message
				, initialValue
				, maxChars
				, 0
				, fieldName
		);
	}

	public InputPanel(String message, String initialValue, int maxChars)
	{
		init(
				message
				, initialValue
				, maxChars
				, 0
				, null
		);
	}

	public InputPanel(String message, String initialValue)
	{
		// The two-argument form uses input type 2 with a limit of 12 display-width units, so it
		// keeps the marker and leaves spaces untrimmed.
		init(
				message
				, initialValue
				, 12
				, 2
				, null
		);
	}

	private void init(String message, String initialValue, int maxChars, int inputType, String title)
	{
		initialValue_ = initialValue;
		maxLength_ = maxChars;
		inputType_ = inputType;
		if (title != null) fieldName = title;
		// Any input type other than 2 strips the marker from results and trims spaces.
		if (inputType != 2) {
			keepMarker = false;
			trimSpaces = true;
		}

		label3 = new Label(message);
		textBox3 = new TextBox(initialValue);
		textBox3.setInputMode(inputType);
		textBox3.setMaxLength(maxChars);
		okButton3 = new Button("决定");
		cancelButton2 = new Button("返回");
		// Captured after the text box is built, so an unchanged submission can be detected.
		original = textBox3.getText();

		Label.layoutX();
		Label.layoutY();
		Label.layoutHeight();
		TextBox.layoutX();
		TextBox.layoutHeight();
		Button.layoutX();
		TextBox.layoutY();
		Button.layoutY();
		TextBox.layoutY();
		Button.layoutY();

		addComponent(label3);
		addComponent(textBox3);
		addComponent(okButton3);
		addComponent(cancelButton2);
	}

	public final String show(Canvas canvas)
	{
		// ボタンが離れるまで待つ
		while ((canvas.getButtonState() & 0x100000) != 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		this.canvas = canvas;

		Display.reset();
		done = false;
		// Blocks the calling thread until OK succeeds or another component is acted on.
		while (!done) {
			super.flushPending();
			IApplication.sleep(1);
		}

		return result;
	}

	@Override
	public final void placeComponent(Component c, int action)
	{
		if (action == 1) {
			if (c == okButton3) {

				String tx;

				tx = textBox3.getText()
						.replace('\n', ' ');

				if (trimSpaces) tx = tx.trim();

				// Later checks overwrite earlier codes. Empty text gives 3, forbidden characters
				// give 2 even when the text is also too long, and length alone gives 1.
				int errorOccured = 0;
				if (Lib.countDisplayWidth(tx) > maxLength_) errorOccured = 1; // 文字数以内
				for (int i = 0; i < forbiddenChars.length; i++) { // 禁句チェック
					if (tx.indexOf(forbiddenChars[i]) != -1) {
						errorOccured = 2;
						break;
					}
				}
				if (tx.length() == 0) { // 入力チェック
					errorOccured = 3;
				}

				if (errorOccured == 0) {
					result = tx;
					// Unchanged text returns initialValue_ as given. Changed text gets \b
					// appended, so "Jiro" becomes "Jiro\b" for input type 2.
					if (result.equals(original)) result = initialValue_;
					else result += "\b";
					if (!keepMarker && result.endsWith("\b"))
						result = result.substring(0, result.length() - 1);
					Display.dismiss();
					done = true;
				} else if (errorOccured == 1) {
					String message;
					int len = maxLength_;
					// For input type 2 in Japanese, the limit shown is halved, so 12 becomes 6;
					// other input types show maxLength_ unchanged.
					if (Language.isJapanese()) len /= 2;
					message = "全角<0>文字以内";
					if (inputType_ != 2) {
						message = "<0>文字以内";
						len = maxLength_;
					}
					Dialog d = new Dialog(1, "信息");
					d.setText(StringUtil.replaceTagsWithLanguage(
							Language.translate(message)
							, String.valueOf(len)));
					d.show();
				} else if (errorOccured == 2) {
					Dialog d = new Dialog(1, "信息");
					String f = "";
					for (int i = 0; i < forbiddenChars.length; i++) {
						if (f.length() > 0) f += " ";
						f += forbiddenChars[i];
					}
					d.setText(StringUtil.replaceTagsWithLanguage(
							Language.translate("系统问题 <0> 无法使用"), f));
					d.show();
				} else if (errorOccured == 3) {
					Dialog d = new Dialog(1, "信息");
					d.setText(StringUtil.replaceTagsWithLanguage(
							Language.translate("请输入<0>"), fieldName));
					d.show();
				}
			} else {
				// Any other component with action 1, such as the cancel button, returns null.
				result = null;
				Display.dismiss();
				done = true;
			}
		}
	}

	public String initialValue_;
	private int maxLength_;
	int inputType_ = 2;

	public final void setFieldName(String name)
	{
		fieldName = name;
	}
}
