package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import form.SubForm;
import form.TitleForm;

import server.GameServer;

import system.form.MatchFormTest;
import system.friend.ui.FriendData;

/**
 * The start as the start command runs it: boot, title, and its menu answering a tap, with a second
 * player on the server, whom the title proposes (「朋友推荐」) just above the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class StartTest
{
	@Test
	public void bootEndsOnTheTitleWhoseMenuStartsANewGame() throws Exception
	{
		System.setProperty("game.server", GameServer.start());
		String other = MatchFormTest.get("login.php").split("\n")[3];
		MatchFormTest.get("friend/regist_friend.php?name=%E4%B9%99&userid=" + other);
		Host host = Host.start(true);
		assertTrue("title on top", host.runUntilTop(TitleForm.class, 30));
		assertNotNull("a friend proposed", FriendData.current().getRandomFriend());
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
