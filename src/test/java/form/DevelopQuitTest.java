package form;

import static org.junit.Assert.assertTrue;

import data.DataManager;

import game.Staff;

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
 * The development's right soft key 「选择」 asks whether to end it; 「是」 (result 1) ends it at
 * once, with its result window (bugs found first are fixed in its late stage).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class DevelopQuitTest
{
	@Test
	public void yesToTheQuitQuestionEndsTheDevelopment() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		onGameThread(() -> {
			int staffId = ((Staff)appData.player.getRoom(0).getStaffCopies().get(0)).uniqueId;
			for (int i = 0; ; i++)
				if (DataManager.getInstance().ideas[i].kind == 0) {
					appData.player.addProposal(i, staffId, 1);
					break;
				}
			AppData.showForm(SubForm.create(52));
		});
		assertTrue("proposals", host.runUntilTop(SubForm.class, 10));
		onGameThread(() -> Canvas.getInstance().tapButtons(1 << 20));
		assertTrue("development", host.runUntilTop(DevelopForm.class, 10));
		host.run(1);
		onGameThread(() -> Canvas.getInstance().tapButtons(1 << 22));
		assertTrue("the question", host.runUntilTop(SubForm.class, 5)
			&& ((SubForm)host.topForm()).subType == SubForm.QUIT_CONFIRM);
		SubForm question = (SubForm)host.topForm();
		onGameThread(() -> {
			question.applySetting(SubForm.TOUCH_ROW, 1);
			Canvas.getInstance().tapButtons(1 << 20);
		});
		// at once its end: the result window, or first the notice of bugs, which the late stage fixes
		for (int i = 0; i < 30 && endStep(host) < 0; i++)
			host.run(0.1);
		assertTrue("the development's end", endStep(host) >= 0);
		boolean ended = endStep(host) == SubForm.DEVELOP_RESULT;
		for (int i = 0; i < 120 && !ended; i++)
		{
			if (host.topForm() instanceof SubForm)
				onGameThread(() -> Canvas.getInstance().tapButtons(1 << 20));
			host.run(0.5);
			ended = endStep(host) == SubForm.DEVELOP_RESULT;
		}
		assertTrue("the result window", ended);
		host.stop();
	}

	/** the sub-type of the development's end on top (37 or 38), else -1 */
	private static int endStep(Host host)
	{
		int subType = host.topForm() instanceof SubForm ? ((SubForm)host.topForm()).subType : -1;
		return subType == SubForm.BUG_FIX || subType == SubForm.DEVELOP_RESULT ? subType : -1;
	}

	private static void onGameThread(Runnable step)
	{
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			step.run();
		};
	}
}
