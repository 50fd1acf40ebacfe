package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.IApplication;

/**
 * The generic popups answer their buttons and close, opened the way their callers open them:
 * the title's quit question (TitleForm:574/641), the mail questions (MailForm:1183, 1026) and the
 * boot's error (BootForm:391). The host activity runs no game loop, so each frame is stepped here.
 */
@RunWith(RobolectricTestRunner.class)
public class SubFormPopupTest
{
	/** An application that only provides the canvas and the form manager. */
	public static class Host extends IApplication
	{
		@Override
		protected void runMain()
		{
		}

		@Override
		public void releaseSurfaces()
		{
		}

		@Override
		public ralrarex.android.form.FormManager getFormManager()
		{
			return FormManager.getInstance();
		}
	}

	private Canvas canvas;
	private FormManager manager;

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(Host.class).create();
		canvas = Canvas.getInstance();
		canvas.clearInputState();
		manager = FormManager.getInstance();
	}

	/** Opens the popup on the form stack, as the callers' pushForm does. */
	private SubForm open(SubForm form) throws Exception
	{
		manager.pushForm(form);
		form.canvas = canvas;
		form.init();
		return form;
	}

	/** One frame with the given keys tapped, as the main loop sees it. */
	private void frame(SubForm form, int keys) throws Exception
	{
		canvas.tapButtons(keys);
		canvas.advanceInputFrame();
		form.process();
	}

	@Test
	public void quitQuestionStartsOnNoAndAnswersYes() throws Exception
	{
		SubForm subForm3 = open(SubForm.createChoice("结束游戏", "是\t否", 1));
		subForm3.requestCode = 0;
		assertEquals(1, subForm3.getSelectedIndex());
		frame(subForm3, 0);
		assertTrue(subForm3.isManaged());
		frame(subForm3, 1 << 16);             // left: onto 是
		frame(subForm3, 1 << 20);             // confirm
		assertFalse(subForm3.isManaged());    // closed
		// what TitleForm reads: request 0 answered 0 closes the game
		assertTrue(subForm3.requestCode == 0 && subForm3.result == 0);
	}

	@Test
	public void backKeyCancelsTheMailQuestion() throws Exception
	{
		SubForm subForm = open(SubForm.createChoice("发送邮件吗？", "是\t否", 1));
		subForm.requestCode = 2;
		frame(subForm, 1 << 22);
		assertFalse(subForm.isManaged());
		assertEquals(-1, subForm.result);
		assertFalse(subForm.requestCode == 2 && subForm.getSelectedIndex() == 0);   // MailForm: not sent
	}

	@Test
	public void tappedButtonIsTheAnswer() throws Exception
	{
		SubForm subForm = open(SubForm.createChoice("删除1通邮件。\n可以吗?", "是\t否", 0));
		subForm.requestCode = 99;
		// GameView hands a tapped button's id (0x20000 | 1) to the top form, then taps confirm
		subForm.applySetting(0x20000, 1);
		frame(subForm, 1 << 20);
		assertFalse(subForm.isManaged());
		assertEquals(1, subForm.result);
		assertEquals(1, subForm.getSelectedIndex());
	}

	@Test
	public void messageStaysUntilConfirmed() throws Exception
	{
		SubForm form = open(SubForm.createMessage("选择发送对象"));
		frame(form, 0);
		frame(form, 1 << 16);
		assertTrue(form.isManaged());
		frame(form, 1 << 20);
		assertFalse(form.isManaged());
		assertEquals(0, form.result);
	}

	@Test
	public void networkErrorShowsTheStandardAdviceAndCloses() throws Exception
	{
		SubForm form = open(SubForm.createNetworkErrorForm(""));
		assertTrue(form.message.startsWith("无法通信"));
		assertEquals("错误", form.title);
		frame(form, 1 << 20);
		assertFalse(form.isManaged());
	}
}
