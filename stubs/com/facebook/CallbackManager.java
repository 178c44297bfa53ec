// Stand-in for the Facebook SDK: the callback manager. It finishes a sign-in when the
// FacebookActivity result for LOGIN_REQUEST_CODE is passed to onActivityResult.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collection;

public class CallbackManager {
	private FacebookCallback<LoginResult> loginCallback;

	private CallbackManager() {
	}

	/** Called by the login manager to register the sign-in callback here. */
	public void setLoginCallback(FacebookCallback<LoginResult> callback) {
		this.loginCallback = callback;
	}

	/** Returns true when the request code was a sign-in or a share, false otherwise. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A share result counts as handled here, but no callback runs, unlike the SDK, which
		// passes it to a share callback registered on this manager.
		if (requestCode == FacebookActivity.SHARE_REQUEST_CODE) {
			return true;
		}
		if (requestCode != FacebookActivity.LOGIN_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			Collection<String> permissions = LoginManager.getInstance().getRequestedPermissions();
			if (data != null && data.hasExtra(FacebookActivity.EXTRA_PERMISSIONS)) {
				permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
			}
			AccessToken token = new AccessToken(permissions);
			AccessToken.setCurrentAccessToken(token);
			if (loginCallback != null) {
				loginCallback.onSuccess(new LoginResult(token, token.getPermissions()));
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (loginCallback != null) {
				loginCallback.onCancel();
			}
		} else if (loginCallback != null) {
			loginCallback.onError(new FacebookException("Facebook sign-in failed, result code " + resultCode));
		}
		return true;
	}

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
