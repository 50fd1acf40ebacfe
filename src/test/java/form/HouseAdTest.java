package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import data.DataManager;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A mail reward whose game is not installed (event 229) opens the house ad, whose button opens the game's store page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class HouseAdTest
{
	@Test
	public void uninstalledRewardOpensTheHouseAdAndItsStorePage() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			DataManager.getInstance().events[229].fireUnchecked();
		};
		assertTrue("house ad", host.runUntilTop(SubForm2.class, 5));
		assertEquals(145, ((SubForm)host.topForm()).subType);
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			ralrarex.android.ui.Canvas.getInstance().tapButtons(1 << 20);
		};
		host.run(1);
		String url = shadowOf(host.main).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith("market://details?id=com.example.game1&"));
		host.stop();
	}
}
