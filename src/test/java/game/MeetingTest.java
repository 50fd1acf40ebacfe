package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.IdeaData;

import form.MenuForm;
import form.SubForm;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.form.FormBase;
import ralrarex.android.ui.Canvas;

import surface.GameView;
import surface.SurfaceManager;

import system.friend.MyFriend;

/**
 * The meetings started from menu page 48: the meeting spends a meeting point and gives ideas, and
 * the first one publishes the formal meeting, which costs 8 coins and ends with its reward.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class MeetingTest
{
	@Test
	public void aMeetingFromPage48SpendsAPointAndGivesIdeasThenTheFormalMeetingGivesItsReward() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		int points = appData.player.getMeetingPoints();
		int ideas = ideaQuantities();
		// slot 0 (again if a popup over the office took the tap), then the page's first row, 「会议」
		MenuForm menu = appData.menuForm;
		GameView view = SurfaceManager.gameView;
		for (int i = 0; i < 3 && !isSubType(host.topForm(), 48); i++)
		{
			host.runUntilOffice(5);
			tap(host, view, menu.itemX(0) + 24, menu.itemY(0) + 22);
			waitForSubType(host, 48, 5);
		}
		assertTrue("page 48", isSubType(host.topForm(), 48));
		host.run(0.5);
		tap(host, view, 120, 34 + 13);
		assertTrue("meeting", waitForSubType(host, 9, 5));
		// 「开始」, then the confirm key through the skips and the ideas, until the meeting closes
		for (int i = 0; i < 150 && !isSubType(host.topForm(), 48); i++)
		{
			Canvas.getInstance().tapButtons(1 << 20);
			host.run(0.2);
		}
		assertTrue("back on page 48", isSubType(host.topForm(), 48));
		assertEquals("one meeting point spent", points - 1, appData.player.getMeetingPoints());
		assertTrue("ideas found", ideaQuantities() > ideas);
		// the second row: the new game's 2 coins and a friend's reward (FriendForm) pay for it; a
		// host whose style finds rare items
		assertTrue("published", appData.player.isGuideUnlocked(4));
		MyFriend.grantCoins(6);
		appData.player.avatar.setStyle(1);
		tap(host, view, 120, 34 + 28 + 13);
		assertTrue("formal meeting", waitForSubType(host, 9, 5));
		for (int i = 0; i < 150 && isSubType(host.topForm(), 9); i++)
		{
			Canvas.getInstance().tapButtons(1 << 20);
			host.run(0.2);
		}
		assertEquals(0, appData.player.getCoins());
		assertTrue("the reward shown in the office", isSubType(host.topForm(), 34));
		int[] reward = (int[])appData.player.getSlotQueue(2).get(0);
		assertTrue("a rare item", DataManager.getInstance().items[reward[1]].hasFlag(8));
		host.stop();
	}

	private static int ideaQuantities()
	{
		int total = 0;
		IdeaData[] ideas = DataManager.getInstance().ideas;
		for (int i = 0; i < ideas.length; i++)
			total += ideas[i].getQuantity() + ideas[i].getKnowHow();
		return total;
	}

	private static boolean isSubType(FormBase form, int subType)
	{
		return form instanceof SubForm && ((SubForm)form).subType == subType;
	}

	private static boolean waitForSubType(Host host, int subType, double seconds)
	{
		for (int i = 0; i < seconds * 10; i++)
		{
			if (isSubType(host.topForm(), subType))
				return true;
			host.run(0.1);
		}
		return isSubType(host.topForm(), subType);
	}

	/** A tap at x,y of the game's view (the surfaces read a touch 18 pixels higher). */
	private static void tap(Host host, GameView view, int x, int y)
	{
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + y * view.getScalePercent() / 100f + 18);
	}
}
