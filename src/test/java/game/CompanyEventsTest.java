package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import form.SubForm;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What happens to a company over time: its queued events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class CompanyEventsTest
{
	/** An event queued by the game (no proposals left after a meeting) opens its form in the office. */
	@Test
	public void aQueuedEventRunsInTheOffice() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			DataManager.getInstance().events[212].fireUnchecked();
		};
		assertTrue("its form", host.runUntilTop(SubForm.class, 5));
		SubForm form = (SubForm)host.topForm();
		assertEquals(6, form.subType);
		assertEquals("这次没有新的企划书。", form.message);
		assertTrue("closed, the event leaves the queue", host.runUntilOffice(5));
		assertTrue(appData.player.delayEvents.isEmpty());
		host.stop();
	}
}
