package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import data.DataManager;
import data.IdeaData;

import game.Reinforce;
import game.Staff;

import host.Host;
import host.HostSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;

import surface.GameView;
import surface.SurfaceManager;

/**
 * Strengthening an idea: its window (148) 「强化」, the item (149), the floor (150), the wait
 * (158), whose tap ends the chain in the office; once the time has passed the office opens the
 * result (151), which closes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class IdeaReinforceTest
{
	@Test
	public void anIdeaIsStrengthenedThroughTheChainToItsResult() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		DataManager data = DataManager.getInstance();
		IdeaData idea = data.ideas[1];
		int level = idea.getLevel();
		// a second floor with staff, a strengthening item (flag 0x100, ☆上升)
		onGameThread(host, () -> {
			appData.player.addRoom(data.rooms[0]);
			appData.player.getRoom(1).addStaff(Staff.create(3));
			appData.player.getRoom(1).addStaff(Staff.create(4));
			data.items[63].addCount(1);
			AppData.showForm(SubForm2.createIdeaForm(idea));
		});
		assertTrue("its window", Office.waitForTop(host, 148));
		host.run(0.5);
		// 「强化」
		GameView view = SurfaceManager.gameView;
		host.tap(view.getOffsetX() + 88 * view.getScalePercent() / 100f, view.getOffsetY() + 204 * view.getScalePercent() / 100f + 18);
		assertTrue("items", Office.waitForTop(host, 149));
		// its head, the idea and the prompt, stays on the canvas over its item slots
		String head = visibleText(host);
		for (String text : new String[] { idea.name, "要强化的道具" })
			assertTrue(text + " in " + head, head.indexOf(text) >= 0);
		confirm(host);
		assertTrue("floors", Office.waitForTop(host, 150));
		confirm(host);
		assertTrue("wait", Office.waitForTop(host, 158));
		Reinforce reinforce = appData.player.getReinforce(0);
		for (int i = 0; i < 20 && host.topForm() != appData.gameForm; i++)
			confirm(host);
		assertEquals("the office alone", 1, form.FormManager.getInstance().getFormCount());
		// the time passes
		onGameThread(host, () -> reinforce.progress.addLong(reinforce.getTimeCost()));
		assertTrue("result", host.runUntilTop(SubForm2.class, 5));
		assertEquals(151, subType(host));
		assertEquals(reinforce.isSuccess() ? level + 1 : level, idea.getLevel());
		for (int i = 0; i < 50 && host.topForm() != appData.gameForm; i++)
			confirm(host);
		assertTrue("back in the office", host.topForm() == appData.gameForm);
		// a strengthening whose idea has reached the top level meanwhile costs no time: its
		// progress shows done, where the office crashed dividing by zero
		onGameThread(host, () -> idea.addTrainingLevel(4));
		assertEquals(100, reinforce.getProgressPercent());
		host.stop();
	}

	private static int subType(Host host)
	{
		return host.topForm() instanceof SubForm ? ((SubForm)host.topForm()).subType : -1;
	}

	/** The text of the top form's frame that no fill drawn after it covers. */
	private static String visibleText(Host host)
	{
		List<Object[]> texts = new ArrayList<>();
		onGameThread(host, () -> host.topForm().draw(new Graphics(new android.graphics.Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				float[] at = { x, y - paint.getTextSize() / 3 };
				getMatrix().mapPoints(at);
				texts.add(new Object[] { text, at });
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint)
			{
				Matrix local = new Matrix();
				getMatrix().invert(local);
				Rect clip = getClipBounds();
				for (Iterator<Object[]> i = texts.iterator(); i.hasNext();) {
					float[] at = ((float[])i.next()[1]).clone();
					local.mapPoints(at);
					if (paint.getAlpha() == 255 && paint.getStyle() == Paint.Style.FILL
						&& new RectF(left, top, right, bottom).contains(at[0], at[1]) && clip.contains((int)at[0], (int)at[1]))
						i.remove();
				}
				super.drawRect(left, top, right, bottom, paint);
			}
		})));
		StringBuilder visible = new StringBuilder();
		for (Object[] text : texts)
			visible.append(text[0]);
		return visible.toString();
	}

	private static void onGameThread(Host host, Runnable work)
	{
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			work.run();
		};
		host.run(0.3);
	}

	/** The confirm key, as a player presses it. */
	private static void confirm(Host host)
	{
		onGameThread(host, () -> Canvas.getInstance().tapButtons(1 << 20));
		host.run(0.2);
	}
}
