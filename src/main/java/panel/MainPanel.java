/*
 * Collects one line of text through a panel with a label, a text box and two buttons, and returns
 * it to a caller that blocks in waitForResult. That method pumps panel work frame by frame until
 * placeComponent, reacting to a button, sets finished. At that point result holds one of three
 * values: the changed text with a trailing '\b', the unchanged defaultValue, or null on cancel.
 */
package panel;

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

public class MainPanel extends FepPanel
{
	
	
	private Canvas canvas;
	public String result,defaultValue;
	private boolean finished;
	char[] forbiddenChars={'/','|','<','>'};
	String fieldLabel="名字";
	boolean stripMarker=true;
	int maxLength;
	public MainPanel()
	{
	}

	Label label2;
	TextBox textBox2;
	Button okButton2;
	Button backButton;
	public String initialText;
	public MainPanel(String label,String defaultValue,int maxLength)
	{
		this.defaultValue = defaultValue;
		this.maxLength = maxLength;
		label2=new Label(label);
		textBox2=new TextBox(defaultValue);
		okButton2=new Button("决定");
		backButton=new Button("返回");
		
		// placeComponent compares the entered text against this starting text to tell whether
		// anything was changed.
		initialText = textBox2.getText();
		// layout metrics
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
		addComponent(label2);
		addComponent(textBox2);
		addComponent(okButton2);
		addComponent(backButton);

	}

	@Override
	public final void placeComponent(Component component,int event)
	{
		if(event==1)
		{
			if (component == okButton2)
			{
				// Later checks override earlier ones: a too-long text that also contains '/'
				// reports 2, and an empty text reports 3.
				String result = textBox2.getText().replace('\n', ' ');
				int statusCode = 0;
				if (Lib.countDisplayWidth(result) > maxLength)
				{
					statusCode = 1;
				}
				for (int i = 0; i < forbiddenChars.length; i++)
				{
					if (result.indexOf(forbiddenChars[i]) != -1)
					{
						statusCode = 2;
						break;
					}
				}
				if (result.length() == 0)
				{
					statusCode = 3;
				}
				if (statusCode == 0)
				{
					this.result = result;
					// Unchanged text yields defaultValue itself with no marker; a changed "Ann"
					// becomes "Ann\b", unless stripMarker is false.
					if (this.result.equals(initialText))
					{
						this.result = defaultValue;
					} else
					{
						this.result += '\b';
					}
					if (stripMarker == false && this.result.endsWith("\b"))
					{
						this.result = this.result.substring(0, this.result.length() - 1);
					}
					Display.dismiss();
					finished = true;
				} else if (statusCode == 1)
				{
					// The limit put into the message is halved under Japanese, so a maxLength of
					// 16 is reported as 8.
					int charCount = maxLength;
					String messageText;
					if (Language.isJapanese() == true)
					{
						charCount /= 2;
					}
					Dialog dialog = new Dialog(1, "信息");
					messageText = Language.translate("全角<0>文字以内");
					messageText = StringUtil.replaceTagsWithLanguage(messageText, String.valueOf(charCount));
					dialog.setText(messageText);
					dialog.show();
				} else if (statusCode == 2)
				{
					Dialog dialog = new Dialog(1, "信息");
					String text;
					String charList = "";
					// Builds the space-separated list shown in the message, "/ | < >" for the
					// default characters.
					for (int j = 0; j < forbiddenChars.length; j++)
					{
						if (charList.length() > 0)
						{
							charList += ' ';
						}
						charList += forbiddenChars[j];
					}
					text = Language.translate("系统问题 <0> 无法使用");
					text = StringUtil.replaceTagsWithLanguage(text, charList);
					dialog.setText(text);
					dialog.show();
				} else if (statusCode == 3)
				{
					Dialog dialog = new Dialog(1, "信息");
					String text;
					text = Language.translate("请输入<0>");
					text = StringUtil.replaceTagsWithLanguage(text, fieldLabel);
					dialog.setText(text);
					dialog.show();
				}
			} else
			{
				// Any other button cancels with a null result.
				result = null;
				//取消系统框
				Display.dismiss();

				finished = true;
			}
		}
	}

	/**
	 * Sleeps in 100 ms steps while bit 0x100000 of the button state is set, and ignores an
	 * interrupt during the sleep. It then clears finished and loops flushPending and one-frame
	 * waits until placeComponent sets it again.
	 */
	public final String waitForResult(Canvas c)
	{
		// wait while the button is still held
		while ((c.getButtonState() & 0x100000) != 0)
		{
			try
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException ex)
			{
			}
		}

		this.canvas=c;

		Display.reset();
		finished = false;
		// Wait for selection
		while (!finished)
		{
			super.flushPending();
			IApplication.waitFrames(1);
		}
		return	result;
	}

}
