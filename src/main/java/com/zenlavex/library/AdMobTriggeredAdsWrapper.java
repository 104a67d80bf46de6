/*
 * Loads one AdMob interstitial for the activity passed to init and keeps one loaded. init sets up
 * the listener and requests the first ad, onAdLoaded marks it ready, a close clears the flag and
 * requests the next, and a failed load retries after a delay. showTriggeredAds shows the ad on the
 * UI thread only when it is loaded. All state is static and shared, so init must run before any
 * other call, since activity and mInterstitialAd are null until then.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobTriggeredAdsWrapper extends Activity {

    private static Activity activity;
    private static InterstitialAd mInterstitialAd;
    /**
     * Public, and also returned by isTriggeredAdsReady(); it is true from onAdLoaded until the ad
     * is closed or init runs again.
     */
    public static boolean isTriggeredAdsReady;

    public static void init(final Activity act, String key) {

        activity = act;

        isTriggeredAdsReady = false;

        mInterstitialAd = new InterstitialAd(act);
        mInterstitialAd.setAdUnitId(key);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                isTriggeredAdsReady = false;

                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                isTriggeredAdsReady = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failed load is tried again after 30 seconds, since only a close requests the
                // next ad.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        requestNewInterstitial();
                    }
                }, 30000);
            }
        });

        // The first ad is requested at init; after that, each close or failed load triggers the
        // next load.
        requestNewInterstitial();
    }

    private static void requestNewInterstitial() {

        // loadAd is posted to the UI thread, so this can be called from the listener or from the
        // retry Handler alike.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    public static void showTriggeredAds() {

        activity.runOnUiThread(new Runnable() {
            public void run() {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    public static boolean isTriggeredAdsReady() {

        return isTriggeredAdsReady;
    }
}
