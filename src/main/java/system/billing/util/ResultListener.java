/*
 * Callback interface that is handed a single IabResult to handle.
 */
package system.billing.util;

public interface ResultListener
{
	public void onResult(IabResult result);
}
