package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.IdeaData;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Page 12 of the bottom menu: the ideas held, by kind, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class IdeaPageTest
{
	@Test
	public void anIdeaGainedIsBadgedOnPage12AndItsRowOpensItsDetail() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		IdeaData idea = (IdeaData)appData.getIdeas(0, true).get(0);
		Office.onGameThread(host, () -> idea.addQuantity(1));
		assertTrue("slot 3 badged", appData.record.hasNewItem(SubForm.NEW_IDEA));
		Office.tapSlot(host, 3);
		assertTrue("page 12", Office.waitForTop(host, 12));
		Office.tapRow(host, 0);
		host.run(0.5);
		assertFalse("the genres seen", appData.record.hasNewItem(SubForm.NEW_IDEA));
		Office.tapRow(host, appData.getIdeas(0, false).indexOf(idea));
		assertTrue("the idea's detail", Office.waitForTop(host, 148));
		assertEquals(idea, ((SubForm)host.topForm()).idea);
		host.run(0.5);
		host.stop();
	}
}
