// Stand-in for the Chartboost SDK, which no registry here serves: a plain ad service. A location
// is cached when the network is up; a shown ad is the plain ad dialog and uses the cache up.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;

import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public final class Chartboost {

    private static Activity activity;
    private static boolean autoCacheAds = false;
    private static final Set<String> cached = new HashSet<String>();
    private static Dialog shownAd;

    private Chartboost() {
    }

    /**
     * appId and appSignature are ignored here, whereas the Chartboost SDK uses them to identify
     * the app.
     */
    public static void startWithAppId(Activity act, String appId, String appSignature) {
        activity = act;
        cached.clear();
        shownAd = null;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    /**
     * This does nothing here. In Chartboost, false holds back interstitial requests in the first
     * session.
     */
    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
    }

    public static void cacheInterstitial(final String location) {
        if (activity == null) return;
        final Activity requester = activity;
        final boolean loaded = StandIn.networkUp(activity);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (loaded && requester == activity) cached.add(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (shownAd != null || !cached.remove(location)) return;
        shownAd = StandIn.showAdDialog(activity, new Runnable() {
            @Override
            public void run() {
                shownAd = null;
                if (autoCacheAds) cacheInterstitial(location);
            }
        });
    }

    public static void onStart(Activity act) {
    }

    public static void onResume(Activity act) {
    }

    public static void onPause(Activity act) {
    }

    public static void onStop(Activity act) {
    }

    public static void onDestroy(Activity act) {
    }

    public static boolean onBackPressed() {
        if (shownAd == null) return false;
        shownAd.dismiss();
        return true;
    }
}
