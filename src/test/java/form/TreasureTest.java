package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import game.Player;
import game.Staff;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The treasures a development put in its tray (Player.slotQueues[3], as DevelopForm queues them)
 * are paid out one by one (23) once its result is confirmed, before the release result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class TreasureTest
{
	@Test
	public void aTreasureFoundInADevelopmentIsPaidOut() throws Exception
	{
		Host host = Host.startInOffice();
		OfficeSteps steps = new OfficeSteps(host);
		AppData appData = AppData.getInstance();
		Player player = appData.player;
		long money = player.getMoney();
		steps.onGameThread(() -> {
			int staffId = ((Staff)player.getRoom(0).getStaffCopies().get(0)).uniqueId;
			appData.currentProposal = player.addProposal(0, staffId, 1);
			player.addSlotEntry(3, new int[] { 0, 700, -1 });   // money
			player.addSlotEntry(3, new int[] { 8, 1, -1 });     // a special command, 改良
			player.addSlotEntry(3, new int[] { 2, 1, -1 });     // an item, while the items are full
			DataManager.getInstance().items[0].addCountWithLimit(player.getItemCapacity() - Player.getTotalItemCount(), true);
			AppData.showForm(SubForm.createDevelopResult(player.getRoom(0), 0, false, "开发完了"));
		});
		steps.await(SubForm.DEVELOP_RESULT);
		assertTrue(steps.confirm(SubForm.TREASURE).message.contains("700"));
		host.shot("treasure");
		assertTrue(steps.confirm(SubForm.TREASURE).message.contains("改良"));
		assertEquals(money + 700, player.getMoney());
		// the item found with the items full was lost without a word: the player is told, the
		// window closes and the item waits in the tray
		steps.confirm(SubForm.TREASURE);
		assertTrue(steps.confirm(SubForm.MESSAGE).message.contains("道具已满"));
		steps.confirm(SubForm.RELEASE_RESULT);
		assertEquals(1, player.getReleaseOptionEventCount(1));
		assertEquals(1, player.getSlotQueueSize(3));
		host.stop();
	}
}
