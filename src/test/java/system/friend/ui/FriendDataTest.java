package system.friend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import form.FormManager;
import form.GameForm;

import host.Host;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.ui.Canvas;
import ralrarex.android.util.SecureInt;

import system.form.FriendForm;

/**
 * FriendData.tick, run by the office once a second: play time gained from friends asks to be
 * collected (FriendForm 12), once while that form is open, and not again after 「下次再说」.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class FriendDataTest
{
	@Test
	public void friendsPlayTimeAsksToBeCollectedUntilLater() throws Exception
	{
		Host host = Host.startInOffice();
		FriendData friends = FriendData.current();
		// a play-time unit credited by the friend sync
		friends.properties.ints[3] = new SecureInt(friends.playTimeUnit);
		assertTrue("collect?", host.runUntilTop(FriendForm.class, 5));
		assertEquals(12, ((FriendForm)host.topForm()).state);
		host.run(3);
		FormManager forms = FormManager.getInstance();
		assertEquals("one form while it is open", FriendForm.class, forms.formAt(forms.getFormCount() - 1).getClass());
		assertTrue(forms.formAt(forms.getFormCount() - 2) instanceof GameForm);
		// 「下次再说」
		Canvas.getInstance().tapButtons(1 << 18);
		host.run(0.5);
		Canvas.getInstance().tapButtons(1 << 20);
		host.run(3);
		assertTrue("later", friends.pendingNotify);
		assertTrue(host.topForm() instanceof GameForm);
		host.stop();
	}
}
