package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.FurnitureData;

import game.Camera;
import game.ObjChip;
import game.Player;
import game.Room;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Page 11 of the bottom menu: a piece of furniture picked, placed in the office, paid for and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FurnitureTest
{
	@Test
	public void aPiecePlacedIsPaidForAndKeptInTheSave() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		Player player = appData.player;
		Office.onGameThread(host, () -> player.addMoney(10000));
		// the money's trophy is won, and its popup answered
		assertTrue(host.runUntilOffice(10));
		Office.tapSlot(host, 2);
		assertTrue("page 11", Office.waitForTop(host, 11));
		Office.tapRow(host, 1);
		host.run(0.5);
		assertTrue("decorating published", player.isGuideUnlocked(5));
		// the first piece for the floor's open tiles (chip type 0)
		int row = 0;
		FurnitureData piece = null;
		for (FurnitureData f : DataManager.getInstance().furnitures) {
			if (f.canUse() && f.isNotSpecial()) {
				if (f.category == 0) {
					piece = f;
					break;
				}
				row++;
			}
		}
		long price = piece.getTotalValue();
		long money = player.getMoney();
		Office.tapRow(host, row);
		host.run(0.5);
		assertEquals("placing", 3, appData.gameForm.getState());
		Room room = player.getRoom(0);
		int cx = 0, cy = 0;
		while (room.getChipAt(cx, cy).type != 0 || room.getChipAt(cx, cy).hasFurniture())
			cx++;
		int x = Camera.getOffsetX() + room.getScreenOffsetX() + (room.mapCols - 4) * 80 / 2 + (cx + cy) * 20 + 20;
		int y = Camera.getOffsetY() + room.getScreenOffsetY() + (cy - cx) * 10 + 18;
		Office.tap(host, x, y);
		host.run(0.5);
		assertEquals("back in play", GameForm.STATE_PLAY, appData.gameForm.getState());
		assertEquals("paid", money - price, player.getMoney());
		final int col = cx, line = cy;
		Office.onGameThread(host, () -> {
			try {
				appData.restoreGame();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		ObjChip chip = appData.player.getRoom(0).getChipAt(col, line);
		assertTrue("kept in the save", chip.hasFurniture());
		assertEquals(piece.dataId, chip.furniture.dataId);
		host.stop();
	}
}
