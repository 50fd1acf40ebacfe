package mail.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.MailWordData;

import ext.util.ExInt;

import form.MenuForm;
import form.PopupKeysTest;
import form.SubForm;

import game.FriendGameData;

import host.Host;
import host.HostSurfaceView;

import java.util.Calendar;
import java.util.Vector;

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

import system.friend.MyFriend;
import system.friend.ui.Friend;

/**
 * The mail box's refresh brings a mail sent to the game (as a friend's game sends it) and the
 * game's own mails; a mail's reward is credited once; a drag scrolls the box; the saved game reads back
 * with the friend's mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class MailFormTest
{
	private static final int UP = 1 << 17;
	private static final int DOWN = 1 << 19;
	private static final int CONFIRM = 1 << 20;

	@Test
	public void theRefreshBringsASentMailAndTheGamesMailsWhoseRewardIsCreditedOnce() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// the session's sync sets the game's clock, as the title's hand-over has it do
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(SubForm.createSync(false));
		};
		host.run(0.5);
		assertTrue(host.runUntilOffice(15));
		// a mail of two phrases to the game's own record
		FriendGameData to = new FriendGameData();
		to.firstValue = new ExInt(Integer.parseInt(RalrarexBase.getInstance().getSessionKey()));
		to.secondValue = new ExInt(0);
		Vector<MailWordData> words = new Vector<MailWordData>();
		words.add(DataManager.getInstance().mailWords[0]);
		words.add(DataManager.getInstance().mailWords[2]);
		assertEquals("sent", 0, MailManager.sendWords(to, words));

		// the system page's 「邮件」, then the box's 「进行更新」 tab
		MenuForm menu = appData.menuForm;
		tap(host, menu.itemX(4) + 24, menu.itemY(4) + 22);
		host.run(1);
		tap(host, 120, 34 + 28 + 13);
		assertTrue("mail box", host.runUntilTop(MailForm.class, 5));
		host.run(1);
		// the 通知 mail's date (its <2>) is the game clock's month
		Calendar today = AppData.toCalendar(appData.player.getCurrentTime());
		assertEquals("the mail's date", today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", AppData.getPeriodText());
		// 「制作邮件」 (with a friend to write to), its 「做成文本」, then a tap on 「1行目 追加」 opens the
		// phrases; 「返回」 twice
		Friend friend = new Friend();
		MyFriend.getInstance().friends.add(friend);
		tap(host, 30, 11);
		PopupKeysTest.tapId(host, SurfaceManager.gameView, 0x3e90001);
		host.run(1);
		PopupKeysTest.tapId(host, SurfaceManager.gameView, 0x3e90002);
		host.run(1);
		assertEquals("the phrases", 3, ((MailForm)host.topForm()).mode);
		press(host, 1 << 22);
		press(host, 1 << 22);
		MyFriend.getInstance().friends.remove(friend);
		tap(host, 94, 11);
		host.run(3);
		MailManager mails = MailManager.getInstance();
		int money = -1;
		int recruit = -1;
		int fanLetter = -1;
		for (int i = 0; i < mails.mails.size(); i++)
		{
			Mail mail = mails.mails.get(i);
			if (mail.getType() == 0)
				assertEquals("the phrases", 2, mail.attachments[1]);
			else if (mail.getType() == 1 && mail.mailId.getInt() == 0)
				money = i;
			else if (mail.getType() == 1 && mail.mailId.getInt() == 5)
				recruit = i;
			else if (mail.getType() == 2)
				fanLetter = mail.mailId.getInt();
		}
		assertEquals("the sent mail and the game's six", 7, mails.mails.size());
		// the fan letter (kind 2, drawn at a refresh) came with them
		assertEquals("the fan letter", 2, fanLetter);
		// with a tab hidden, confirming the top row opened a hidden mail, not the one shown there:
		// rows 0 and 1 (types 3 and 2) go with the third tab, and the top row then shows row 2's
		Mail hidden = mails.mails.get(0);
		PopupKeysTest.tapId(host, SurfaceManager.gameView, 0x3ea0002);
		host.run(1);
		press(host, CONFIRM);
		press(host, 1 << 22);
		assertFalse("the hidden mail", hidden.isRead());
		assertTrue("the mail shown", mails.mails.get(2).isRead());
		PopupKeysTest.tapId(host, SurfaceManager.gameView, 0x3ea0002);
		host.run(1);

		// the welcome mail (mail.txt row 0): its 「收取」 opens the money window, which credits it once
		for (int i = 0; i < money; i++)
			press(host, DOWN);
		press(host, CONFIRM);
		assertTrue("mail", host.topForm() instanceof MailForm && ((MailForm)host.topForm()).mode == 1);
		long before = appData.player.getMoney();
		host.tap(159, 303 + 18);
		host.run(1);
		assertEquals("money window", 2, ((SubForm)host.topForm()).subType);
		assertEquals(before + 1000, appData.player.getMoney());
		press(host, CONFIRM);
		host.tap(159, 303 + 18);
		host.run(1);
		assertTrue("nothing more", host.topForm() instanceof MailForm);
		assertEquals(before + 1000, appData.player.getMoney());
		// the recruit (招人, row 5): its 「收取」 goes straight on to the applicants (26); 「返回」 closes them
		press(host, 1 << 22);
		for (int i = 0; i < Math.abs(recruit - money); i++)
			press(host, recruit < money ? UP : DOWN);
		press(host, CONFIRM);
		host.tap(159, 303 + 18);
		host.run(1);
		assertEquals("the applicants", 26, ((SubForm)host.topForm()).subType);
		press(host, 1 << 22);
		// back in the box, a drag up over its seven mails (four rows shown) scrolls it to its end and
		// opens none; its top row then holds the fourth mail
		press(host, 1 << 22);
		MailForm box = (MailForm)host.topForm();
		GameView view = SurfaceManager.gameView;
		float x = view.getOffsetX() + 120 * view.getScalePercent() / 100f;
		host.drag(x, view.getOffsetY() + (24 + 3 * 45 + 35) * view.getScalePercent() / 100f + 18, x, view.getOffsetY() + (24 + 35) * view.getScalePercent() / 100f + 18);
		host.run(0.5);
		assertEquals("no mail opened", 0, box.mode);
		tap(host, 120, 24 + 35);
		host.run(1);
		assertEquals("the top row after the drag", 3, box.cursorIndex);

		// the slot saved with the friend's mail reads back with it
		boolean[] read = { false };
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			appData.saveData();
			appData.resetGame();
			try
			{
				appData.restoreGame();
				read[0] = true;
			}
			catch (java.io.IOException e)
			{
			}
		};
		host.run(1);
		assertTrue("the saved game read back", read[0]);
		assertEquals("the mail box", 7, mails.mails.size());
		int phrases = -1;
		for (int i = 0; i < mails.mails.size(); i++)
			if (mails.mails.get(i).getType() == 0)
				phrases = mails.mails.get(i).attachments[1];
		assertEquals("the friend's mail", 2, phrases);
		host.stop();
	}

	private static void press(Host host, int button)
	{
		Canvas.getInstance().tapButtons(button);
		host.run(0.5);
	}

	/** A tap at x,y of the game's view (the surfaces read a touch 18 pixels higher). */
	private static void tap(Host host, int x, int y)
	{
		GameView view = SurfaceManager.gameView;
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + y * view.getScalePercent() / 100f + 18);
	}
}
