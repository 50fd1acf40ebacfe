package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;

import host.Host;

import java.io.File;
import java.io.IOException;

import main.AppData;

import org.junit.runner.JUnitCore;

import ralrarex.android.form.FormBase;
import ralrarex.android.ui.Graphics;

import surface.GameView;
import surface.SurfaceManager;

/** Steps of the office tests: the game's thread, the menu's slots and rows, taps on the view. */
class Office
{
	/**
	 * Runs the test class again in a JVM of its own, which starts the program from the files that
	 * the stopped host kept, with the given system properties (-Dname=value); it is to pass.
	 */
	static void nextProcess(Class<?> test, String... properties) throws IOException, InterruptedException
	{
		java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false"));
		command.addAll(java.util.Arrays.asList(properties));
		command.add(JUnitCore.class.getName());
		command.add(test.getName());
		assertEquals("the next process continued the game", 0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	/** Starts the program on the kept files and continues the saved game from the title's first row. */
	static Host continueSaved() throws IOException
	{
		Host host = Host.start(false);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		FormManager forms = FormManager.getInstance();
		for (int i = 0; i < 30 && !(forms.formAt(0) instanceof GameForm); i++)
		{
			host.tap(160, 282);
			host.run(0.5);
		}
		assertTrue("continued", forms.formAt(0) instanceof GameForm);
		return host;
	}

	/** Runs the action on the game's thread between two frames. */
	static void onGameThread(Host host, Runnable action)
	{
		AppData appData = AppData.getInstance();
		boolean[] done = { false };
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			action.run();
			done[0] = true;
		};
		for (int i = 0; i < 50 && !done[0]; i++)
			host.run(0.1);
		assertTrue("ran", done[0]);
	}

	/** The text the top form draws in a frame. */
	static String drawnText(Host host)
	{
		StringBuilder drawn = new StringBuilder();
		onGameThread(host, () -> host.topForm().draw(new Graphics(new android.graphics.Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				drawn.append(text);
			}
		})));
		return drawn.toString();
	}

	static boolean waitForTop(Host host, int subType)
	{
		for (int i = 0; i < 50; i++) {
			FormBase top = host.topForm();
			if (top instanceof SubForm && ((SubForm)top).subType == subType)
				return true;
			host.run(0.1);
		}
		return false;
	}

	static void tapSlot(Host host, int slot)
	{
		MenuForm menu = AppData.getInstance().menuForm;
		tap(host, menu.itemX(slot) + 24, menu.itemY(slot) + 22);
	}

	/** A row of a menu page's list (LIST_TOP 34, rows of 26 and a gap of 2). */
	static void tapRow(Host host, int row)
	{
		tap(host, 120, 34 + row * 28 + 13);
	}

	/** A tap at x,y of the game's view (the surfaces read a touch 18 pixels higher: SurfaceBase's status bar). */
	static void tap(Host host, int x, int y)
	{
		GameView view = SurfaceManager.gameView;
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + y * view.getScalePercent() / 100f + 18);
	}
}
