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
		tap(host, view, appData.menuForm.itemX(0) + 24, appData.menuForm.itemY(0) + 22);
		host.run(1);
		tap(host, view, 120, 34 + 13);
		host.run(1);
		assertEquals("the meeting", SubForm.MEETING, ((SubForm)host.topForm()).subType);
		host.tap(276, 407);
		host.run(0.5);
		assertEquals("back on page 48", 48, ((SubForm)host.topForm()).subType);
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
	static void tapId(Host host, GameView view, int id)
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

	/** A tap at x,y of the game's view (the surfaces read a touch 18 pixels higher: SurfaceBase's status bar). */
	static void tap(Host host, GameView view, int x, int y)
	{
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + y * view.getScalePercent() / 100f + 18);
	}
}
