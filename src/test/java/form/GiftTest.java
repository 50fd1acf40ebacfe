package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.MailWordData;

import ext.util.ExInt;

import game.FriendGameData;

import host.Host;
import host.HostSurfaceView;

import java.util.Vector;

import mail.ui.MailManager;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.GameDataRecord;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Canvas;

import system.RalrarexService;
import system.form.MatchFormTest;

/**
 * Gifts through the server's stand-in: one another player sent reaches the game at its sync with a
 * friend's mail, is announced in the office and claimed, and the claim is saved; one the game sends
 * from its gift list reaches the other player's record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class GiftTest
{
	@Test
	public void aGiftSentReachesTheOtherSideAndIsClaimedThere() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// another player of the server, registered
		int other = Integer.parseInt(MatchFormTest.get("login.php?pid=99").split("\n")[3]);
		MatchFormTest.get("friend/regist_friend.php?userid=" + other + "&name=Bob");
		// the other player's record as its sync uploads it, and its gift to ours (146 flag 2, mode 3)
		GameDataRecord record = new GameDataRecord(other, 0);
		record.putLong("is_alive", 1L);
		record.putString("s0", "对手公司");
		record.putLong("v0", appData.player.avatar.getStat(0));
		record.putLong("v1", 2L);
		// (a game's first save raises the avatar's layout, which the first record does not carry yet)
		FriendGameData.save();
		record.putBytes("d0", FriendGameData.save());
		RalrarexService.syncRecord(record);
		GameDataRecord gift = new GameDataRecord((byte)0);
		gift.putString("v5", "v5+1");
		RalrarexService.syncRecord(gift);
		// a friend's mail comes with it, as a friend mails and gifts in play
		FriendGameData to = new FriendGameData();
		to.firstValue = new ExInt(Integer.parseInt(RalrarexBase.getInstance().getSessionKey()));
		to.secondValue = new ExInt(0);
		Vector<MailWordData> words = new Vector<MailWordData>();
		words.add(DataManager.getInstance().mailWords[0]);
		assertEquals("mailed", 0, MailManager.sendWords(to, words));
		// our sync finds both; the gift is announced in the office (160), whose close takes it:
		// its first dot turns to claimed (the sync's other popups answered as well)
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(SubForm.createSync(false));
		};
		host.run(0.5);
		assertTrue(host.runUntilOffice(15));
		assertEquals("claimed", 3, appData.player.getMissionState(0));

		// the gift list (as the gift chance opens it): the other player's company, 「是」
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(SubForm.create(152));
		};
		assertTrue(PopupKeysTest.waitFor(host, 152));
		host.run(2);
		Canvas.getInstance().tapButtons(1 << 20);
		assertTrue("send?", PopupKeysTest.waitFor(host, SubForm.CHOICE));
		host.run(0.5);
		Canvas.getInstance().tapButtons(1 << 20);
		assertTrue("sent", PopupKeysTest.waitFor(host, SubForm.MESSAGE));
		GameDataRecord received = new GameDataRecord(other, 0);
		received.ensureKey("v5");
		assertEquals("in its first slot", 1L, RalrarexService.syncRecord(received).getLong("v5"));

		// the claim was saved with the friend's mail: the slot reads back with both
		Office.onGameThread(host, () -> {
			appData.resetGame();
			try
			{
				appData.restoreGame();
			}
			catch (java.io.IOException e)
			{
			}
		});
		assertEquals("claimed in the save", 3, appData.player.getMissionState(0));
		assertEquals("the friend's mail", 0, MailManager.getInstance().mails.get(0).getType());
		host.stop();
	}
}
