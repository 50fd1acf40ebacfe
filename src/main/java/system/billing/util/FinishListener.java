/*
 * Callback interface that receives an IabResult when something finishes.
 */
package system.billing.util;

public abstract interface FinishListener
{
	public abstract void onFinished(IabResult result);
}
