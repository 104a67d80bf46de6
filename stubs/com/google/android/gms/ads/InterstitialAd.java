// Stand-in for the Google Mobile Ads SDK's interstitial, which no registry here serves: a plain
// ad service. A load succeeds when the network is up and fails otherwise; a shown ad is the plain
// ad dialog.
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandIn;

public final class InterstitialAd {

    private final Context context;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The ad unit id is ignored here; the real SDK needs one before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean up = StandIn.networkUp(context);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                loaded = up;
                if (listener == null) return;
                if (up) listener.onAdLoaded();
                else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.showAdDialog(context, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
