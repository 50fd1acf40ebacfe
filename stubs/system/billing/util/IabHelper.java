// Stand-in for IabHelper of the Google Play in-app billing v3 helper (TrivialDrive sample's util package).
// It talks to no store and answers unpaid: setup succeeds at once, the inventory owns nothing but lists
// a price for each item asked about, and a purchase comes back cancelled by the user. Only a test, through
// setTestPurchase, can make a purchase go through.
package system.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";

	/** Price text listed for every item. */
	static final String PRICE = "¥100";

	/** Purchases a test has allowed, by item id: the order id to give. */
	static Map<String, String> testOrders = new HashMap<String, String>();

	/** Items owned and not yet consumed, by item id. */
	static Map<String, Purchase> owned = new HashMap<String, Purchase>();

	boolean debugLog;
	boolean disposed;

	/**
	 * Callback for a consume, with its result.
	 */
	public interface OnConsumeFinishedListener
	{
		public void onConsumeFinished(IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	/**
	 * For tests only: the next purchase of sku succeeds with this order id (null takes the
	 * permission back and forgets what was bought).
	 */
	public static void setTestPurchase(String sku, String orderId)
	{
		if (orderId == null)
		{
			testOrders.remove(sku);
			owned.remove(sku);
		}
		else
			testOrders.put(sku, orderId);
	}

	public void enableDebugLogging(boolean enable)
	{
		debugLog = enable;
	}

	public void startSetup(FinishListener listener)
	{
		listener.onFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose()
	{
		disposed = true;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String extraData)
	{
		String orderId = testOrders.get(sku);
		if (orderId == null)
		{
			listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return;
		}
		Purchase purchase = new Purchase(ITEM_TYPE_INAPP, sku, orderId, System.currentTimeMillis(), extraData);
		owned.put(sku, purchase);
		listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/**
	 * No purchase flow ever waits on an activity here, so no result is taken.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException
	{
		Inventory inventory = new Inventory();
		inventory.purchaseMap.putAll(owned);
		if (querySkuDetails && moreSkus != null)
		{
			for (int i = 0; i < moreSkus.size(); i++)
			{
				String sku = moreSkus.get(i);
				inventory.skuMap.put(sku, new SkuDetails(ITEM_TYPE_INAPP, sku, PRICE));
			}
		}
		return inventory;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		owned.remove(purchase.getSku());
		listener.onConsumeFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}
}
