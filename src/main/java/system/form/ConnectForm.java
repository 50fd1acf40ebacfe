/*
 * Shows a modal "connecting" panel whose trailing dots grow as a tick counter advances. `drawForm`
 * creates and loads a single static instance on demand, then draws and processes it on every call.
 * `process` advances the tick and sleeps 50 ms per call until the static `connected` flag is true.
 * It then closes the form and drops the instance, so the next `drawForm` builds a fresh one. The
 * layout resources are static and are loaded only once.
 */
package system.form;

import form.FormManager;
import form.MyFormBase;

import java.io.IOException;

import ralrarex.android.io.Storage;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.TextFormat;

import main.AppData;

import system.RalrarexText;

public class ConnectForm extends MyFormBase
{
	/**
	 * Shared by all instances and loaded from "connect.dat" only while it is still null.
	 */
	protected static ResourceManager resources;

	private static ConnectForm instance;

	public static int tick;

	/**
	 * In this class only `load` assigns it, always to false. `process` closes the form on the
	 * first call after it becomes true.
	 */
	public static boolean connected;

	public ConnectForm()
	{
		super(902);
	}

	public static void drawForm(Graphics graphics)
	{
		try
		{
			if (instance == null)
			{
				// Created on the first draw after each close. load() resets tick and connected.
				instance = new ConnectForm();
				instance.load();
			}
			instance.draw(graphics);
			instance.process();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final void draw(Graphics graphics)
	{
		super.draw(graphics);
		// Centers a 240 by 240 area on screen and drops it 13 units.
		graphics.setTranslation((gameView.getScaledWidth() - 240) / 2, (gameView.getScaledHeight() - 240) / 2 + 13);
		try
		{
			int[] buttonTopLeft = drawPanelSimple(graphics, 212, 102, "", 5, 6, 7, 4);
			graphics.setColor(Graphics.toOpaqueColor(30, 30, 30));
			// The text is centered between elements 9 and 7 of the returned array horizontally and
			// between 6 and 8 vertically, then moved left 19 and up 6.
			int x = buttonTopLeft[9] + (buttonTopLeft[7] - buttonTopLeft[9]) / 2 - 19;
			int y = buttonTopLeft[6] + (buttonTopLeft[8] - buttonTopLeft[6]) / 2 - 6;
			String connectingText = RalrarexText.localize("通信中");
			graphics.drawTextAligned(TextFormat.parse(",-20"), connectingText, x, y, 1);
			int dotX = x + graphics.getDefaultFont().measureFormattedWidth(TextFormat.parse(",-20"), connectingText);
			// Animated "..." after the text, one more dot every 4 ticks
			int dotCount = (tick / 4) % 4;
			String dots = "";
			for (int i = 0; i < dotCount; i++)
			{
				dots += ".";
			}
			graphics.drawString(dots, dotX, y);
		}
		finally
		{
			// Placed in `finally` so the translation is reset even when drawing throws.
			graphics.setTranslation(0, 0);
		}
	}

	@Override
	public final boolean load() throws IOException
	{
		super.load();
		appData = AppData.getInstance();
		canvas = Canvas.getInstance();
		formManager = FormManager.getInstance();
		boolean loaded = true;
		if (resources == null)
		{
			resources = new ResourceManager().clearFlags();
			resources.loadFromBytes(Storage.load("connect.dat"));
		}
		tick = 0;
		connected = false;
		showMessage("", "");
		return loaded;
	}

	@Override
	public final boolean process() throws IOException, InterruptedException
	{
		super.process();
		// The modulo keeps the counter from going negative on overflow.
		tick = (tick + 1) % Integer.MAX_VALUE;
		boolean processed;
		if (connected)
		{
			processed = close();
			// Clearing the instance makes the next `drawForm` build and load a new form.
			instance = null;
		}
		else
		{
			try
			{
				Thread.yield();
				// Throttles the waiting loop to about one step per 50 ms.
				Thread.sleep(50L);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag before rethrowing, so callers still see the
				// interrupt.
				Thread.currentThread().interrupt();
				throw e;
			}
			processed = true;
		}
		return processed;
	}

	@Override
	public final boolean update()
	{
		boolean updated = super.update();
		return updated;
	}

	@Override
	public final boolean handleInput()
	{
		boolean handled = super.handleInput();
		return handled;
	}

	@Override	public String toString()
	{
		return "ConnectForm";
	}
}
