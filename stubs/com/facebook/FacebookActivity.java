// Stand-in for the Facebook SDK's sign-in and share screen: it only says what it stands for.
// It does not finish by itself: the host (or a test) finishes it with a result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class FacebookActivity extends Activity {
	/** Request code of the sign-in screen (not 10101, which is billing's). */
	public static final int LOGIN_REQUEST_CODE = 64000;
	/** Request code of the share screen. */
	public static final int SHARE_REQUEST_CODE = 64001;

	/** Intent extra: ACTION_LOGIN or ACTION_SHARE. */
	public static final String EXTRA_ACTION = "action";
	/** Intent extra (ArrayList of String): the permissions asked for, or granted in a result. */
	public static final String EXTRA_PERMISSIONS = "permissions";
	/** Intent extra: the shared link. */
	public static final String EXTRA_URL = "url";
	/** Intent extra: the shared quote. */
	public static final String EXTRA_QUOTE = "quote";

	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_SHARE = "share";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView textView = new TextView(this);
		if (ACTION_SHARE.equals(intent.getStringExtra(EXTRA_ACTION))) {
			textView.setText("Facebook share (stand-in)\n" + intent.getStringExtra(EXTRA_QUOTE) + "\n"
					+ intent.getStringExtra(EXTRA_URL));
		} else {
			textView.setText("Facebook sign-in (stand-in)\n"
					+ intent.getStringArrayListExtra(EXTRA_PERMISSIONS));
		}
		setContentView(textView);
	}
}
