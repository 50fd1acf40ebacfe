package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import game.Player;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The meeting's room reward (sub-type 34) hands its queued item over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class RoomRewardTest
{
	@Test
	public void theMeetingsItemIsHandedOverByTheRoomReward() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		Player player = appData.player;
		// as the meeting's end queues its item and opens the reward
		Office.onGameThread(host, () -> {
			player.addSlotEntry(2, new int[] { 2, 3, 1, 0, 0, 0 });
			SubForm reward = SubForm.createRoomForm(player.getRoom(0), 2);
			reward.rewardMode = true;
			AppData.showForm(reward);
		});
		assertTrue("the reward", Office.waitForTop(host, 34));
		int before = DataManager.getInstance().items[3].getCount();
		Office.tap(host, 120, 168);
		host.run(0.5);
		assertEquals("handed over", before + 1, DataManager.getInstance().items[3].getCount());
		assertEquals("taken from the queue", 0, player.getSlotQueueSize(2));
		host.stop();
	}
}
