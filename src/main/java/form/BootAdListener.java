package form;

import com.google.android.gms.ads.AdListener;

import ralrarex.android.util.Log;

final class BootAdListener extends AdListener {
	final AdLoadTask task;

	BootAdListener(AdLoadTask task) {
		this.task = task;
	}

	@Override
	public final void a() {
		Log.trace();
		task.bootForm.showInterstitial();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		Log.trace();
		task.bootForm.onAdFinished();
	}

	@Override
	public final void c() {
		Log.trace();
		task.bootForm.onAdFinished();
	}
}
