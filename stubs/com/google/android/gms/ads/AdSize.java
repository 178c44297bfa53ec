// Stand-in for the AdMob SDK: the banner size; no ad is ever served.
package com.google.android.gms.ads;

public final class AdSize {
	/** The banner size. */
	public static final AdSize a = new AdSize();

	private AdSize() {
	}
}
