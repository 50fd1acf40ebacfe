/*
 * Attaches a BootAdListener to the boot form's interstitial ad, then requests an ad with a default
 * AdRequest, so callbacks find the listener in place.
 */
package form;

import com.google.android.gms.ads.AdRequest;

final class AdLoadTask implements Runnable {
	final BootForm bootForm;

	AdLoadTask(BootForm bootForm) {
		this.bootForm = bootForm;
	}

	@Override
	public final void run() {
		bootForm.interstitialAd.setAdListener(new BootAdListener(this));
		AdRequest request = (new AdRequest.Builder())
				.build();
		bootForm.interstitialAd.loadAd(request);
	}
}
