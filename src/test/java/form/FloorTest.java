package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import game.Player;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Page 11 of the bottom menu: a floor added for its price. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FloorTest
{
	@Test
	public void aFloorBoughtCostsItsPrice() throws Exception
	{
		Host host = Host.startInOffice();
		Player player = AppData.getInstance().player;
		Office.onGameThread(host, () -> player.addMoney(100000));
		// the money's trophy is won, and its popup answered
		assertTrue(host.runUntilOffice(10));
		long money = player.getMoney();
		Office.tapSlot(host, 2);
		assertTrue("page 11", Office.waitForTop(host, 11));
		Office.tapRow(host, 0);
		host.run(0.5);
		// the row after the floors adds one: its question's first button is 「是」
		Office.tapRow(host, 1);
		assertTrue("the question", Office.waitForTop(host, SubForm.CHOICE));
		Office.tap(host, 70, 143);
		host.run(1);
		assertEquals("a second floor", 2, player.getRoomCount());
		assertEquals("paid", money - DataManager.getInstance().rooms[0].getPrice(false), player.getMoney());
		host.stop();
	}
}
