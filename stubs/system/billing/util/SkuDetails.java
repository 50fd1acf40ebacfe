// Stand-in for SkuDetails of the Google Play in-app billing v3 helper (TrivialDrive sample's util package).
package system.billing.util;

/**
 * Store listing of one item: its type ("inapp" or "subs") and its price text.
 */
public class SkuDetails
{
	String itemType;
	String sku;
	String price;

	public SkuDetails(String itemType, String sku, String price)
	{
		this.itemType = itemType;
		this.sku = sku;
		this.price = price;
	}

	public String getType()
	{
		return itemType;
	}

	public String getPrice()
	{
		return price;
	}
}
