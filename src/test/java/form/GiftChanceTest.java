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

import ralrarex.android.ui.Canvas;

/**
 * The company's level-up shows its level; the fifteenth opens the gift chance, whose gift list
 * with no friends stays open on a confirm and is left through the back key's question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class GiftChanceTest
{
	@Test
	public void theFifteenthLevelOpensTheGiftChance() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			appData.player.setLevel(14);
			appData.player.gainExp(1000000);
		};
		assertTrue("level-up", Office.waitForTop(host, 77));
		host.run(0.5);
		assertEquals("Lv15", 15, appData.player.getLevel());
		assertTrue(((SubForm)host.topForm()).message.contains("Lv15"));
		confirm(host);
		assertTrue("gift chance", Office.waitForTop(host, 156));
		confirm(host);
		assertTrue("gift list", Office.waitForTop(host, 152));
		confirm(host);
		host.run(1);
		assertEquals("no friend to choose", 152, ((SubForm)host.topForm()).subType);
		host.tap(276, 407);
		assertTrue("quit?", Office.waitForTop(host, SubForm.CHOICE));
		// 「是」, left of the 「否」 the question starts on
		Canvas.getInstance().tapButtons(1 << 16);
		confirm(host);
		// back in the office, where the level's trophies are won (their popups answered)
		assertTrue(host.runUntilOffice(10));
		host.stop();
	}

	private static void confirm(Host host)
	{
		host.run(1);
		Canvas.getInstance().tapButtons(1 << 20);
		host.run(0.5);
	}
}
