package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.Camera;
import game.Staff;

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

/** The bottom menu's pages: a slot tapped over a page slides to its page, whose rows lead on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class MenuPagesTest
{
	@Test
	public void slotTapsSlideBetweenPagesAndTheSystemPagesMailRowOpensTheMailBox() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		AppData appData = AppData.getInstance();
		// on the game's thread, as GameFormTest does: a new company with three staff on its first
		// floor (the player's update needs them), then the in-game forms in the title's places
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			appData.resetGame();
			appData.player.initCompany("测试");
			for (int i = 0; i < 3; i++)
				appData.player.getRoom(0).addStaff(Staff.create(i));
			FormManager forms = FormManager.getInstance();
			Camera.getInstance().setPositionX(0);
			forms.setRootForm(appData.gameForm);
			try
			{
				forms.setRealTimeForm(appData.infoForm);
				forms.setMenuForm(appData.menuForm);
			}
			catch (java.io.IOException e)
			{
				throw new RuntimeException(e);
			}
		};
		assertTrue("office", host.runUntilTop(GameForm.class, 10));
		// slot 2 tapped on the office's bar, then slot 4 on the bar over page 11, which makes way
		MenuForm menu = appData.menuForm;
		GameView view = SurfaceManager.gameView;
		tap(host, view, menu.itemX(2) + 24, menu.itemY(2) + 22);
		assertTrue("page 11", waitForPage(host, 11));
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
