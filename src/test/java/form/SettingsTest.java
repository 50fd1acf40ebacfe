package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.io.RecordStore;
import ralrarex.android.util.Property;

import surface.GameView;
import surface.SurfaceManager;

/**
 * 「设定变更」 on the system page: a row tapped takes the setting's next value, which is saved at
 * once, so the boot's reading of the records (the system record, the game's) gives it back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class SettingsTest
{
	@Test
	public void aChangedSettingIsKeptForTheNextStart() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		MenuForm menu = appData.menuForm;
		tap(host, menu.itemX(4) + 24, menu.itemY(4) + 22);
		for (int i = 0; i < 50 && !(host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == 4); i++)
			host.run(0.1);
		tapRow(host, 0);
		// 金额显示 (the system record) and 画质 (the game's)
		tapRow(host, 3);
		tapRow(host, 4);
		assertEquals(1, appData.systemData.ints[14]);
		assertEquals(1, appData.saveData.ints[3]);
		host.stop();

		appData.systemData.ints[14] = 0;
		assertTrue(appData.hasSaveData());
		assertEquals("the money in $", 1, appData.systemData.ints[14]);
		Property game = AppData.newGameProperty();
		game.parseFrom(RecordStore.readRecord(0, AppData.playCount + 1));
		assertEquals("the drawing", 1, game.ints[3]);
	}

	private static void tapRow(Host host, int row)
	{
		tap(host, 120, 34 + row * 28 + 13);
		host.run(0.3);
	}

	/** A tap at x,y of the game's view (the surfaces read a touch 18 pixels higher). */
	private static void tap(Host host, int x, int y)
	{
		GameView view = SurfaceManager.gameView;
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + y * view.getScalePercent() / 100f + 18);
	}
}
