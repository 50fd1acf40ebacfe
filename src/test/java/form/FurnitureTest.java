package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import data.DataManager;
import data.FurnitureData;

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

import surface.SurfaceManager;

/** Page 11 of the bottom menu: a piece of furniture picked, placed in the office, paid for and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FurnitureTest
{
	/** the placing mode's mark of a free tile (hudImages' sprite 8: image 1, green 60,170,70) */
	private static boolean isFreeMark(int colour)
	{
		return Math.abs(Color.red(colour) - 60) < 8 && Math.abs(Color.green(colour) - 170) < 8 && Math.abs(Color.blue(colour) - 70) < 8;
	}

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
		// the first piece for the floor's furniture spots (chip type 1)
		int row = 0;
		FurnitureData piece = null;
		for (FurnitureData f : DataManager.getInstance().furnitures) {
			if (f.canUse() && f.isNotSpecial()) {
				if (f.category == 1) {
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
		// a free tile as the placing mode draws it (the green mark), tapped as the start command
		// taps: in screen pixels, a little below what is seen (a touch is read 18 pixels higher)
		Bitmap screen = HostSurfaceView.holder.snapshot();
		int left = screen.getWidth(), top = 0, right = -1, bottom = 0;
		for (int y = 60; y < 380 && (right < 0 || y <= bottom + 1); y++)
			for (int x = 0; x < screen.getWidth(); x++)
				if (isFreeMark(screen.getPixel(x, y)) && (right < 0 || x >= left - 2 && x <= right + 2)) {
					if (right < 0)
						top = y;
					left = Math.min(left, x);
					right = Math.max(right, x);
					bottom = y;
				}
		assertTrue("a free tile drawn", right >= 0);
		host.tap((left + right) / 2, (top + bottom) / 2 + 18);
		host.run(0.5);
		assertEquals("back in play", GameForm.STATE_PLAY, appData.gameForm.getState());
		assertEquals("paid", money - price, player.getMoney());
		Room room = player.getRoom(0);
		int cx = 0, cy = 0;
		while (room.getChipAt(cx, cy).type != 1 || !room.getChipAt(cx, cy).hasFurniture())
			if (++cx == room.gridWidth) {
				cx = 0;
				cy++;
			}
		// placed on the tile tapped: the piece is drawn where its mark was
		int scale = SurfaceManager.gameView.getScalePercent();
		assertEquals("drawn at the mark", left, room.getChipAt(cx, cy).screenPos[0] * scale / 100f, 3);
		assertEquals("drawn at the mark", top, room.getChipAt(cx, cy).screenPos[1] * scale / 100f, 3);
		// the tile taken takes no other: a tap there leaves the placing mode, and nothing is paid
		Office.tapSlot(host, 2);
		assertTrue("page 11", Office.waitForTop(host, 11));
		Office.tapRow(host, 1);
		host.run(0.5);
		Office.tapRow(host, row);
		host.run(0.5);
		assertEquals("placing", 3, appData.gameForm.getState());
		host.tap((left + right) / 2, (top + bottom) / 2 + 18);
		host.run(0.5);
		assertEquals("left", GameForm.STATE_PLAY, appData.gameForm.getState());
		assertEquals("paid once", money - price, player.getMoney());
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
