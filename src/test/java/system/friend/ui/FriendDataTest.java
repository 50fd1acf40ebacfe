package system.friend.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import form.FormManager;
import form.GameForm;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Canvas;
import ralrarex.android.util.SecureInt;

import system.form.FriendForm;
import system.form.MatchFormTest;

/**
 * FriendData.tick, run by the office once a second: play time gained from friends asks to be
 * collected (FriendForm 12), once while that form is open, and not again after 「下次再说」; a friend
 * made is rewarded once, and the claim is kept; a friend's play time is credited once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FriendDataTest
{
	@Test
	public void friendsPlayTimeAsksToBeCollectedUntilLater() throws Exception
	{
		Host host = Host.startInOffice();
		FriendData friends = FriendData.current();
		// a play-time unit credited by the friend sync
		friends.properties.ints[3] = new SecureInt(friends.playTimeUnit);
		assertTrue("collect?", host.runUntilTop(FriendForm.class, 5));
		assertEquals(12, ((FriendForm)host.topForm()).state);
		host.run(3);
		FormManager forms = FormManager.getInstance();
		assertEquals("one form while it is open", FriendForm.class, forms.formAt(forms.getFormCount() - 1).getClass());
		assertTrue(forms.formAt(forms.getFormCount() - 2) instanceof GameForm);
		// 「下次再说」
		Canvas.getInstance().tapButtons(1 << 18);
		host.run(0.5);
		Canvas.getInstance().tapButtons(1 << 20);
		host.run(3);
		assertTrue("later", friends.pendingNotify);
		assertTrue(host.topForm() instanceof GameForm);

		// a friend made, as the friend sync adds it: its reward (FriendForm 14, three talks, 15)
		// is paid once, and the system record keeps the claim for the next start
		AppData appData = AppData.getInstance();
		long coins = appData.player.getCoins();
		friends.friendRecords.addElement(new Friend("1000002|bob|3|0|0"));
		assertTrue("reward", host.runUntilTop(FriendForm.class, 5));
		for (int i = 0; i < 12 && appData.player.getCoins() == coins; i++)
		{
			host.run(1);
			Canvas.getInstance().tapButtons(1 << 20);
		}
		assertEquals("paid", coins + friends.rewardLimit, appData.player.getCoins());
		assertEquals(0, friends.friendRecords.size());
		assertArrayEquals("the claim saved", RalrarexBase.getInstance().saveState(), appData.systemData.blobs[0]);

		// a friend with 50 minutes of play: every second sync credited them again, so the play time
		// to collect kept growing
		String me = RalrarexBase.getInstance().getSessionKey();
		String other = MatchFormTest.get("login.php?pid=99").split("\n")[3];
		MatchFormTest.get("friend/regist_friend.php?userid=" + other + "&name=Bob&m=50");
		MatchFormTest.get("friend/friend_apply.php?userid=" + other + "&friendid=" + me);
		MatchFormTest.get("friend/friend_approve.php?userid=" + me + "&friendid=" + other);
		int playTime = friends.properties.ints[3].getValue();
		friends.syncFriends();
		friends.syncFriends();
		friends.syncFriends();
		assertEquals("credited once", playTime + 50, friends.properties.ints[3].getValue());
		host.stop();
	}
}
