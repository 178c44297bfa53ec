/*
 * Holds one interstitial ad shared across the app and shows it on user clicks. loadAd builds and
 * requests a new ad unless the user is subscribed or an ad is already loaded. onUserAction shows a
 * loaded ad on a click and resets the click counter. reset drops the ad and the count so that the
 * next loadAd starts fresh. Both paths check the "IsSubscriptionDone" preference that
 * BillingManager writes, and either stops at once when it is true.
 */
package com.quanolix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * This manager responsible to do the ads event.
 */

public class InterstitialAdManager {

    private static final InterstitialAdManager instance = new InterstitialAdManager();

    private String tag = getClass().getName();

    private InterstitialAd interstitialAd = null;

    private int noClickCount = 0;

    private InterstitialAdManager() {

    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public void onUserAction(boolean isClickEvent) {
        SharedPreferences prefs = MyApplication.getInstance().getPreferences();
        if (prefs.getBoolean("IsSubscriptionDone", false)) {
            return;
        }

        // Non-click actions are ignored and do not touch the counter.
        if (!isClickEvent) {
            return;
        }

        Log.d(tag, "mCountNoClick: " + noClickCount);

        if (isClickEvent) {
            noClickCount++;
            // After the increment the count is at least 1, so every click goes on to the loaded
            // check. While no ad is loaded, the count keeps growing until one is shown.
            if (noClickCount < 1) {
                return;
            }

            if (interstitialAd != null && interstitialAd.isLoaded()) {

                noClickCount = 0;
                interstitialAd.show();

            }
        }
    }

    public void loadAd() {
        MyApplication app = MyApplication.getInstance();
        boolean isSubscribed = MyApplication.getInstance().getPreferences()
                .getBoolean("IsSubscriptionDone", false);

        if (isSubscribed) {
            return;
        }

        // A loaded ad is kept; a missing or unloaded one is replaced by a new instance with a new
        // request.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        }

        interstitialAd = new InterstitialAd(app);
        String interstitialId;
        // An empty configured id falls back to the fixed unit id below.
        if (app.getInterstitialAdsId().length() > 0) {
            interstitialId = app.getInterstitialAdsId();
        } else {
            interstitialId = "ca-app-pub-3940256099942544/1033173712";
        }
        interstitialAd.setAdUnitId(interstitialId);
        Bundle extras = new Bundle();
        // The AdMob adapter receives a maximum content rating of "PG" as a network extra.
        extras.putString("max_ad_content_rating", "PG");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .setGender(AdRequest.GENDER_UNKNOWN).build();
        interstitialAd.loadAd(adRequest);
        // The listener only logs, and closing an ad triggers nothing, so another ad is requested
        // only when loadAd is called again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }
        });
    }

    public void reset() {
        interstitialAd = null;
        noClickCount = 0;
    }
}
