package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.form.FormBase;
import ralrarex.android.ui.Canvas;

import server.GameServer;

import system.billing.util.IabHelper;
import system.form.BillingForm;

/**
 * The coin shop from page 11's 「商店」: the ticket shop lists its coins, a purchase comes back
 * unpaid (「没有购入。」) while the page stays under the shop, and one that a test lets through is
 * delivered once; a shop code the server holds, entered by holding the left soft key five seconds,
 * delivers its coins; a tap on a row selects it and a second tap on it buys.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class ShopTest
{
	private static final int CONFIRM = 1 << 20;

	@Test
	public void anUnpaidPurchaseEndsInNoPurchaseAndATestPurchaseIsDeliveredOnce() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		Office.tapSlot(host, 2);
		assertTrue("page 11", Office.waitForTop(host, 11));
		Office.tapRow(host, 4);
		assertTrue("the shop choice", host.runUntilTop(BillingForm.class, 5));
		Office.onGameThread(host, () -> Canvas.getInstance().pressButtons(1 << 19));
		BillingForm shop = confirmUntil(host, 2);
		assertEquals("the coin shop lists its six goods", 6, shop.items.length);
		assertEquals("unpaid: 没有购入。", 7, confirmUntil(host, 7).formType);
		confirmUntil(host, 2);

		IabHelper.setTestPurchase("coin_3_case0", "GPA.test-1");
		int coins = appData.player.getCoins();
		assertEquals("the delivery report", 4, confirmUntil(host, 4).formType);
		confirmUntil(host, 2);
		assertEquals("delivered", coins + 3, appData.player.getCoins());
		host.run(1);
		assertEquals("once", coins + 3, appData.player.getCoins());

		GameServer.setShopCode("TESTCOIN", "coin_30");
		// 「商店」, the left soft key
		host.tap(40, 405, 6);
		host.type("TESTCOIN");
		host.press("决定");
		assertEquals("the delivery report", 4, confirmUntil(host, 4).formType);
		confirmUntil(host, 2);
		assertEquals("the code's coins", coins + 33, appData.player.getCoins());

		// a tap on a row (touch id 0x20000 | 2) selects it
		Office.tap(host, 110, 22 + 2 * 29 + 13);
		assertEquals("the tapped row", 2, host.topForm().getValue(0x20000, 0));
		// a second tap on it buys, as the confirm key does
		Office.tap(host, 110, 22 + 2 * 29 + 13);
		for (int i = 0; i < 20 && !(host.topForm() instanceof BillingForm && ((BillingForm)host.topForm()).formType == 7); i++)
			host.run(0.25);
		assertEquals("unpaid: 没有购入。", "BillingForm:7", host.topForm().toString());
		host.stop();
	}

	/** Confirms the forms on top (the shopkeeper's talks, the report) until the billing form of the type is, the shop with its goods. */
	private static BillingForm confirmUntil(Host host, int formType)
	{
		for (int i = 0; i < 40; i++) {
			FormBase top = host.topForm();
			if (top instanceof BillingForm && ((BillingForm)top).formType == formType && (formType != 2 || ((BillingForm)top).items != null))
				return (BillingForm)top;
			Office.onGameThread(host, () -> Canvas.getInstance().tapButtons(CONFIRM));
			host.run(0.3);
		}
		throw new AssertionError("billing form " + formType + ", top " + host.topForm());
	}
}
