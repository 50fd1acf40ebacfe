/*
 * Callback interface that receives an IabResult together with a Purchase.
 */
package system.billing.util;

public abstract interface PurchaseListener
{
	public abstract void onPurchaseFinished(IabResult result, Purchase purchase);
}
