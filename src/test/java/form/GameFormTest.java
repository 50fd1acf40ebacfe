package form;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.Camera;
import game.Staff;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game form runs the office: the player and its floors advance and the floors are drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class GameFormTest
{
	@Test
	public void theOfficeAdvancesAndIsDrawnAtTheCamera() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		AppData appData = AppData.getInstance();
		// on the game's thread, between two frames: a new company on its first floor with three
		// staff (as the new game seats them: the player's update needs them), the camera at its
		// home height, then the in-game forms: the game form as root, the HUD and the menu in the
		// form manager's places for them
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			appData.resetGame();
			appData.player.initCompany("测试");
			for (int i = 0; i < 3; i++)
				appData.player.getRoom(0).addStaff(Staff.create(i));
			FormManager forms = FormManager.getInstance();
			Camera.getInstance().setPositionX(0);
			forms.setRootForm(appData.gameForm);
			try
			{
				forms.setRealTimeForm(appData.infoForm);
				forms.setMenuForm(appData.menuForm);
			}
			catch (java.io.IOException e)
			{
				throw new RuntimeException(e);
			}
		};
		assertTrue("game", host.runUntilTop(GameForm.class, 10));
		host.run(2);
		assertTrue("the player advanced each frame", appData.player.tickCount > 10);
		// between the HUD and the menu bar the floor shows over the flat background
		Bitmap screen = HostSurfaceView.holder.snapshot();
		int background = screen.getPixel(4, 300);
		int drawn = 0;
		for (int y = 60; y < 320; y += 2)
			for (int x = 0; x < screen.getWidth(); x += 2)
				if (screen.getPixel(x, y) != background)
					drawn++;
		host.stop();
		assertTrue("the office drawn", drawn > 100);
	}
}
