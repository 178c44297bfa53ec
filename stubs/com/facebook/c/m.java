// Stand-in for the Facebook SDK: the login manager. Signing in opens FacebookActivity for a
// result (FacebookActivity.LOGIN_REQUEST_CODE); the callback manager finishes it.
package com.facebook.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.e;
import com.facebook.h;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class m {
	private static final m instance = new m();

	private List<String> requestedPermissions = new ArrayList<String>();

	private m() {
	}

	public static m a() {
		return instance;
	}

	/** Logs out. */
	public void b() {
		com.facebook.a_2.setCurrent(null);
	}

	/** Starts the sign-in screen asking for the permissions. */
	public void a(Activity activity, Collection<String> permissions) {
		requestedPermissions = new ArrayList<String>(permissions);
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
		intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
				new ArrayList<String>(requestedPermissions));
		activity.startActivityForResult(intent, FacebookActivity.LOGIN_REQUEST_CODE);
	}

	/** Registers the sign-in callback on the callback manager. */
	public void a(e callbackManager, h<o> callback) {
		callbackManager.setLoginCallback(callback);
	}

	/** The permissions asked for by the last sign-in. */
	public List<String> getRequestedPermissions() {
		return new ArrayList<String>(requestedPermissions);
	}
}
