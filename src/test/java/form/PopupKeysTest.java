package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.surface.TouchComponent;

import surface.GameView;
import surface.SurfaceManager;

/** The popups' keys: the right soft key 「返回」 backs out of a screen; a toggle tap turns its switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class PopupKeysTest
{
	@Test
	public void backKeyLeavesTheMeetingAndToggleTapsTurnTheNotificationSettings() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		GameView view = SurfaceManager.gameView;
		openPage(host, view, 0, 48);
		tap(host, view, 120, 34 + 13);
		assertTrue("the meeting", waitFor(host, SubForm.MEETING));
		host.run(0.5);
		host.tap(276, 407);
		assertTrue("back on page 48", waitFor(host, 48));
		// the notification settings (153): row 2 turned off, then 「决定」
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			FormManager.getInstance().pushForm(SubForm.create(153));
		};
		host.run(1);
		tapId(host, view, 0x140000 | 2 * 2);
		tapId(host, view, SubForm.TOUCH_ROW | 1000);
		host.run(0.5);
		assertEquals(1, appData.saveData.ints[58]);
		assertEquals(0, appData.saveData.ints[57]);
		assertTrue(host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == 48);
		host.stop();
	}

	/** A tap on the middle of the touch area that the top form registers under the id (within 2 s). */
	public static void tapId(Host host, GameView view, int id)
	{
		for (int n = 0; n < 20; n++, host.run(0.1)) {
			for (int i = 0; i < view.getComponentCount(); i++) {
				TouchComponent c = view.getComponent(i);
				if (c.id == id) {
					tap(host, view, c.x + c.width / 2, c.y + c.height / 2);
					return;
				}
			}
		}
		throw new AssertionError("no touch area " + Integer.toHexString(id));
	}

	/** From the office, the menu bar's slot tapped until its page stands (a popup over the office takes taps). */
	static void openPage(Host host, GameView view, int slot, int page)
	{
		AppData appData = AppData.getInstance();
		for (int i = 0; i < 3; i++) {
			host.runUntilOffice(5);
			tap(host, view, appData.menuForm.itemX(slot) + 24, appData.menuForm.itemY(slot) + 22);
			if (waitFor(host, page)) {
				host.run(0.5);
				return;
			}
		}
		throw new AssertionError("page " + page);
	}

	/** Runs until a SubForm of the sub-type is on top, for at most 5 s; true if it came. */
	static boolean waitFor(Host host, int subType)
	{
		for (int i = 0; i < 50 && !(host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == subType); i++)
			host.run(0.1);
		return host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == subType;
	}

	/** A tap at x,y of the game's view (the surfaces read a touch 18 pixels higher: SurfaceBase's status bar). */
	static void tap(Host host, GameView view, int x, int y)
	{
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + y * view.getScalePercent() / 100f + 18);
	}
}
