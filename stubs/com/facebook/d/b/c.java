// Stand-in for the Facebook SDK: shared link content (a link and a quote).
package com.facebook.d.b;

import android.net.Uri;

public class c extends l {
	private final Uri contentUrl;
	private final String quote;

	private c(Uri contentUrl, String quote) {
		this.contentUrl = contentUrl;
		this.quote = quote;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getQuote() {
		return quote;
	}

	public static class a_2 {
		private Uri contentUrl;
		private String quote;

		/** Sets the link. */
		public a_2 a(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		/** Sets the quote. */
		public a_2 e(String quote) {
			this.quote = quote;
			return this;
		}

		/** Builds the content. */
		public c a() {
			return new c(contentUrl, quote);
		}
	}
}
