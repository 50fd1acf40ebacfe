package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The world (62): an area chosen is entered once its cost in items is paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class WorldJobTest
{
	@Test
	public void theWorldExpandsForItsCost() throws Exception
	{
		Host host = Host.startInOffice();
		OfficeSteps steps = new OfficeSteps(host);
		DataManager data = DataManager.getInstance();
		steps.onGameThread(() -> {
			data.items[0].addCount(5);
			AppData.showForm(SubForm.create(SubForm.WORLD));
		});
		steps.await(SubForm.WORLD);
		host.shot("world");
		steps.confirm(SubForm.CHOICE);    // 北京: its cost asked
		steps.confirm(SubForm.MESSAGE);   // 是
		assertTrue(data.areas[0].done);
		assertEquals(5 - data.areas[0].getCost(0), data.items[0].getCount());
		host.stop();
	}
}
