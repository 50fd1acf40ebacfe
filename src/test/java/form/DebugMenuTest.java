package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import host.Host;
import host.HostSurfaceView;

import java.lang.reflect.Field;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.ui.Canvas;

import surface.GameView;
import surface.SurfaceManager;

/**
 * With the game.debug setting the performance overlay runs from the boot (its key P switches it
 * to full screen) and the office's left soft key opens the debug menu, whose last two rows start
 * the mini-games; the back key ends each, back in the menu, and the menu, back in the office.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class DebugMenuTest
{
	@Test
	public void theSettingOpensTheDebugMenuWhoseRowsStartTheMiniGames() throws Exception
	{
		System.setProperty("game.debug", "true");
		Host host = Host.startInOffice();
		host.hold(KeyEvent.KEYCODE_P, 0.2);
		assertTrue("the overlay's full-screen mode", ralrarex.common.cfg.Config.fullScreen);
		host.hold(KeyEvent.KEYCODE_SOFT_LEFT, 0.2);
		assertTrue("debug menu", host.runUntilTop(DebugForm.class, 5));

		// the money tower: the catcher pressed and let go throws ten drops of 100
		MiniGameForm tower = (MiniGameForm)startRow(host, 95);
		GameView view = SurfaceManager.gameView;
		float x = view.getOffsetX() + 30 * view.getScalePercent() / 100f;
		float y = view.getOffsetY() + (view.getScaledHeight() - 60) * view.getScalePercent() / 100f + 18;
		host.tap(x, y);
		host.run(2);
		assertEquals(1000, field(tower, "invested"));
		host.hold(KeyEvent.KEYCODE_SOFT_RIGHT, 0.2);
		assertTrue("back in the menu", host.runUntilTop(DebugForm.class, 5));

		// the puzzle, its pack loaded
		startRow(host, 96);
		host.run(1);
		assertTrue("puzzle.dat", MiniGameForm2.resources != null);
		host.hold(KeyEvent.KEYCODE_SOFT_RIGHT, 0.2);
		assertTrue("back in the menu", host.runUntilTop(DebugForm.class, 5));
		host.hold(KeyEvent.KEYCODE_SOFT_RIGHT, 0.2);
		assertTrue("back in the office", host.runUntilTop(GameForm.class, 5));
		host.stop();
	}

	/** The debug menu's row chosen and confirmed on the game's thread; returns the form it opens. */
	private static Object startRow(Host host, int row)
	{
		DebugForm menu = (DebugForm)host.topForm();
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			menu.applySetting(0x20000, row);
			Canvas.getInstance().tapButtons(1 << 20);
		};
		assertTrue(host.runUntilTop(row == 95 ? MiniGameForm.class : MiniGameForm2.class, 5));
		return host.topForm();
	}

	private static int field(Object form, String name) throws Exception
	{
		Field field = form.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(form);
	}
}
