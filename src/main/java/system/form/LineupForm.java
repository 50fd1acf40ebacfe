/*
 * Shows a banner for the first selected lineup item: a title, the item's image, and its name
 * revealed line by line through a growing clip. Once the reveal finishes, `expanded` turns on and
 * the form registers a touch region and a "back to title" button. `process` then moves a cursor
 * across the items plus that button. Activating an item opens its URL, and activating the button
 * closes the form. `load` reads the layout and the selected items and puts the cursor on the
 * button. `handleInput` releases the layout resources and the lineup images.
 */
package system.form;

import form.MyFormBase;

import java.io.IOException;

import ralrarex.android.io.Storage;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.TextLayout;

import main.AppData;

import surface.GameView;

import system.RalrarexText;
import system.lineup.MyLineup;
import system.lineup.ui.LineupData;

public class LineupForm extends MyFormBase
{
	/**
	 * Has one row, so `selected` must stay 0 for `refreshCursor` to index it. Both entries are
	 * indices into `AppData.softKeyLabels`.
	 */
	private static final int[][] cursorCells = new int[][] {
		{ 0, 0 }
	};

	/**
	 * Reloaded from "lineup_layout.dat" on every `load` and cleared and nulled by `handleInput`.
	 */
	protected static ResourceManager layoutResources;

	/**
	 * `draw` always shows `items[0]`, so the selection must not be empty.
	 */
	private LineupData[] items;

	private TextLayout textLayout;

	/**
	 * Clip heights for each reveal step: two steps for a medium text height, three otherwise.
	 */
	private int[] lineOffsets;

	private int scrollOffset;

	public int selected;

	/**
	 * Ranges from 0 to `items.length`, where `items.length` stands for the "back to title" button.
	 */
	private int cursor;

	private int frame;

	/**
	 * Turns on once the whole name has been revealed and is never turned off in this class. Input
	 * and buttons depend on it.
	 */
	private boolean expanded;

	public LineupForm()
	{
		super(903);
	}

	public LineupForm(byte b)
	{
		this();
		selected = 0;
		cursor = 0;
	}

	private void refreshCursor()
	{
		int valueIndex = cursorCells[selected][0];
		int labelIndex = cursorCells[selected][1];
		showMessage(AppData.softKeyLabels[valueIndex], AppData.softKeyLabels[labelIndex]);
	}

	/**
	 * Only the upper 16 bits of the key choose the section. Section 0x20000 (131072) reports the
	 * cursor, and every other key reaches `super` with the low bits dropped.
	 */
	@Override	public final int getValue(int key, int defaultValue)
	{
		int winId = key & 0xFFFF0000;
		int returnValue;
		switch (winId)
		{
		case 131072:
			returnValue = cursor;
			break;
		default:
			returnValue = super.getValue(winId, defaultValue);
		}
		return returnValue;
	}

	@Override	public final void draw(Graphics graphics)
	{
		super.draw(graphics);
		int[] barSeb = layoutResources.sebs[0].getFrameData(0, 0);
		int x = (gameView.getScaledWidth() - 240) / 2;
		// Centers the bar's height plus 30 vertically, and `x` centers a 240-wide area.
		int y = (gameView.getScaledHeight() - (barSeb[5] + 30)) / 2;
		graphics.setFont(AppData.titleFont);
		graphics.drawStringAligned(RalrarexText.localize("推荐软件情报"), 120.0F, y - 32, 2);
		graphics.drawImageScaled(layoutResources.images[barSeb[1]], 0.0F, y, gameView.getScaledWidth(), barSeb[5], barSeb[2], barSeb[3], barSeb[4], barSeb[5]);
		LineupData item = items[0];
		graphics.drawImage(item.getImage(), x + 5, y + 9);
		int textX = x + 40 + 33;
		int textY = y + 12;
		// The highlight box appears only when the cursor is on an item rather than the button, and
		// only after expansion.
		boolean valid = (cursor < items.length);
		if (valid)
		{
			if (expanded)
			{
				graphics.setColor(Graphics.toOpaqueColor(255, 187, 76));
				graphics.fillRect(textX, textY + 22 - 26, 160.0F, 61.0F);
			}
		}
		// Built once, on the first draw. For example, a text height of 40 falls in the 37 to 46
		// range and gets two clip steps, while 30 or 50 gets three.
		if (textLayout == null)
		{
			String name = item.getName();
			textLayout = new TextLayout();
			textLayout.setSize(160.0F, 58.0F);
			textLayout.setAlignment(34);
			textLayout.setColor(Graphics.toOpaqueColor(255, 255, 254));
			textLayout.setLineSpacing(8);
			textLayout.setText(name);
			textLayout.resetReveal();
			int textHeight = textLayout.getTextHeight();
			if (36 < textHeight && textHeight <= 46)
			{
				lineOffsets = new int[] { 29, 58 };
			}
			else
			{
				lineOffsets = new int[] { 19, 38, 58 };
			}
		}
		// Reveal the text line by line after a short delay
		int frameAfterDelay = frame - 10;
		if (frameAfterDelay >= 0)
		{
			if (textLayout != null)
			{
				// Each step lasts 5 frames. At frame 10 the first 19 units show. At frame 25, step
				// 3 passes the last index of three steps, so `expanded` is set and the index is
				// held at 2.
				int lineIndex = frameAfterDelay / 5;
				if (!expanded && lineIndex >= lineOffsets.length)
				{
					expanded = true;
				}
				if (lineIndex >= lineOffsets.length)
				{
					lineIndex = lineOffsets.length - 1;
				}
				graphics.clipScaled(0.0F, textY - 2, gameView.getScaledWidth(), lineOffsets[lineIndex]);
				textLayout.draw(graphics, textX, textY - 2);
				graphics.restoreClip();
			}
		}
		if (expanded)
		{
			// Registers the whole 77-high banner strip as a touch target under section 0x20000.
			GameView.addGraphicButton(graphics, 2, 0, y, gameView.getScaledWidth(), 77, 131072);
		}
		int buttonX = x + 49;
		int buttonY = y + 109;
		if (expanded)
		{
			graphics.setColorRgb(67, 53, 78);
			graphics.drawFrameInset(buttonX, buttonY, 148.0F, 37.0F);
			graphics.setColorRgb(255, 179, 157);
			graphics.drawFrameInset(buttonX + 1, buttonY + 1, 146.0F, 35.0F);
			graphics.setColorRgb(255, 120, 56);
			graphics.fillRect(buttonX + 2, buttonY + 2, 144.0F, 33.0F);
			graphics.setFont(AppData.font);
			String gotoText = RalrarexText.localize("前往标题画面");
			// The button is drawn highlighted only when the cursor sits on the last position.
			int[] button = appData.drawButton(graphics, gotoText, 120, buttonY + 14, (cursor == items.length), 5, false, this, scrollOffset);
			TouchOption touchOption = TouchOption.obtainOfKind(256).setRect(50, 50, 10, 20);
			// The id combines `items.length` with section 0x20000, matching the section that
			// `getValue` and `applySetting` handle.
			GameView.addGraphicButtonWithOption(graphics, 2, button[0], button[1], button[2], button[3], items.length | 0x20000, touchOption);
		}
	}

	@Override
	public final boolean load() throws IOException
	{
		super.load();
		MyLineup lineup = MyLineup.getInstance();
		layoutResources = new ResourceManager().clearFlags();
		layoutResources.loadFromBytes(Storage.load("lineup_layout.dat"));
		items = lineup.getSelected();
		// The cursor starts on the "back to title" button rather than on an item.
		cursor = items.length;
		appData.clearTouches();
		refreshCursor();
		return true;
	}

	@Override	public final void applySetting(int key, int value)
	{
		// Section 0x20000 sets the cursor directly to `value` without a range check. Other
		// sections go to `super` with the low bits masked off.
		int section = key & 0xFFFF0000;
		switch (section)
		{
		case 131072:
			cursor = value;
			break;	default:
			super.applySetting(section, value);
			break;
		}
	}

	@Override
	public final boolean process() throws IOException, InterruptedException
	{
		super.process();
		// The frame counter drives the reveal in `draw`. The modulo keeps it non-negative.
		frame = (frame + 1) % Integer.MAX_VALUE;
		if (expanded)
		{
			// The last cursor position is the "back to title" button
			int itemCount = items.length + 1;
			// Cursor movement and activation are read only after expansion. Before that, button
			// presses reach none of these checks.
			if (canvas.consumeButton(131072))
			{
				// Adding `itemCount` before the modulo keeps the result non-negative. With two
				// items, moving back from cursor 0 gives (0 - 1 + 3) % 3 = 2, the button.
				cursor = (cursor - 1 + itemCount) % itemCount;
			}
			if (canvas.consumeButton(524288))
			{
				cursor = (cursor + 1 + itemCount) % itemCount;
			}
			if (canvas.consumeButton(1048576))
			{
				if (cursor >= items.length)
				{
					return close();
				}
				// Opening a URL leaves the form open and the cursor where it was.
				Canvas.openUri(items[cursor].getUrl());
			}
		}
		formManager.redraw();
		refreshCursor();
		return true;
	}

	@Override	public final boolean canClose()
	{
		return true;
	}

	@Override
	public final boolean update()
	{
		super.update();
		return true;
	}

	@Override
	public final boolean handleInput()
	{
		super.handleInput();
		// The null check lets the release run more than once without failing.
		if (layoutResources != null)
		{
			layoutResources.clearResources();
		}
		layoutResources = null;
		MyLineup lineup = MyLineup.getInstance();
		lineup.releaseImages();
		return true;
	}

	@Override	public String toString()
	{
		return "LineupForm:" + selected;
	}
}
