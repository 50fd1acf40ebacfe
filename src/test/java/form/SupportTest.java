package form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import host.Host;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.io.RecordStore;
import ralrarex.android.ui.Canvas;

import server.GameServer;

/** Support (SpForm, the title's held # key): the data sent is kept by the server under a code, which brings the save back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class SupportTest
{
	@Test
	public void uploadedSaveIsRestoredByItsCode() throws Exception
	{
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		byte[] saved = "the game saved".getBytes();
		RecordStore.writeRecord(1, saved);
		// after the title's opening (about five seconds)
		host.run(6);
		assertTrue("support", holdPound(host));
		// 「发送全部的数据」, 「是」, then the notice that it was sent
		host.tap(160, 220);
		host.tap(93, 198);
		press(host, "OK");
		assertTrue("title again", host.runUntilTop(TitleForm.class, 5));

		RecordStore.writeRecord(1, "changed".getBytes());
		assertTrue("support again", holdPound(host));
		// 「输入询问代码」: the code the server gave the upload; 「否」 keeps this device's system record
		host.tap(160, 246);
		host.run(0.5);
		host.type(String.valueOf(GameServer.FIRST_SUPPORT_CODE));
		host.press("决定");
		press(host, "否");
		press(host, "OK");
		assertArrayEquals(saved, RecordStore.readRecord(0, 1));
		host.stop();
	}

	/** Holds the # key on the title until the support form opens (more than 80 frames). */
	private static boolean holdPound(Host host)
	{
		View view = Canvas.getInstance();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND));
		boolean opened = host.runUntilTop(SpForm.class, 40);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POUND));
		host.run(0.5);
		return opened;
	}

	/** Presses the dialog's button once it shows. */
	private static void press(Host host, String label)
	{
		for (int i = 0; i < 50 && host.find(Button.class, label) == null; i++)
			host.run(0.2);
		host.press(label);
	}
}
