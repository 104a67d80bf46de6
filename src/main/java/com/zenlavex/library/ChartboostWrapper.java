/*
 * Starts the Chartboost SDK for one activity and shows a cached interstitial on every second show
 * request. When none is cached, it falls back to VmaxInterstitialWrapper.showOfflineInterstitial.
 * The three public show methods feed one shared counter, and showInterstitialID and
 * showInterstitialEN first pick which offline drawable and banner resource the Vmax wrappers use.
 * The lifecycle overrides forward to Chartboost with the activity stored by initWithKey rather
 * than this instance, so initWithKey must run before them.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChartboostWrapper extends Cocos2dxActivity {

    // Static
    private static Activity activity;
    private static String APP_ID_KEY = "";
    private static String APP_SIGNATURE_KEY = "";

    /**
     * Counts every show request, whether or not anything is shown, and nothing here resets it.
     */
    private static int counter = 0;

    // Parameter Key
    private static final String LOCATION_KEY = "location";
    private static final String AD_TYPE      = "adtype";
    private static final String LOCATION_DEFAULT = "Default";

    // Initialize Function
    public static void initWithKey(final Activity act, String APPID, String APPSIGNATURE) {

        activity = act;

        APP_ID_KEY = APPID;
        APP_SIGNATURE_KEY = APPSIGNATURE;

        Chartboost.startWithAppId(activity, APP_ID_KEY, APP_SIGNATURE_KEY);

        Chartboost.setAutoCacheAds(true);

        Chartboost.setShouldRequestInterstitialsInFirstSession(true);

        // The default location is cached up front and auto-caching is on, so a later
        // hasInterstitial check can find an ad.
        Chartboost.cacheInterstitial(LOCATION_DEFAULT);
    }

    // Show Function
    private static void showInterstitial() {

        // Only odd counts show anything: successive calls see counter 0, 1, 2, 3, so the second
        // and fourth calls show and the first and third only count.
        if (counter > 0 && counter % 2 == 1) {

            if (Chartboost.hasInterstitial(LOCATION_DEFAULT)) {
                Chartboost.showInterstitial(LOCATION_DEFAULT);
            } else {
                VmaxInterstitialWrapper.showOfflineInterstitial();
            }
        }

        counter++;
    }

    // Show Function
    public static void showInterstitialID() {

        // These two assignments must come before showInterstitial, so that the offline fallback
        // and the next offline banner use the chosen resources.
        VmaxInterstitialWrapper.INTERSTITIAL_OFFLINE = VmaxInterstitialWrapper.DRAWABLE_OFFLINE_INTERSTITIAL;
        VmaxBannerWrapperNoAPI.BANNER_OFFLINE = VmaxBannerWrapperNoAPI.offlineID;

        showInterstitial();
    }

    // Show Function
    public static void showInterstitialEN() {

        VmaxInterstitialWrapper.INTERSTITIAL_OFFLINE = VmaxInterstitialWrapper.DRAWABLE_OFFLINE_INTERSTITIAL_EN;
        // offlineEN is 0 until VmaxBannerWrapperNoAPI.setDataEN has run, so that call should come
        // first.
        VmaxBannerWrapperNoAPI.BANNER_OFFLINE = VmaxBannerWrapperNoAPI.offlineEN;

        showInterstitial();
    }

    // Show Function Cross
    public static void showCrossInterstitial() {

        showInterstitial();
    }

    @Override
    public void onStart() {
        super.onStart();

        Chartboost.onStart(activity);

        System.out.println("CHARTBOOST ON START");
    }

    @Override
    public void onResume() {
        super.onResume();

        Chartboost.onResume(activity);

        System.out.println("CHARTBOOST ON RESUME");
    }

    @Override
    public void onPause() {
        super.onPause();

        Chartboost.onPause(activity);

        System.out.println("CHARTBOOST ON PAUSE");
    }

    @Override
    public void onStop() {
        super.onStop();

        Chartboost.onStop(activity);

        System.out.println("CHARTBOOST ON STOP");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Chartboost.onDestroy(activity);

        System.out.println("CHARTBOOST ON DESTROY");
    }

    @Override
    public void onBackPressed() {

        // When Chartboost consumes the back press and returns true, the activity's own back
        // handling is skipped.
        if (Chartboost.onBackPressed()) System.out.println("CHARTBOOST ON BACK");
        else super.onBackPressed();
    }
}
