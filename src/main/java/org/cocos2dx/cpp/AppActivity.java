/*
 * Sets up analytics, the ad networks, Play Games and Nearby as the activity is created, with each
 * key read from string resources. It also hands the Play Games sign-in result back to
 * CreativePlayGames so that a retry is possible and a successful sign-in connects. The wrappers
 * keep what they get in static fields, which the game's code and the tests read later.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.keonggames.ludofamilyboardgame.R;
import com.zenlavex.library.AdMobTriggeredAdsWrapper;
import com.zenlavex.library.ChartboostWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.VmaxBannerWrapperNoAPI;
import com.zenlavex.library.VmaxInterstitialVideoWrapper;
import com.zenlavex.library.VmaxInterstitialWrapper;
import com.zenlavex.wrapper.CreativeNearby;
import com.zenlavex.wrapper.CreativePlayGames;

/**
 * The game's activity: it starts every wrapper that the game's C++ then calls through JNI, and
 * extends ChartboostWrapper so that its lifecycle reaches Chartboost.
 */
public class AppActivity extends ChartboostWrapper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String housePackage = getString(R.string.house_ads_package);

        FirebaseWrapper.init(this);
        AdMobTriggeredAdsWrapper.init(this, getString(R.string.admob_interstitial_key));
        ChartboostWrapper.initWithKey(this, getString(R.string.chartboost_app_id), getString(R.string.chartboost_app_signature));

        // The house banner drawable stands in until an online banner loads. Gravity.BOTTOM is only
        // the starting place, since changeBannerToTop and changeBannerToBottom move it later.
        VmaxBannerWrapperNoAPI.init(this, getString(R.string.vmax_banner_key), R.drawable.house_banner, housePackage, Gravity.BOTTOM);
        // Registers the English artwork. ChartboostWrapper's EN calls switch BANNER_OFFLINE and
        // INTERSTITIAL_OFFLINE to these drawables, and its ID calls switch them back to the plain
        // ones.
        VmaxBannerWrapperNoAPI.setDataEN(R.drawable.house_banner_en);
        VmaxInterstitialWrapper.init(this, getString(R.string.vmax_interstitial_key), R.drawable.house_interstitial, housePackage);
        VmaxInterstitialWrapper.setDataEN(R.drawable.house_interstitial_en);
        VmaxInterstitialVideoWrapper.init(this, getString(R.string.vmax_interstitial_video_key));

        CreativePlayGames.init(this);

        CreativeNearby.init(this, this);
        // The client is built but not connected here. CreativeNearby's connect calls bring it up,
        // and its two callbacks receive the connection events.
        CreativeNearby.googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(CreativeNearby.connectionCallbacks)
                .addOnConnectionFailedListener(CreativeNearby.connectionFailedListener)
                .addApi(Nearby.CONNECTIONS_API)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sign-in resolution started by CreativePlayGames comes back here.
        if (requestCode == CreativePlayGames.RC_SIGN_IN) {
            // Both flags are cleared whatever the result. While mResolvingConnectionFailure stays
            // true, a later failure starts no new resolution.
            CreativePlayGames.mSignInClicked = false;
            CreativePlayGames.mResolvingConnectionFailure = false;
            // Only RESULT_OK reconnects. On a cancel the client stays disconnected until loginGPGS
            // is called again.
            if (resultCode == RESULT_OK) {
                CreativePlayGames.mGoogleApiClient.connect();
            }
        }
    }
}
