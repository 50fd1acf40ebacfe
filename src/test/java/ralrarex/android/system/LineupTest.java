package ralrarex.android.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import form.TitleForm;
import host.Host;
import host.HostSurfaceView;
import system.RalrarexService;
import system.form.LineupForm;
import system.lineup.MyLineup;

/** A later boot's login (no purchase, no ad) shows the recommended app the server lists; its button goes back to the title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class LineupTest
{
	@Test
	public void laterLoginShowsTheServersAppThenTheTitle() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		// the first boot shows none; the second boot's afterLogin, on a thread as the boot's loader runs it
		RalrarexService agent = RalrarexService.getAgent();
		agent.bootCount = 2;
		Thread login = new Thread(() -> {
			try
			{
				agent.afterLogin();
			}
			catch (InterruptedException e)
			{
			}
		});
		login.start();
		assertTrue("recommended apps", host.runUntilTop(LineupForm.class, 10));
		assertEquals("推荐的新游戏：咖啡店经营", MyLineup.getInstance().getSelected()[0].getName());
		host.run(3);
		host.shot("lineup");
		// 「前往标题画面」 under the app's bar
		host.tap(160, 300);
		assertTrue("back to the title", host.runUntilTop(TitleForm.class, 5));
		login.join(5000);
		host.stop();
	}
}
