// Stand-in for the Vmax ad SDK's ad view, which no registry here serves: a plain ad service.
// A request succeeds when the network is up; a banner shows a strip with the word "Ad", an
// interstitial the plain ad dialog. Callbacks are posted to the main looper.
package com.vmax.android.ads.api;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

import standin.StandIn;

public class VmaxAdView extends FrameLayout {

    public static final int UX_BANNER = 1;
    public static final int UX_INTERSTITIAL = 2;

    private static final int BANNER_HEIGHT_DP = 50;
    private static final int ERROR_NO_NETWORK = 1001;

    public enum AdState {
        STATE_AD_NOT_REQUESTED, STATE_AD_REQUESTED, STATE_AD_READY, STATE_AD_STARTED
    }

    private final int uxType;
    private VmaxAdListener listener;
    private AdState state = AdState.STATE_AD_NOT_REQUESTED;
    private int requests = 0;
    private Dialog adDialog;

    /**
     * adSpotKey is ignored, so every view serves the same plain ad, whereas the Vmax SDK uses the
     * key to choose which ad spot to fetch.
     */
    public VmaxAdView(Context context, String adSpotKey, int uxType) {
        super(context);
        this.uxType = uxType;
    }

    public void setAdListener(VmaxAdListener listener) {
        this.listener = listener;
    }

    public AdState getAdState() {
        return state;
    }

    public void loadAd() {
        final int request = ++requests;
        final boolean loaded = StandIn.networkUp(getContext());
        state = AdState.STATE_AD_REQUESTED;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (request != requests) return;
                state = loaded ? AdState.STATE_AD_READY : AdState.STATE_AD_NOT_REQUESTED;
                if (listener == null) return;
                if (loaded) listener.onAdReady(VmaxAdView.this);
                else listener.onAdError(new VmaxAdError(ERROR_NO_NETWORK, "No network"));
            }
        });
    }

    public void cacheAd() {
        loadAd();
    }

    public void showBanner() {
        if (uxType != UX_BANNER || state != AdState.STATE_AD_READY) return;
        int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        addView(StandIn.adView(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        started();
    }

    public void showAd() {
        if (uxType != UX_INTERSTITIAL || state != AdState.STATE_AD_READY) return;
        final long shownAt = SystemClock.uptimeMillis();
        adDialog = StandIn.showAdDialog(getContext(), new Runnable() {
            @Override
            public void run() {
                adDialog = null;
                state = AdState.STATE_AD_NOT_REQUESTED;
                if (listener == null) return;
                listener.onAdEnd(true, SystemClock.uptimeMillis() - shownAt);
                listener.onAdDismissed(VmaxAdView.this);
            }
        });
        started();
    }

    private void started() {
        state = AdState.STATE_AD_STARTED;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdStarted(VmaxAdView.this);
            }
        });
    }

    /**
     * Ignored, so a shown banner never reloads by itself, whereas the Vmax SDK refreshes a banner
     * at this interval.
     */
    public void setRefreshRate(int seconds) {
    }

    public void cancelAd() {
        requests++;
        if (state == AdState.STATE_AD_REQUESTED) state = AdState.STATE_AD_NOT_REQUESTED;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        cancelAd();
        removeAllViews();
        if (adDialog != null) adDialog.dismiss();
    }

    public void finish() {
    }

    public void onBackPressed() {
        if (adDialog != null) adDialog.dismiss();
    }
}
