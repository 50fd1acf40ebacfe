package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import game.Room;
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
 * Hiring: the formal meeting's result (33) sends the new staff member to the reserve while no
 * floor has a free desk (16); an applicant (26) hired takes a free desk on a floor; the floor's
 * staff list (164) shows the new member's skill (53).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class HireTest
{
	@Test
	public void aHireTakesAFreeDeskOrTheReserveAndShowsItsSkill() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// the first floor's desks are taken: the meeting's hire waits in the reserve
		int free = appData.player.countFreeReserveSlots();
		open(host, SubForm.createResultForm(false, false, null, true));
		assertEquals("staff full", SubForm.STAFF_FULL, ((SubForm)host.topForm()).subType);
		assertEquals("in the reserve", free - 1, appData.player.countFreeReserveSlots());
		confirm(host);
		// a second floor with free desks: the applicant hired joins it
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			appData.player.addRoom(DataManager.getInstance().rooms[0]);
		};
		host.run(0.3);
		open(host, SubForm.applicants());
		Staff applicant = ((SubForm)host.topForm()).targetStaff;
		confirm(host);
		assertEquals("hired", SubForm.RESULT, ((SubForm)host.topForm()).subType);
		Room floor = appData.player.getRoom(1);
		assertTrue("on the second floor", floor.getStaffList().contains(applicant));
		confirm(host);
		// the floor's staff list: the row shows the member's skill
		open(host, SubForm2.createStaffSelectForm(1));
		GameView view = SurfaceManager.gameView;
		host.tap(view.getOffsetX() + 116 * view.getScalePercent() / 100f, view.getOffsetY() + (21 + 37 + 13) * view.getScalePercent() / 100f + 18);
		for (int i = 0; i < 50 && ((SubForm)host.topForm()).subType != SubForm.SKILL; i++)
			host.run(0.1);
		SubForm skill = (SubForm)host.topForm();
		assertEquals("skill", SubForm.SKILL, skill.subType);
		assertEquals(applicant.getSkill().name, skill.title);
		host.stop();
	}

	/** Opens the form over the office on the game's thread, as the game's callers do. */
	private static void open(Host host, SubForm form)
	{
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(form);
		};
		host.runUntilTop(SubForm.class, 5);
		host.run(1);
	}

	/** The confirm key, as a player presses it. */
	private static void confirm(Host host)
	{
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			Canvas.getInstance().tapButtons(1 << 20);
		};
		host.run(0.5);
	}
}
