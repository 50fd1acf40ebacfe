package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Avatar;
import game.FriendGameData;

import java.util.function.BooleanSupplier;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.GameDataRecord;
import ralrarex.android.ui.Canvas;

import surface.GameView;
import surface.SurfaceManager;

import system.RalrarexService;
import system.form.MatchFormTest;
import system.friend.MyFriend;

/**
 * The formal meeting's partner: the server's sync finds another player's company (146 flag 1),
 * the save keeps it, 「改变负责人」 (142) picks it, and the meeting is held with it: its host's
 * style gives the reward and the visit is counted on its record; a visit counted on ours shows at
 * our next sync.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class PartnerChangeTest
{
	@Test
	public void thePartnerChangePicksAnotherCompanyForTheFormalMeeting() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		GameView view = SurfaceManager.gameView;
		// another player of the server, registered; it uploads its record as the sync does (a host of
		// style 3, who finds helpers)
		int otherId = Integer.parseInt(MatchFormTest.get("login.php?pid=99").split("\n")[3]);
		MatchFormTest.get("friend/regist_friend.php?userid=" + otherId + "&name=Bob");
		GameDataRecord other = new GameDataRecord(otherId, 0);
		other.putLong("is_alive", 1L);
		other.putString("s0", "对手公司");
		other.putLong("v0", appData.player.avatar.getStat(0));
		other.putLong("v1", 2L);
		other.putLong("v8", 1L);
		// (a game's first save raises the avatar's layout, which the first record does not carry yet)
		FriendGameData.save();
		appData.player.avatar.setStyle(3);
		other.putBytes("d0", FriendGameData.save());
		appData.player.avatar.setStyle(1);
		RalrarexService.syncRecord(other);
		// the periodic sync (Player.tick, every four hours), its popups answered
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(SubForm.createSync(false));
		};
		host.run(0.5);
		host.runUntilOffice(10);
		// kept in the save: the game saved, then read back as the title's continue does
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			appData.saveData();
			appData.resetGame();
			try {
				appData.restoreGame();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		};
		host.run(1);
		assertEquals("对手公司", appData.friendCompanies.get(0).gameData.memo);
		// the formal meeting, 「改变负责人」, the list's first row
		appData.player.setGuideFlag(4);
		MyFriend.grantCoins(6);
		PopupKeysTest.openPage(host, view, 0, 48);
		PopupKeysTest.tap(host, view, 120, 34 + 28 + 13);
		press(host, view, SubForm.TOUCH_ROW | 1, () -> host.topForm() instanceof SubForm2);
		host.run(0.5);
		// its row drawn whole: the partner's type (its style, 3), its name, and the bar under the list
		String drawn = Office.drawnText(host);
		for (String text : new String[] { Avatar.typeNames[3], "Bob", "根据能力，发现登记" })
			assertTrue(text + " in " + drawn, drawn.indexOf(text) >= 0);
		// a tap on its row picks it, as the confirm key does
		PopupKeysTest.tapId(host, view, SubForm.TOUCH_ROW);
		// 「开始」 with it
		press(host, view, SubForm.TOUCH_ROW, () -> appData.player.getCoins() == 0);
		// the meeting, then the visit counted on the partner's record (146 flag 2)
		for (int i = 0; i < 150 && ((SubForm)host.topForm()).subType != 157; i++) {
			// the partner is no friend yet: its friend request (143) is left with the back key
			if (((SubForm)host.topForm()).subType == 143)
				host.tap(276, 407);
			Canvas.getInstance().tapButtons(1 << 20);
			host.run(0.2);
		}
		assertEquals("the partner's reward, a helper", 157, ((SubForm)host.topForm()).subType);
		GameDataRecord visits = new GameDataRecord(otherId, 0);
		visits.ensureKey("v2");
		assertEquals("the visit counted", 1L, RalrarexService.syncRecord(visits).getLong("v2"));
		// the other player's formal meeting with ours counts a visit on our record; our next sync
		// reads it (146 flag 4) and shows it (147)
		GameDataRecord visit = new GameDataRecord((byte)0);
		visit.putString("v2", "v2+1");
		RalrarexService.syncRecord(visit);
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(SubForm.createSync(false));
		};
		assertTrue(PopupKeysTest.waitFor(host, 147));
		assertEquals(1, appData.player.visitCount);
		host.tap(160, 200);
		assertTrue(PopupKeysTest.waitFor(host, 157));
		host.stop();
	}

	/** Taps the meeting's button (once the meeting has drawn it, the list under it gone) until done. */
	private static void press(Host host, GameView view, int id, BooleanSupplier done)
	{
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
			assertTrue(PopupKeysTest.waitFor(host, SubForm.MEETING));
			host.run(0.5);
			PopupKeysTest.tapId(host, view, id);
			host.run(1);
		}
		assertTrue(done.getAsBoolean());
	}
}
