package system.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import form.TitleForm;

import host.Host;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServer;

import surface.GameView;
import surface.SurfaceManager;

import system.friend.ui.FriendData;

/** The title's 「朋友」: register a nickname, the friend list, then a search by ID that finds the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FriendFormTest
{
	/** The friend forms are drawn 24 pixels lower than the game's view origin (form units). */
	private static final int TOP = 24;

	@Test
	public void registeringOpensTheListWhoseSearchFindsThePlayerById() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		// the title's second menu row; its menu shows after the opening, so the tap is repeated
		for (int i = 0; i < 30 && !(host.topForm() instanceof FriendForm); i++)
		{
			host.tap(160, 340 + 18);
			host.runUntilTop(FriendForm.class, 1);
		}
		assertEquals("register", 0, state(host));
		assertTrue("friend.dat, the screens' sprites", FriendForm.resources != null);
		GameView view = SurfaceManager.gameView;
		enter(host, view, 119, "测试");
		tap(host, view, 120, 178);
		host.run(2);
		assertTrue("registered", FriendData.current().hasPlayerId());
		// the first visit shows 「关于朋友」 over the list; closed, the list (empty slots) stays
		assertEquals("about friends", 11, state(host));
		tap(host, view, 120, 200);
		host.run(1);
		assertEquals("list", 2, state(host));
		// an empty slot opens the ID search
		tap(host, view, 120, 100);
		host.run(1);
		assertEquals("search", 3, state(host));
		enter(host, view, 143, GameServer.USER_ID);
		tap(host, view, 120, 170);
		host.run(2);
		FriendForm found = (FriendForm)host.topForm();
		assertEquals("apply?", 4, found.state);
		assertEquals(GameServer.USER_ID, found.friend.id.toString());
		assertEquals("测试\b", found.friend.message.toString());
		host.stop();
	}

	private static int state(Host host)
	{
		return host.topForm() instanceof FriendForm ? ((FriendForm)host.topForm()).state : -1;
	}

	/** Taps the text box at form y and types the text into the input panel. */
	private static void enter(Host host, GameView view, int y, String text)
	{
		EditText box = null;
		for (int i = 0; i < 10 && box == null; i++)
		{
			tap(host, view, 120, y);
			host.run(0.5);
			box = find(host.main.getWindow().getDecorView(), EditText.class, null);
		}
		assertTrue("input panel", box != null);
		box.setText(text);
		find(host.main.getWindow().getDecorView(), Button.class, "决定").performClick();
		host.run(1);
	}

	/** A tap at form x,y (the surfaces read a touch 18 pixels higher: SurfaceBase's status bar). */
	private static void tap(Host host, GameView view, int x, int y)
	{
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + (y + TOP) * view.getScalePercent() / 100f + 18);
	}

	/** The first view of the class in the tree, with the given text unless text is null. */
	private static <T extends View> T find(View view, Class<T> type, String text)
	{
		if (type.isInstance(view) && (text == null || text.equals(((TextView)view).getText().toString())))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				T found = find(((ViewGroup)view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
