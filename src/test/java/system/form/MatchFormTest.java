package system.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import form.FormManager;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.system.GameDataRecord;
import ralrarex.android.util.StreamUtil;

import system.RalrarexService;

/** The README's example: MatchForm opened over the office lists another player's company, with its nickname, and ranks both. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class MatchFormTest
{
	@Test
	public void visitListShowsAnotherPlayer() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// another player of the same server: its login, its nickname, its company's record as MatchForm uploads one
		// (its login sends the product and, unnamed, the locale's country, as the client's does)
		String other = get("login.php?pid=99&=JP").split("\n")[3];
		get("friend/regist_friend.php?userid=" + other + "&name=Bob");
		GameDataRecord record = new GameDataRecord(Integer.parseInt(other), 0);
		record.putLong("v0", appData.saveData.ints[38]);
		record.putLong("v1", 3L);
		record.putString("s0", "鲍勃工作室");
		record.putString("s1", "1,2,3,5000");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		record.putBytes("d0", png.toByteArray());
		record.putBytes("d1", new byte[1]);
		record.putLong("is_alive", 1L);
		RalrarexService.syncRecord(record);

		appData.frameHandler = () -> {
			appData.frameHandler = null;
			// the company saved as the game saves it; its record goes up with the list's first load
			appData.saveData();
			FormManager.getInstance().pushForm(new MatchForm());
		};
		assertTrue("visit list", host.runUntilTop(MatchForm.class, 5));
		MatchForm match = (MatchForm)host.topForm();
		for (int i = 0; i < 50 && ((Object[])field(match, "topVisitors")).length == 0; i++)
			host.run(0.2);
		Object[] listed = (Object[])field(match, "topVisitors");
		assertEquals("the other player only", 1, listed.length);
		assertEquals("鲍勃工作室", field(listed[0], "hotelName"));
		assertEquals("Bob", field(listed[0], "userName"));
		host.run(1);
		// 「榜单」: the ranking by v1, the visitors, holds both companies, each with its player's nickname
		host.tap(235, 332);
		for (int i = 0; i < 50 && ((MatchForm)host.topForm()).tab != 1; i++)
			host.run(0.2);
		host.run(2);
		Object[] ranked = ((Object[][])field(host.topForm(), "recentVisitors"))[0];
		assertEquals(2, ranked.length);
		assertEquals("Bob's visitors, not his year", 3, field(ranked[0], "guestCount"));
		host.shot("ranking");
		host.stop();
	}

	/** A plain request to the game server's stand-in, as another client sends it. */
	public static String get(String script) throws Exception
	{
		try (InputStream in = new URL("https://" + System.getProperty("game.server") + "/android/" + script).openStream())
		{
			return new String(StreamUtil.readAll(in), "UTF-8");
		}
	}

	private static Object field(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
