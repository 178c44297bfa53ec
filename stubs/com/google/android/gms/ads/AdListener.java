// Stand-in for the AdMob SDK: ad events; only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

	/** Ad loaded. */
	public void a() {
	}

	/** Ad closed. */
	public void b() {
	}

	/** Ad opened. */
	public void c() {
	}

	/** Ad left the application. */
	public void d() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
