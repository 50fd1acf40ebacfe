// Stand-in for ralrarex.android.licensing.LicenseChecker (the Play licence check): no licence server
// is reached, and the stand-in server always refuses: the check answers at once, not licensed.
package ralrarex.android.licensing;

import android.content.Context;

public class LicenseChecker
{
	/** getResponded() value once the server has answered. */
	public static final int RESPONDED = 1;
	/** getResult() value for a licence that is not granted (1 is granted). */
	public static final int NOT_LICENSED = 0;

	int responded;
	int result;
	int retryCount;

	public LicenseChecker(Context context)
	{
	}

	public void checkLicense()
	{
		result = NOT_LICENSED;
		retryCount = 0;
		responded = RESPONDED;
	}

	public int getResponded()
	{
		return responded;
	}

	public int getResult()
	{
		return result;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public String getErrorMessage()
	{
		return null;
	}
}
