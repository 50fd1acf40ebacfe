package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.IdeaData;

import game.Reinforce;
import game.Staff;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.ui.Canvas;

import surface.GameView;
import surface.SurfaceManager;

/**
 * Strengthening an idea: its window (148) 「强化」, the item (149), the floor (150), the wait
 * (158), whose tap ends the chain in the office; once the time has passed the office opens the
 * result (151), which closes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class IdeaReinforceTest
{
	@Test
	public void anIdeaIsStrengthenedThroughTheChainToItsResult() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		DataManager data = DataManager.getInstance();
		IdeaData idea = data.ideas[1];
		int level = idea.getLevel();
		// a second floor with staff, a strengthening item (flag 0x100, ☆上升)
		onGameThread(host, () -> {
			appData.player.addRoom(data.rooms[0]);
			appData.player.getRoom(1).addStaff(Staff.create(3));
			appData.player.getRoom(1).addStaff(Staff.create(4));
			data.items[63].addCount(1);
			AppData.showForm(SubForm2.createIdeaForm(idea));
		});
		assertTrue("its window", Office.waitForTop(host, 148));
		host.run(0.5);
		// 「强化」
		GameView view = SurfaceManager.gameView;
		host.tap(view.getOffsetX() + 88 * view.getScalePercent() / 100f, view.getOffsetY() + 204 * view.getScalePercent() / 100f + 18);
		assertTrue("items", Office.waitForTop(host, 149));
		confirm(host);
		assertTrue("floors", Office.waitForTop(host, 150));
		confirm(host);
		assertTrue("wait", Office.waitForTop(host, 158));
		Reinforce reinforce = appData.player.getReinforce(0);
		for (int i = 0; i < 20 && host.topForm() != appData.gameForm; i++)
			confirm(host);
		assertEquals("the office alone", 1, form.FormManager.getInstance().getFormCount());
		// the time passes
		onGameThread(host, () -> reinforce.progress.addLong(reinforce.getTimeCost()));
		assertTrue("result", host.runUntilTop(SubForm2.class, 5));
		assertEquals(151, subType(host));
		assertEquals(reinforce.isSuccess() ? level + 1 : level, idea.getLevel());
		for (int i = 0; i < 50 && host.topForm() != appData.gameForm; i++)
			confirm(host);
		assertTrue("back in the office", host.topForm() == appData.gameForm);
		host.stop();
	}

	private static int subType(Host host)
	{
		return host.topForm() instanceof SubForm ? ((SubForm)host.topForm()).subType : -1;
	}

	private static void onGameThread(Host host, Runnable work)
	{
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			work.run();
		};
		host.run(0.3);
	}

	/** The confirm key, as a player presses it. */
	private static void confirm(Host host)
	{
		onGameThread(host, () -> Canvas.getInstance().tapButtons(1 << 20));
		host.run(0.2);
	}
}
