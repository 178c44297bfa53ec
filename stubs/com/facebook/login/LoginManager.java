// Stand-in for the Facebook SDK: the login manager. Signing in opens FacebookActivity for a
// result (FacebookActivity.LOGIN_REQUEST_CODE); the callback manager finishes it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	private List<String> requestedPermissions = new ArrayList<String>();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** Starts the sign-in screen asking for the permissions. */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		// There is no check that every permission is a publish permission, unlike the SDK, which
		// throws FacebookException when a read permission is passed.
		requestedPermissions = new ArrayList<String>(permissions);
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
		intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
				new ArrayList<String>(requestedPermissions));
		activity.startActivityForResult(intent, FacebookActivity.LOGIN_REQUEST_CODE);
	}

	/** Registers the sign-in callback on the callback manager. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.setLoginCallback(callback);
	}

	/** The permissions asked for by the last sign-in. */
	public List<String> getRequestedPermissions() {
		return new ArrayList<String>(requestedPermissions);
	}
}
