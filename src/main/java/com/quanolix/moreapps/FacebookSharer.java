/*
 * Shares a store link for the running app to Facebook through the share dialog, first logging in
 * with publish permission when the current access token lacks it. postToFacebook sets up the
 * application reference, callback manager and login manager that shareAppLink relies on, so it is
 * the entry point. shareAppLink then runs either directly or from the login success callback.
 * Exceptions are caught and logged rather than thrown.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.quanolix.MyApplication;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookSharer {
	private String logTag = this.getClass().getName();
	private MyApplication application;
	/**
	 * Replaced on each postToFacebook call; login results reach the callback registered there only
	 * through this manager.
	 */
	public CallbackManager callbackManager;
	private Context context;
	private Activity activity;
	private String successMessage = "Posted On Facebook Successfully";
	private String postingMessage = "Posting On Facecbook";
	private LoginManager loginManager;

	public FacebookSharer(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Needs application to be set by postToFacebook, because the link is the store page for that
	 * package name; when the dialog cannot show, nothing is shared and nothing is logged.
	 */
	private void shareAppLink(String postMessage, int drawableId) {
		try {
			if (ShareDialog.canShow(ShareContent.class)) {
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + application.getPackageName()))
						.setQuote(postMessage).build();
				ShareDialog shareDialog = new ShareDialog(activity);
				shareDialog.show(content);
			}
		} catch (Exception e) {
			Log.e(logTag, "sharePhotoToFacebook Exception: " + e);
		}
	}

	public void postToFacebook(final String postMessage, final int drawableId) {
		try {
			application = MyApplication.getInstance();
			callbackManager = CallbackManager.Factory.create();
			List<String> permissions = Arrays.asList("publish_actions");
			loginManager = LoginManager.getInstance();
			loginManager.logOut();
			if (!hasPublishPermission()) {
				// Ask for the publish permission first, share once it is granted
				loginManager.logInWithPublishPermissions(activity, permissions);
				loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

					@Override
					public void onCancel() {
						System.out.println("onCancel");
					}

					@Override
					public void onSuccess(LoginResult loginResult) {
						shareAppLink(postMessage, drawableId);
					}

					@Override
					public void onError(FacebookException exception) {
						System.out.println("onError");
					}
				});
			} else {
				shareAppLink(postMessage, drawableId);
			}
		} catch (Exception e) {
			Log.d(logTag, "Exception: " + e);
		}
	}

	/**
	 * False when there is no current token or its permission set is null, otherwise whether that
	 * set contains publish_actions.
	 */
	public boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			return false;
		}
		Set<String> permissions = accessToken.getPermissions();
		if (permissions == null) {
			return false;
		}
		return permissions.contains("publish_actions");
	}
}
