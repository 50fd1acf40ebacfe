package ralrarex.android.form;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TestApplication;

/** The main loop runs the top form's process, then its update, once per drawn frame. */
@RunWith(RobolectricTestRunner.class)
public class FormManagerTest
{
	/** A form that notes each call of process (p) and update (u). */
	static class Probe extends FormBase
	{
		final StringBuilder calls = new StringBuilder();

		Probe()
		{
			super(0);
		}

		public void draw(Graphics g)
		{
		}

		public boolean load()
		{
			return true;
		}

		public boolean process()
		{
			calls.append('p');
			return true;
		}

		public boolean update()
		{
			calls.append('u');
			return true;
		}

		public boolean handleInput()
		{
			return false;
		}

		public int getValue(int key, int defaultValue)
		{
			return defaultValue;
		}

		public void applySetting(int key, int value)
		{
		}
	}

	@Test
	public void topFormProcessesThenUpdatesEachFrame() throws Exception
	{
		Robolectric.buildActivity(TestApplication.class).setup().windowFocusChanged(true);
		FormManager manager = new FormManager()
		{
		};
		Probe form = new Probe();
		manager.pushForm(form);
		// one call loads the form, then each frame takes two: process and update, then drawing
		for (int i = 0; i < 5; i++)
		{
			manager.mainLoop();
		}
		assertEquals("pupu", form.calls.toString());
	}
}
