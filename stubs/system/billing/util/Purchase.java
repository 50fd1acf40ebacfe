// Stand-in for Purchase of the Google Play in-app billing v3 helper (TrivialDrive sample's util package).
package system.billing.util;

/**
 * A purchase of one item. The stand-in helper makes one only for a purchase that a test has set.
 */
public class Purchase
{
	String itemType;
	String sku;
	String orderId;
	long purchaseTime;
	String developerPayload;

	public Purchase(String itemType, String sku, String orderId, long purchaseTime, String developerPayload)
	{
		this.itemType = itemType;
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getSku()
	{
		return sku;
	}

	public long getPurchaseTime()
	{
		return purchaseTime;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}
}
