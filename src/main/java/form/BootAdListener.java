/*
 * Forwards interstitial ad callbacks to the boot form reached through its AdLoadTask: a loaded ad
 * is shown, and a failed load or a closed ad both call onAdFinished.
 */
package form;

import com.google.android.gms.ads.AdListener;

import ralrarex.android.util.Log;

final class BootAdListener extends AdListener {
	final AdLoadTask task;

	BootAdListener(AdLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onAdLoaded() {
		Log.debug();
		task.bootForm.showInterstitial();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		Log.debug();
		task.bootForm.onAdFinished();
	}

	@Override
	public final void onAdClosed() {
		Log.debug();
		task.bootForm.onAdFinished();
	}
}
