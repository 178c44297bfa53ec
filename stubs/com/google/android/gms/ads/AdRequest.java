// Stand-in for the AdMob SDK: an ad request; no ad is ever served for it.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
	public static final int GENDER_UNKNOWN = 0;

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			// The extras are ignored here, unlike the SDK.
			return this;
		}

		public Builder setGender(int gender) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
