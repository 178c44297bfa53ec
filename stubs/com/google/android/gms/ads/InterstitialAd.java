// Stand-in for the AdMob SDK: a full-screen ad that never loads and never shows.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private AdListener listener;
	private boolean failurePending;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** No ad is served: the listener hears "no fill", now or when it is set. */
	public void loadAd(AdRequest request) {
		failurePending = true;
		notifyFailure();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		notifyFailure();
	}

	/** Never loaded. */
	public boolean isLoaded() {
		return false;
	}

	/** There is nothing to show. */
	public void show() {
	}

	private void notifyFailure() {
		if (failurePending && listener != null) {
			failurePending = false;
			listener.onAdFailedToLoad(AdView.ERROR_CODE_NO_FILL);
		}
	}
}
