// Stand-in for the Facebook SDK: the share dialog. Sharing opens FacebookActivity for a result
// (FacebookActivity.SHARE_REQUEST_CODE); nothing is posted anywhere.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** True for shared content. */
	public static boolean canShow(Class<?> contentType) {
		// True for every ShareContent type here, unlike the SDK, which also checks that a native
		// or web dialog can show the content.
		return ShareContent.class.isAssignableFrom(contentType);
	}

	/** Shows the share screen for the content. */
	public void show(ShareLinkContent content) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
		if (content.getContentUrl() != null) {
			intent.putExtra(FacebookActivity.EXTRA_URL, content.getContentUrl().toString());
		}
		intent.putExtra(FacebookActivity.EXTRA_QUOTE, content.getQuote());
		activity.startActivityForResult(intent, FacebookActivity.SHARE_REQUEST_CODE);
	}
}
