package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;
import data.RouletteData;

import game.Player;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A new day's login bonus (154) leads to the roulette (28), whose turn spends the day's point for its prize. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class LoginRouletteTest
{
	@Test
	public void theLoginRouletteGrantsItsPrize() throws Exception
	{
		Host host = Host.startInOffice();
		OfficeSteps steps = new OfficeSteps(host);
		Player player = AppData.getInstance().player;
		DataManager data = DataManager.getInstance();
		data.roulettes = new RouletteData[] { data.roulettes[1] };   // one prize: a coin
		int coins = player.getCoins();
		int points = player.getLoginPoints();
		// a new day, as Player.syncServerTime and the sync form (105) open it
		steps.onGameThread(() -> {
			player.addLoginPoints(1);
			AppData.showForm(SubForm2.createConfirmForm(true));
		});
		steps.await(154);
		host.run(6);
		steps.confirm(SubForm.LOGIN_ROULETTE);
		steps.confirm(SubForm.LOGIN_ROULETTE);   // 转动
		host.run(1);
		host.shot("roulette");
		assertTrue(((SubForm)host.topForm()).message.startsWith("获得了"));
		assertEquals(coins + 1, player.getCoins());
		assertEquals(points, player.getLoginPoints());
		host.stop();
	}
}
