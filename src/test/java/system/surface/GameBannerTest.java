package system.surface;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;

import form.TitleForm;

import host.Host;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** With an app that shares text, the house banner is enabled and draws in the strip under the game's view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class GameBannerTest
{
	@Test
	public void bannerIsEnabledWithAShareAppAndDraws() throws Exception
	{
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.packageName = "com.example.share";
		share.activityInfo.name = "com.example.share.Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
		Host host = Host.start(true);
		assertTrue("title", host.runUntilTop(TitleForm.class, 30));
		assertTrue("enabled", GameBanner.getInstance().isEnabled());
		// after the title's opening (about five seconds, longer on a busy machine)
		host.run(6);
		for (int i = 0; i < 40 && HostSurfaceView.holder.snapshot().getPixel(160, 465) == Color.BLACK; i++)
			host.run(0.5);
		// the screen's last rows, under the game's view and pad: banner.dat's image
		assertNotEquals(Color.BLACK, HostSurfaceView.holder.snapshot().getPixel(160, 465));
		host.stop();
	}
}
