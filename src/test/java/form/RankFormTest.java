package form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.HostSurfaceView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.ui.Canvas;

/**
 * The net ranking from page 11's 「Net榜单」: the game's best score is sent and ranked among the
 * scores of ten other players (sent with their own requests); the list of the best shows them a
 * page at a time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class RankFormTest
{
	private static final int CONFIRM = 1 << 20;
	private static final int NEXT = 1 << 19;
	private static final int PREV = 1 << 17;

	@Test
	public void theGamesScoreIsRankedAmongTheOthersAndListedByPages() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		for (int i = 1; i <= 10; i++)
		{
			String id = ask("", "login.php").split("\n")[2];
			ask(id, "friend/regist_friend.php?name=" + URLEncoder.encode("玩家" + i, "UTF-8"));
			ask(id, "ranking.php?t=0&s=" + i * 100 + "&f=0");
		}
		Office.onGameThread(host, () -> {
			appData.setBest0(550);
			appData.rankData.strings[0] = "测试游戏";
		});

		Office.tapSlot(host, 2);
		assertTrue("page 11", Office.waitForTop(host, 11));
		Office.tapRow(host, 3);
		assertTrue("the ranking", host.runUntilTop(RankForm.class, 5));
		RankForm rank = (RankForm)host.topForm();
		for (int i = 0; i < 50 && !rank.loaded; i++)
			host.run(0.1);
		host.run(0.5);
		host.shot("ranking");
		String[] ranks = (String[])field(rank, "rankNames");
		assertEquals("a week", "6位/11位", ranks[1]);
		assertEquals("all time", "6位/11位", ranks[3]);

		press(host, CONFIRM);
		String[][] entries = (String[][])field(rank, "entries");
		assertEquals("the first page", 10, entries.length);
		// the game's nickname as it registered it, with the client's mark of typed text
		assertArrayEquals(new String[] { "6", "550", "测试\b" }, entries[5]);
		assertEquals(1, field(rank, "nextPageCount"));
		host.shot("ranking_list");
		press(host, NEXT);
		entries = (String[][])field(rank, "entries");
		assertArrayEquals(new String[] { "11", "100", "玩家1" }, entries[0]);
		assertEquals(-1, field(rank, "nextPageCount"));
		press(host, PREV);
		assertEquals("back on the first page", 10, ((String[][])field(rank, "entries")).length);
		host.stop();
	}

	private static void press(Host host, int button)
	{
		Office.onGameThread(host, () -> Canvas.getInstance().tapButtons(button));
		host.run(1);
	}

	/** Another player's plain request to the game server's stand-in: the answer after "OK". */
	private static String ask(String user, String script) throws Exception
	{
		URL url = new URL("https://" + System.getProperty("game.server") + "/android" + script + (script.contains("?") ? "&" : "?") + "userid=" + user);
		try (InputStream in = url.openStream())
		{
			return new String(in.readAllBytes(), "UTF-8").substring(3);
		}
	}

	private static Object field(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
