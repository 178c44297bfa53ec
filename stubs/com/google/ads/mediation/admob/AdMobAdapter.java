// Stand-in for the AdMob mediation adapter: only its class is passed with the extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

	private AdMobAdapter() {
	}
}
