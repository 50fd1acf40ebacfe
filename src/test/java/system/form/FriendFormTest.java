package system.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import form.TitleForm;

import host.Host;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.RalrarexBase;

import system.friend.ui.FriendData;

/** The boot registers a nickname; the title's 「朋友」 opens the list, whose search finds the player by ID. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FriendFormTest
{
	@Test
	public void registeringOpensTheListWhoseSearchFindsThePlayerById() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		assertTrue("registered at the boot", FriendData.current().hasPlayerId());
		// the title's second menu row; its menu shows after the opening (about five seconds)
		host.run(6);
		for (int i = 0; i < 30 && !(host.topForm() instanceof FriendForm); i++)
		{
			host.tap(160, 340 + 18);
			host.runUntilTop(FriendForm.class, 1);
		}
		assertTrue("friend.dat, the screens' sprites", FriendForm.resources != null);
		host.run(2);
		// the first visit shows 「关于朋友」 over the list; closed, the list (empty slots) stays
		assertEquals("about friends", 11, state(host));
		host.tapForm(120, 200);
		host.run(1);
		assertEquals("list", 2, state(host));
		// an empty slot opens the ID search
		host.tapForm(120, 100);
		host.run(1);
		assertEquals("search", 3, state(host));
		String id = RalrarexBase.getInstance().getSessionKey();
		host.enter(143, id);
		host.tapForm(120, 170);
		host.run(2);
		FriendForm found = (FriendForm)host.topForm();
		assertEquals("apply?", 4, found.state);
		assertEquals(id, found.friend.id.toString());
		assertEquals("测试\b", found.friend.message.toString());
		host.stop();
	}

	private static int state(Host host)
	{
		return host.topForm() instanceof FriendForm ? ((FriendForm)host.topForm()).state : -1;
	}
}
