package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import host.Host;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ralrarex.android.ui.Canvas;

/**
 * The back key in the office reaches the activity, which asks 「结束游戏」; 「是」 ends the program.
 * Without the game.debug setting the office's left soft key, the debug menu's, stays blank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class QuitTest
{
	@Test
	public void theBackKeyAsksToEndTheGameAndYesEndsIt() throws Exception
	{
		Host host = Host.startInOffice();
		assertEquals("no debug menu", "", Canvas.getInstance().getLeftSoftKey());
		host.back();
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			host.run(0.1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("结束游戏", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 50 && !host.main.isFinishing(); i++)
			host.run(0.1);
		assertTrue("the program ends", host.main.isFinishing());
	}
}
