package system.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import form.SubForm;
import form.TitleForm;

import host.Host;
import host.HostSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Canvas;

import server.GameServer;

import system.friend.ui.Friend;
import system.friend.ui.FriendData;

/**
 * Two players on the server's stand-in: the game (registered at its boot) and a second one played
 * with the test's own requests. A search by an unknown ID shows the server's message; the second
 * applies, the game accepts, both list each other; the game deletes, then rejects a new request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FriendFormTest
{
	private static final int CONFIRM = 1 << 20;
	private static final int RIGHT = 1 << 18;
	private static final int SOFT_RIGHT = 1 << 22;

	@Test
	public void twoPlayersApplyAcceptListEachOtherDeleteAndReject() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		FriendData friends = FriendData.current();
		assertTrue("registered at the boot", friends.hasPlayerId());
		String me = RalrarexBase.getInstance().getSessionKey();
		// the title's menu shows once its opening is over (about five seconds)
		host.run(6);
		openList(host);
		// an empty slot opens the ID search; an ID no player has answers the server's message
		host.tapForm(120, 100);
		host.run(1);
		assertEquals("search", 3, state(host));
		host.enter(143, "42");
		host.tapForm(120, 170);
		host.run(2);
		assertEquals(GameServer.NOT_FOUND, ((SubForm)host.topForm()).message);
		press(host, CONFIRM);
		press(host, SOFT_RIGHT);
		press(host, SOFT_RIGHT);

		// the second player applies; the game's list shows the request first, which is accepted
		String other = ask("", "login.php").split("\n")[2];
		ask(other, "friend/regist_friend.php?name=%E4%B9%99");
		ask(other, "friend/friend_apply.php?friendid=" + me);
		openList(host);
		assertEquals("a request", 1, friends.requests.size());
		press(host, CONFIRM);
		assertEquals("accept?", 6, state(host));
		press(host, CONFIRM);
		host.run(2);
		assertEquals("accepted", 7, state(host));
		press(host, CONFIRM);
		host.run(2);
		assertEquals("list", 2, state(host));
		assertEquals(other, ((Friend)friends.friends.firstElement()).id.toString());
		assertTrue(ask(other, "friend/friend_get.php").startsWith(me + "|"));

		// the friend's row: delete (8), are you sure (9)
		press(host, CONFIRM);
		press(host, CONFIRM);
		assertEquals("delete?", 9, state(host));
		press(host, CONFIRM);
		host.run(2);
		assertEquals(0, friends.friends.size());
		assertEquals("", ask(other, "friend/friend_get.php"));

		// a new request rejected: 「拒绝」, then yes
		ask(other, "friend/friend_apply.php?friendid=" + me);
		press(host, SOFT_RIGHT);
		openList(host);
		press(host, CONFIRM);
		press(host, RIGHT);
		press(host, CONFIRM);
		assertEquals("reject?", 8, state(host));
		press(host, CONFIRM);
		host.run(2);
		assertEquals(0, friends.requests.size());
		assertEquals("list", 2, state(host));
		host.stop();
	}

	/** The title's second menu row, 「朋友」; the first visit's 「关于朋友」 closed over the list. */
	private static void openList(Host host)
	{
		for (int i = 0; i < 30 && !(host.topForm() instanceof FriendForm); i++)
		{
			host.tap(160, 340 + 18);
			host.runUntilTop(FriendForm.class, 1);
		}
		host.run(2);
		if (state(host) == 11)
			host.tapForm(120, 200);
		host.run(1);
		assertEquals("list", 2, state(host));
	}

	private static int state(Host host)
	{
		return host.topForm() instanceof FriendForm ? ((FriendForm)host.topForm()).state : -1;
	}

	private static void press(Host host, int button)
	{
		Canvas.getInstance().tapButtons(button);
		host.run(0.5);
	}

	/** The second player's request to the stand-in (a plain query): the answer after "OK\n". */
	private static String ask(String user, String script) throws IOException
	{
		URL url = new URL("https://" + System.getProperty("game.server") + "/android" + script + (script.contains("?") ? "&" : "?") + "userid=" + user);
		try (InputStream in = url.openStream())
		{
			return new String(in.readAllBytes(), "UTF-8").substring(3);
		}
	}
}
