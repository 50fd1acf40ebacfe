package form;

import static org.junit.Assert.assertTrue;

import game.Camera;

import host.Host;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A tap on the office opens what is tapped: the president on the ground floor says a word of his. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class OfficeTapTest
{
	@Test
	public void thePresidentTappedSaysAWord() throws Exception
	{
		Host host = Host.startInOffice();
		// the president (Room.drawRoom: 30 x 30 above 345, 100 of the ground floor, widened by the touch
		// type's margins and cut where it meets the meeting table's area on its left) at the view's left
		Office.onGameThread(host, () -> Camera.getInstance().setPosition(-330, 0));
		host.run(0.5);
		Office.tap(host, Camera.getOffsetX() + 345 + 30, Camera.getOffsetY() + 85);
		assertTrue("his word", Office.waitForTop(host, SubForm.MESSAGE));
		host.stop();
	}
}
