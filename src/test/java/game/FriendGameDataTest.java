package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import form.TitleForm;
import host.Host;
import host.HostSurfaceView;
import main.AppData;
import ralrarex.android.util.FastVector;

/**
 * The friend upload's frame (FriendGameData.save: compressed, CRC64 in front, encrypted) read back by
 * toCompany, after a real boot has loaded the tables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FriendGameDataTest
{
	private static boolean booted;
	private Player player;

	/**
	 * A new game (booted once, as the game keeps its tables in singletons) whose one room holds
	 * the leader; its avatar layout is the one every save writes.
	 */
	@Before
	public void setUp() throws Exception
	{
		if (!booted)
		{
			Host host = Host.start(true);
			assertTrue(host.runUntilTop(TitleForm.class, 30));
			host.stop();
			booted = true;
		}
		AppData appData = AppData.getInstance();
		appData.resetGame();
		appData.saveData.ints[53] = 102;
		player = appData.player;
		player.avatar.resetSlots();
		Room room = new Room();
		room.staffSlots = new Staff[] { Staff.create(0) };
		player.rooms = new FastVector();
		player.rooms.add(room);
		player.avatar.stage = 2;
		player.getLeader().level = 7;
	}

	@Test
	public void savedFrameReadsBackEachTime()
	{
		FriendGameData data = new FriendGameData();
		data.savedData = FriendGameData.save();
		for (int i = 0; i < 2; i++)       // AppData.syncFriends reads the same frame again
		{
			FriendCompany company = data.toCompany(true);
			assertEquals(2, company.avatar.stage);
			assertNotNull(company.staff);
			assertEquals(player.getLeader().staffData, company.staff.staffData);
			assertEquals(7, company.staff.level);
		}
	}

	@Test
	public void corruptedFrameIsRefused() throws Exception
	{
		byte[] frame = FriendGameData.save();
		frame[frame.length - 1] ^= 1;
		// the checksum no longer matches the payload, so toCompany's unpack gives nothing
		Method unpack = FriendGameData.class.getDeclaredMethod("unpack", byte[].class);
		unpack.setAccessible(true);
		assertNull(unpack.invoke(null, (Object)frame));
	}
}
