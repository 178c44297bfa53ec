// Stand-in for the AdMob SDK: an ad request; no ad is ever served for it.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public Builder a(int value) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
