// Stand-in for the AdMob SDK: the banner size; no ad is ever served.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
