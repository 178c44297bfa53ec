// Stand-in for the Facebook SDK: the callback manager. It finishes a sign-in when the
// FacebookActivity result for LOGIN_REQUEST_CODE is passed to onActivityResult.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.c.m;
import com.facebook.c.o;

import java.util.Collection;

public class e {
	private h<o> loginCallback;

	private e() {
	}

	/** Called by the login manager to register the sign-in callback here. */
	public void setLoginCallback(h<o> callback) {
		this.loginCallback = callback;
	}

	/** Returns true when the request code was a sign-in or a share, false otherwise. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FacebookActivity.SHARE_REQUEST_CODE) {
			return true;
		}
		if (requestCode != FacebookActivity.LOGIN_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			Collection<String> permissions = m.a().getRequestedPermissions();
			if (data != null && data.hasExtra(FacebookActivity.EXTRA_PERMISSIONS)) {
				permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
			}
			com.facebook.a_2 token = new com.facebook.a_2(permissions);
			com.facebook.a_2.setCurrent(token);
			if (loginCallback != null) {
				loginCallback.a(new o(token, token.d()));
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (loginCallback != null) {
				loginCallback.a();
			}
		} else if (loginCallback != null) {
			loginCallback.a(new k("Facebook sign-in failed, result code " + resultCode));
		}
		return true;
	}

	public static class a_2 {

		/** Creates a callback manager. */
		public static e a() {
			return new e();
		}
	}
}
