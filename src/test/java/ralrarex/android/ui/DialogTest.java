package ralrarex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** show answers the button codes its callers test: 4 yes, 8 no, 2 cancel, 1 OK. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
	/** Shows a dialog of the kind on a game thread and presses the button (or cancels, for 0). */
	private int answer(int kind, int button) throws Exception
	{
		ShadowAlertDialog.reset();
		FutureTask<Integer> shown = new FutureTask<Integer>(() -> new Dialog(kind, "").show());
		new Thread(shown).start();
		while (ShadowAlertDialog.getLatestAlertDialog() == null)
			shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (button == 0)
			dialog.cancel();
		else
			dialog.getButton(button).performClick();
		while (!shown.isDone())
			shadowOf(Looper.getMainLooper()).idle();
		return shown.get();
	}

	@Test
	public void buttonsAnswerTheirCodes() throws Exception
	{
		Robolectric.buildActivity(TestApplication.class).setup();
		assertEquals(4, answer(3, DialogInterface.BUTTON_POSITIVE));
		assertEquals(8, answer(3, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, answer(4, DialogInterface.BUTTON_NEUTRAL));
		assertEquals(2, answer(4, 0));
		assertEquals(1, answer(0, DialogInterface.BUTTON_NEGATIVE));
	}
}
