// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK): no ad network is
// reached, so every load reports "failed to load" (no fill) to the listener and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
	String adUnitId;
	AdListener listener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		if (listener != null)
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	public boolean isLoaded()
	{
		return false;
	}

	public void show()
	{
	}
}
