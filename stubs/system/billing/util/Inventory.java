// Stand-in for Inventory of the Google Play in-app billing v3 helper (TrivialDrive sample's util package).
package system.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Store listings and owned purchases, by item id, as a query returned them.
 */
public class Inventory
{
	Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	Inventory()
	{
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return purchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return purchaseMap.containsKey(sku);
	}
}
