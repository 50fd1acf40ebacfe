// Stand-in for the analytics service's tracker (analytics.AnalyticsTracker): page views are taken and
// recorded nowhere; nothing leaves the device.
package analytics;

public class AnalyticsTracker
{
	public static void trackPageView(String page)
	{
	}
}
