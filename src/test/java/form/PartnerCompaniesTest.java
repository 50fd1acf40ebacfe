package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Company;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.ui.Canvas;

import surface.GameView;
import surface.SurfaceManager;

/**
 * 「取得参加企业」 (161), published once a company is open: a preset company is contracted for
 * stamina, then exchanges staff (162).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class PartnerCompaniesTest
{
	@Test
	public void thePublishedPartnerCompaniesContractAPresetCompanyWhichExchangesStaff() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// the server's sync publishes them (a company is open from the start), then the company
		// page's last row opens them
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			AppData.showForm(SubForm.createSync(false));
		};
		host.run(0.5);
		host.runUntilOffice(10);
		assertTrue("published", appData.player.isGuideUnlocked(3));
		GameView view = SurfaceManager.gameView;
		PopupKeysTest.openPage(host, view, 2, 11);
		PopupKeysTest.tap(host, view, 120, 34 + 5 * 28 + 13);
		assertTrue(PopupKeysTest.waitFor(host, 161));
		host.run(0.5);
		int stamina = appData.player.getStamina();
		// the first row, confirmed
		Canvas.getInstance().tapButtons(1 << 20);
		assertTrue("staff exchange", PopupKeysTest.waitFor(host, 162));
		for (int i = 0; i < 20 && ((SubForm)host.topForm()).subType == 162; i++) {
			Canvas.getInstance().tapButtons(1 << 20);
			host.run(0.5);
		}
		assertTrue(appData.exchangeDone);
		assertEquals("back on the list", 161, ((SubForm)host.topForm()).subType);
		Company company = appData.player.companies.get(0);
		assertEquals("contracted", 0, company.getLevel());
		assertEquals(stamina - 10, appData.player.getStamina());
		host.stop();
	}
}
