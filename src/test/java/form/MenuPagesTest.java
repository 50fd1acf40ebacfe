package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.HostSurfaceView;

import mail.form.MailForm;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.form.FormBase;

import surface.GameView;
import surface.SurfaceManager;

/**
 * The bottom menu's pages: a slot tapped over a page slides to its page, whose rows lead on (a drag
 * scrolls them); the staff page lists the staff.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class MenuPagesTest
{
	@Test
	public void slotTapsSlideBetweenPagesAndTheSystemPagesMailRowOpensTheMailBox() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// slot 1 tapped on the office's bar: the staff page lists the three staff on the first floor
		MenuForm menu = appData.menuForm;
		GameView view = SurfaceManager.gameView;
		tap(host, view, menu.itemX(1) + 24, menu.itemY(1) + 22);
		assertTrue("page 10", waitForPage(host, 10));
		host.run(0.5);
		assertEquals("the staff listed", 3, ((SubForm)host.topForm()).selectableCount);
		// the staff page lets go of the bar: slot 2 tapped over it, then slot 4 over page 11
		tap(host, view, menu.itemX(2) + 24, menu.itemY(2) + 22);
		assertTrue("page 11", waitForPage(host, 11));
		// its 「家具」 lists eight pieces in seven rows: a drag up from the sixth row to the second (as
		// the start's drag= step) scrolls them and picks no piece
		tap(host, view, 120, 34 + 28 + 13);
		host.run(1);
		SubForm page = (SubForm)host.topForm();
		float x = view.getOffsetX() + 120 * view.getScalePercent() / 100f;
		host.drag(x, view.getOffsetY() + (34 + 5 * 28 + 13) * view.getScalePercent() / 100f + 18, x, view.getOffsetY() + (34 + 28 + 13) * view.getScalePercent() / 100f + 18);
		host.run(0.5);
		assertEquals("scrolled to the last row", 1, page.scrollRow);
		assertSame("no piece picked", page, host.topForm());
		tap(host, view, menu.itemX(4) + 24, menu.itemY(4) + 22);
		assertTrue("page 4", waitForPage(host, 4));
		assertEquals("page 11 made way: the office and page 4", 2, FormManager.getInstance().getFormCount());
		// the page's second row, 「邮件」
		tap(host, view, 120, 34 + 28 + 13);
		assertTrue("mail box", host.runUntilTop(MailForm.class, 5));
		host.run(1);
		assertNotNull("the mail box's pack (mail.dat) loaded", MailForm.resources);
		host.stop();
	}

	private static boolean waitForPage(Host host, int subType)
	{
		for (int i = 0; i < 50; i++)
		{
			FormBase top = host.topForm();
			if (top instanceof SubForm && ((SubForm)top).subType == subType)
				return true;
			host.run(0.1);
		}
		return false;
	}

	/** A tap at x,y of the game's view (the surfaces read a touch 18 pixels higher: SurfaceBase's status bar). */
	private static void tap(Host host, GameView view, int x, int y)
	{
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + y * view.getScalePercent() / 100f + 18);
	}
}
