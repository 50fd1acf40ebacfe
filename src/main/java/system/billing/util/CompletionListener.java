/*
 * Callback interface with a single no-argument completion method.
 */
package system.billing.util;

public interface CompletionListener
{
	public void onComplete();
}
