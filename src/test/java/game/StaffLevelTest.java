package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.JobData;

import form.SubForm;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.ui.Canvas;

/**
 * A staff member's experience pays out in the office until the job's top level (159); the job's
 * three items, once held, go in (163), and the staff member evolves into the next job (35).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class StaffLevelTest
{
	@Test
	public void aStaffMemberLevelsUpAndEvolves() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// a member found in a world area (StaffData.age 1: one evolution) on a second floor, with
		// the experience that trained points bring
		Staff staff = Staff.create(16);
		JobData job = staff.getJob();
		onGameThread(host, () -> {
			appData.player.addRoom(DataManager.getInstance().rooms[0]);
			appData.player.getRoom(1).addStaff(staff);
			staff.addExp(300);
		});
		assertTrue("top level", waitForSubType(host, 159, 20));
		assertEquals(job.maxLevel, staff.level);
		confirmUntil(host, () -> host.topForm() == appData.gameForm);
		onGameThread(host, () -> {
			for (int i = 0; i < 3; i++)
				DataManager.getInstance().items[staff.getJobItemId(i)].addCount(1);
		});
		assertTrue("items in", waitForSubType(host, 163, 5));
		assertTrue(staff.hasAllTraits());
		confirmUntil(host, () -> host.topForm() != null && ((SubForm)host.topForm()).subType == 35);
		assertEquals("next job", job.growth, staff.getJob().dataId);
		assertEquals(1, staff.level);
		host.stop();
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

	/** The confirm key, as a player presses it, until the condition holds (at most 20 s). */
	private static void confirmUntil(Host host, java.util.function.BooleanSupplier done)
	{
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			onGameThread(host, () -> Canvas.getInstance().tapButtons(1 << 20));
		assertTrue(done.getAsBoolean());
	}

	private static boolean waitForSubType(Host host, int subType, double seconds)
	{
		for (int i = 0; i < seconds * 10; i++)
		{
			if (host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == subType)
				return true;
			host.run(0.1);
		}
		return false;
	}
}
