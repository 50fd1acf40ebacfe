package form;

import static org.junit.Assert.assertTrue;

import data.DataManager;

import ext.util.ExLong;

import game.Player;

import host.Host;
import host.HostSurfaceView;

import java.lang.reflect.Field;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A platform announced (21, as EventData's command 7 opens it) is developed on the first floor,
 * its staff make its contents, and once its time has passed the office tells it is complete (18).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class PlatformJobTest
{
	@Test
	public void aPlatformsDevelopmentCompletes() throws Exception
	{
		Host host = Host.startInOffice();
		OfficeSteps steps = new OfficeSteps(host);
		Player player = AppData.getInstance().player;
		DataManager data = DataManager.getInstance();
		steps.onGameThread(() -> {
			player.addMoney(data.platforms[1].baseCost);
			data.platforms[1].startTimer();
			AppData.showForm(SubForm.openPlatformForm(data.platforms[1]));
		});
		assertTrue(steps.await(SubForm.PLATFORM).message.startsWith("掌机"));
		steps.confirm(SubForm.MESSAGE);   // 开发
		assertTrue(player.isDeveloping() && player.getRoom(0).isPaused());
		assertTrue(host.runUntilOffice(5));
		// its time (a minute for each content) passes
		Field time = Player.class.getDeclaredField("developTime");
		time.setAccessible(true);
		// up to the first 5 %, where the floor's staff add their share to the first content
		((ExLong)time.get(player)).setLong(8000L);
		host.run(2);
		((ExLong)time.get(player)).setLong(3 * 60000L);
		String made = steps.await(SubForm.PLATFORM_COMPLETE).message;
		assertTrue(made, made.contains("下载版") && !made.contains("下载版 0pt"));
		host.shot("platform-complete");
		assertTrue(!player.isDeveloping() && !player.getRoom(0).isPaused());
		host.stop();
	}
}
