// Stand-in for the Facebook SDK: the share dialog. Sharing opens FacebookActivity for a result
// (FacebookActivity.SHARE_REQUEST_CODE); nothing is posted anywhere.
package com.facebook.d.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.d.b.l;

public class a_2 {
	private final Activity activity;

	public a_2(Activity activity) {
		this.activity = activity;
	}

	/** Can show: true for shared content. */
	public static boolean a(Class<?> contentType) {
		return l.class.isAssignableFrom(contentType);
	}

	/** Shows the share screen for the content. */
	public void a(com.facebook.d.b.c content) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
		if (content.getContentUrl() != null) {
			intent.putExtra(FacebookActivity.EXTRA_URL, content.getContentUrl().toString());
		}
		intent.putExtra(FacebookActivity.EXTRA_QUOTE, content.getQuote());
		activity.startActivityForResult(intent, FacebookActivity.SHARE_REQUEST_CODE);
	}
}
