package system.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import form.TitleForm;
import host.Host;
import host.HostSurfaceView;
import system.billing.ui.BillingItem;

/**
 * The billing manager as the shop uses it, after a real boot (RalrarexService.beforeInit builds the
 * catalogue): BillingForm's worker asks for the catalogue, then buys. The Play store's stand-in
 * answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class MyBillingTest
{
	private Host host;

	/** Runs the call on a worker thread, as BillingForm.run does, while the UI thread keeps running. */
	private <T> T onWorker(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		while (!task.isDone())
			host.run(0.05);
		return task.get();
	}

	@Test
	public void catalogueHasPricesAndPurchaseComesBackUnpaid() throws Exception
	{
		host = Host.start(true);
		assertTrue(host.runUntilTop(TitleForm.class, 30));
		MyBilling billing = MyBilling.getInstance();
		BillingItem coins = billing.getItems()[21];
		assertEquals("coin_10_case0", coins.getKey());

		onWorker(() -> { billing.refreshInventory(true); return null; });   // request 0
		assertEquals("¥100", coins.getDesc());

		Exception failure = onWorker(() -> { try { billing.purchase(coins); return null; } catch (Exception e) { return e; } });
		assertTrue(String.valueOf(failure), failure != null && failure.getMessage().startsWith("-1005,"));
		assertTrue(billing.isRecovered());          // BillingForm then shows form 7, "没有购入。"
		assertEquals(0, coins.getState());          // nothing owned
		assertFalse(billing.hasPendingPurchase());
		host.stop();
	}
}
