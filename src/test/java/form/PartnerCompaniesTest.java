package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Company;
import game.FriendGameData;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.GameDataRecord;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Canvas;

import surface.GameView;
import surface.SurfaceManager;

import system.RalrarexService;
import system.form.MatchFormTest;
import system.friend.MyFriend;

/**
 * 「取得参加企业」 (161), published once a company is open: a preset company is contracted for
 * stamina, then exchanges staff (162); a friend's company takes an order, counted on its record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class PartnerCompaniesTest
{
	@Test
	public void thePublishedPartnerCompaniesContractAPresetCompanyWhichExchangesStaff() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// a friend, another player of the server with its record uploaded as the sync does
		String me = RalrarexBase.getInstance().getSessionKey();
		String friend = MatchFormTest.get("login.php?pid=99").split("\n")[3];
		MatchFormTest.get("friend/regist_friend.php?userid=" + friend + "&name=Bob");
		MatchFormTest.get("friend/friend_apply.php?userid=" + friend + "&friendid=" + me);
		MatchFormTest.get("friend/friend_approve.php?userid=" + me + "&friendid=" + friend);
		MyFriend.getInstance().syncFriends();
		GameDataRecord record = new GameDataRecord(Integer.parseInt(friend), 0);
		record.putString("s0", "好友公司");
		record.putLong("v8", 1L);
		record.putBytes("d0", FriendGameData.save());
		RalrarexService.syncRecord(record);
		// the server's sync publishes them (a company is open from the start), then the company
		// page's last row opens them
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(SubForm.createSync(false));
		};
		host.run(0.5);
		host.runUntilOffice(10);
		assertTrue("published", appData.player.isGuideUnlocked(3));
		GameView view = SurfaceManager.gameView;
		PopupKeysTest.openPage(host, view, 2, 11);
		PopupKeysTest.tap(host, view, 120, 34 + 5 * 28 + 13);
		assertTrue(PopupKeysTest.waitFor(host, 161));
		host.run(0.5);
		int stamina = appData.player.getStamina();
		// the first row, confirmed
		Canvas.getInstance().tapButtons(1 << 20);
		assertTrue("staff exchange", PopupKeysTest.waitFor(host, 162));
		for (int i = 0; i < 20 && ((SubForm)host.topForm()).subType == 162; i++) {
			Canvas.getInstance().tapButtons(1 << 20);
			host.run(0.5);
		}
		assertTrue(appData.exchangeDone);
		assertEquals("back on the list", 161, ((SubForm)host.topForm()).subType);
		Company company = appData.player.companies.get(0);
		assertEquals("contracted", 0, company.getLevel());
		assertEquals(stamina - 10, appData.player.getStamina());
		// the friend's company, the list's last row: the order is counted on its record (its
		// supportCount), then it exchanges staff too
		PopupKeysTest.tapId(host, view, SubForm.TOUCH_ROW | ((SubForm)host.topForm()).items.size() - 1);
		Canvas.getInstance().tapButtons(1 << 20);
		assertTrue("staff exchange", PopupKeysTest.waitFor(host, 162));
		record = new GameDataRecord(Integer.parseInt(friend), 0);
		record.ensureKey("v3");
		assertEquals(1L, RalrarexService.syncRecord(record).getLong("v3"));
		assertEquals("好友公司", appData.player.companies.get(1).getName());
		host.stop();
	}
}
