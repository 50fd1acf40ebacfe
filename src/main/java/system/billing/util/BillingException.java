/*
 * Checked exception type whose only added state is an optional message.
 */
package system.billing.util;

public class BillingException
	extends Exception
{
	public BillingException()
	{
	}

	public BillingException(String message)
	{
		super(message);
	}
}
