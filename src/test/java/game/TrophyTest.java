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

/** Trophies won in the office and the prizes given for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class TrophyTest
{
	/** The company's money reaches the first trophy's 10000: it is won and its prize shows. */
	@Test
	public void aTrophyMetIsWonAndItsPrizeShown() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		DataManager data = DataManager.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			// the trophies and prizes as a new game starts them (BaseData.reset)
			for (int i = 0; i < data.trophies.length; i++)
				data.trophies[i].reset();
			for (int i = 0; i < data.prizes.length; i++)
				data.prizes[i].reset();
			appData.player.addMoney(10000);
		};
		assertTrue("its prize", host.runUntilTop(SubForm.class, 5));
		SubForm prize = (SubForm)host.topForm();
		assertEquals(20, prize.subType);
		assertTrue(prize.message, prize.message.contains("资金达到1万") && prize.message.contains(data.prizes[0].label));
		assertTrue("won", data.trophies[0].isLocked());
		assertTrue(data.prizes[0].isComplete());
		host.stop();
	}
}
