package form;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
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
