// Stand-in for the AdMob SDK: a banner view that never loads an ad and draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/** Error code for "no fill": no ad was available. */
	static final int ERROR_CODE_NO_FILL = 3;

	private AdListener listener;
	private boolean failurePending;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/** No ad is served: the listener hears "no fill", now or when it is set. */
	public void loadAd(AdRequest request) {
		// The failure arrives at once on the calling thread, unlike the SDK, which reports
		// asynchronously on the main thread.
		failurePending = true;
		notifyFailure();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		notifyFailure();
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		listener = null;
		failurePending = false;
	}

	private void notifyFailure() {
		if (failurePending && listener != null) {
			failurePending = false;
			listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		}
	}
}
