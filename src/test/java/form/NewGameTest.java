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

/** The title's "游戏开始": without a save the company is named and a new game starts (the tables started over); with one it goes on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class NewGameTest
{
	@Test
	public void newGameNamesTheCompanyAndSavesItThenTheTitleContinuesIt() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		// a trophy's state left from an earlier game
		DataManager.getInstance().trophies[1].status = 2;
		// with no save the new-game popup puts the name panel over the game's view
		for (int i = 0; i < 30 && !(host.topForm() instanceof SubForm); i++)
		{
			host.tap(160, 282);
			host.run(0.5);
		}
		host.type("测试公司");
		host.press("决定");
		// "是" in 「测试公司」这样可以吗?, then the title fades into the game
		host.run(1);
		host.tap(93, 190);
		assertInGame(host);
		assertEquals("the new game starts the tables over", 0, DataManager.getInstance().trophies[1].status);

		// the save goes on from the title: the game keeps its state in singletons, so one JVM
		// starts the program once; the title comes back as the boot brings it (BootForm), on
		// the game's thread
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			FormManager.getInstance().setRootForm(appData.nextForm);
		};
		assertTrue("title again", runUntilRoot(host, TitleForm.class, 10));
		for (int i = 0; i < 30 && !runUntilRoot(host, GameForm.class, 1); i++)
			host.tap(160, 282);
		assertInGame(host);
		host.stop();
	}

	/** The game's form at the root (the title gone) and running, and the company named. */
	private static void assertInGame(Host host)
	{
		assertTrue("in game", runUntilRoot(host, GameForm.class, 10));
		assertTrue("the office in play", host.runUntilOffice(10));
		int ticks = AppData.getInstance().player.tickCount;
		host.run(1);
		assertTrue("the game goes on", AppData.getInstance().player.tickCount > ticks);
		assertEquals("the session's clock synced with the server", 1, AppData.getInstance().player.syncState);
		// an edited name keeps the panel's marker, which the game's text drops when it is shown
		assertEquals("测试公司\b", AppData.getInstance().player.companyName);
	}

	private static boolean runUntilRoot(Host host, Class<?> formClass, double seconds)
	{
		FormManager forms = FormManager.getInstance();
		for (int i = 0; i < seconds * 10 && !formClass.isInstance(forms.formAt(0)); i++)
			host.run(0.1);
		return formClass.isInstance(forms.formAt(0));
	}
}
