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
		// "游戏开始", the first menu row, with no save opens the new-game popup; the menu shows
		// after the title's opening, so the tap is tried until it is answered
		for (int i = 0; i < 30 && !(host.topForm() instanceof SubForm); i++)
		{
			host.tap(160, 282);
			host.runUntilTop(SubForm.class, 1);
		}
		assertTrue("new-game popup on top", host.topForm() instanceof SubForm);
		host.stop();
	}
}
