package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.quanolix.MyApplication;
import com.facebook.c.m;
import com.facebook.c.o;
import com.facebook.d.b.l;
import com.facebook.h;
import com.facebook.k;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookSharer {
	private String logTag = this.getClass().getName();
	private MyApplication application;
	public com.facebook.e callbackManager;
	private Context context;
	private Activity activity;
	private String successMessage = "Posted On Facebook Successfully";
	private String postingMessage = "Posting On Facecbook";
	private m loginManager;

	public FacebookSharer(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Shares a link to this app's store page with postMessage as its text, only when the can-show
	 * check passes. Failures are only logged.
	 */
	private void shareAppLink(String postMessage, int count) {
		try {
			if (com.facebook.d.c.a_2.a(l.class)) {
				com.facebook.d.b.c content = new com.facebook.d.b.c.a_2()
						.a(Uri.parse("https://play.google.com/store/apps/details?id=" + application.getPackageName()))
						.e(postMessage).a();
				com.facebook.d.c.a_2 shareDialog = new com.facebook.d.c.a_2(activity);
				shareDialog.a(content);
			}
		} catch (Exception e) {
			Log.e(logTag, "sharePhotoToFacebook Exception: " + e);
		}
	}

	public void postToFacebook(final String postMessage, final int count) {
		try {
			// shareAppLink reads application, so it must be set here before either share path
			// runs.
			application = MyApplication.getInstance();
			// A new callbackManager replaces the previous one on every call.
			callbackManager = com.facebook.e.a_2.a();
			List<String> permissions = Arrays.asList("publish_actions");
			loginManager = m.a();
			loginManager.b();
			if (!hasPublishPermission()) {
				// Ask for the publish permission first, share once it is granted
				loginManager.a(activity, permissions);
				loginManager.a(callbackManager, new h<o>() {

					@Override
					public void a() {
						System.out.println("onCancel");
					}

					@Override
					public void a(o loginResult) {
						shareAppLink(postMessage, count);
					}

					@Override
					public void a(k exception) {
						System.out.println("onError");
					}
				});
			} else {
				shareAppLink(postMessage, count);
			}
		} catch (Exception e) {
			Log.d(logTag, "Exception: " + e);
		}
	}

	/**
	 * A missing token or a missing permission set counts as not granted.
	 */
	public boolean hasPublishPermission() {
		com.facebook.a_2 accessToken = com.facebook.a_2.a();
		if (accessToken == null) {
			return false;
		}
		Set<String> permissions = accessToken.d();
		if (permissions == null) {
			return false;
		}
		return permissions.contains("publish_actions");
	}
}
