package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.FurnitureData;

import host.Host;
import host.HostSurfaceView;

import java.lang.reflect.Field;

import mail.ui.Mail;
import mail.ui.MailManager;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Canvas;

import surface.GameView;
import surface.SurfaceManager;

import system.billing.util.IabHelper;
import system.form.BillingForm;
import system.friend.ui.FriendData;

/**
 * The title's continue in a new process: a game left in the office (it saves itself as the app
 * goes to the background) comes back in the next start with its floor and staff, a table's state
 * and the service's state (the friend nickname, coins bought after it was saved, the boot count, the
 * coin shop's talks seen), the mail box
 * and its claims, and its menu bar answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class ContinueTest
{
	@Test
	public void theNextProcessContinuesTheGameAsItWasLeft() throws Exception
	{
		if (Boolean.getBoolean("continue.next"))
		{
			continueTheGame();
			return;
		}
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			DataManager.getInstance().trophies[1].status = 2;
			FriendData.current().setPlayerId("测试者");
			// a mail read in the box, a mail's reward claimed
			Mail mail = new Mail(0, 1, 12345L);
			mail.markRead();
			MailManager.getInstance().mails.add(mail);
			DataManager.getInstance().mails[0].recordClaim();
			RalrarexBase.getInstance().saveCounters();
		};
		host.run(1);
		// a test purchase delivered: the coins bought are kept with the service's state
		IabHelper.setTestPurchase("coin_3_case0", "GPA.test-1");
		int coins = appData.player.getCoins() + 3;
		Office.onGameThread(host, () -> FormManager.getInstance().pushForm(new BillingForm(2)));
		for (int i = 0; i < 60 && !(appData.player.getCoins() == coins && host.topForm() instanceof BillingForm && ((BillingForm)host.topForm()).formType == 2); i++)
		{
			Office.onGameThread(host, () -> Canvas.getInstance().tapButtons(1 << 20));
			host.run(0.3);
		}
		long prices = 0;
		for (FurnitureData f : DataManager.getInstance().furnitures)
			if (f.isNotSpecial())
				prices += f.getTotalValue();
		host.stop();
		// the same test class in a JVM of its own, which starts the program from its files
		Office.nextProcess(ContinueTest.class, "-Dcontinue.next=true", "-Dcoins=" + coins, "-Dprices=" + prices);
	}

	private static void continueTheGame() throws Exception
	{
		Host host = Office.continueSaved();
		assertTrue("in the office", host.runUntilOffice(20));
		AppData appData = AppData.getInstance();
		assertEquals("floors", 1, appData.player.getRoomCount());
		assertEquals("the staff seated on the first floor", 3, appData.player.getRoom(0).getStaffCount());
		assertEquals("the company's staff", 3, appData.player.allStaff.size());
		assertEquals("a table's state", 2, DataManager.getInstance().trophies[1].status);
		assertEquals("the service's state", "测试者", FriendData.current().getPlayerId());
		assertEquals("the coins bought", Integer.getInteger("coins").intValue(), appData.player.getCoins());
		Field bootCount = RalrarexBase.class.getDeclaredField("bootCount");
		bootCount.setAccessible(true);
		assertEquals("the second boot", 2, bootCount.getInt(RalrarexBase.getInstance()));
		assertTrue("the coin shop's first talks seen", RalrarexBase.getInstance().hasFlag(131072));
		long prices = 0;
		for (FurnitureData f : DataManager.getInstance().furnitures)
			if (f.isNotSpecial())
				prices += f.getTotalValue();
		assertEquals("the furniture's prices on sale, by the pieces placed", Long.getLong("prices").longValue(), prices);
		Mail mail = MailManager.getInstance().mails.get(0);
		assertTrue("the mail box", mail.timestamp == 12345L && mail.isRead());
		assertFalse("the mail's reward claimed", DataManager.getInstance().mails[0].isPendingReward());
		// the office is drawn with its menu bar, whose staff slot opens the staff page
		MenuForm menu = appData.menuForm;
		GameView view = SurfaceManager.gameView;
		for (int i = 0; i < 20 && !(host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == SubForm.STAFF); i++)
		{
			host.tap(view.getOffsetX() + (menu.itemX(1) + 24) * view.getScalePercent() / 100f,
					view.getOffsetY() + (menu.itemY(1) + 22) * view.getScalePercent() / 100f + 18);
			host.run(0.5);
		}
		assertTrue("the staff page", host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == SubForm.STAFF);
	}
}
