package ralrarex.android.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import form.TitleForm;
import game.Player;
import host.Host;
import host.HostSurfaceView;
import server.GameServer;

/** The boot logs in to the game server (the host's stand-in), readies the service, and its clock answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class RalrarexBaseTest
{
	@Test
	public void bootLogsInAndTheServerClockAnswers() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title on top", host.runUntilTop(TitleForm.class, 30));
		RalrarexBase agent = RalrarexBase.getInstance();
		assertTrue("logged in", agent.isLoggedIn());
		assertTrue("after login", agent.isReady());
		assertEquals("a new client's user id", String.valueOf(GameServer.FIRST_USER_ID), agent.getUserId());
		assertEquals(System.currentTimeMillis(), Player.fetchServerTime(), 5000);
		host.stop();
	}
}
