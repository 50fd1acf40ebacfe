// Stand-in for IabResult of the Google Play in-app billing v3 helper (TrivialDrive sample's util package).
package system.billing.util;

/**
 * Outcome of a billing operation: a response code and its message. Code 0 is success.
 */
public class IabResult
{
	int response;
	String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}

	public String getMessage()
	{
		return message;
	}

	public boolean isSuccess()
	{
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message;
	}
}
