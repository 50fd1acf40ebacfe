package host;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import form.SubForm;
import form.TitleForm;

/** The start as the start command runs it: boot, title, and its menu answering a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class StartTest
{
	@Test
	public void bootEndsOnTheTitleWhoseMenuStartsANewGame() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title on top", host.runUntilTop(TitleForm.class, 30));
		host.run(5);
		host.shot("start-test");
		// "游戏开始", the first menu row, with no save opens the new-game popup
		host.tap(160, 282);
		assertTrue("new-game popup on top", host.runUntilTop(SubForm.class, 5));
		host.stop();
	}
}
