/*
 * Shows a banner at a chosen gravity: a Vmax online banner when one is ready, otherwise an
 * in-house image button that opens a Play Store listing, with a translucent black backdrop behind
 * either. init adds the backdrop and offline button to the activity's content, hidden. showBanner
 * builds a VmaxAdView when none exists and goes through showOfflineBannerAds, which shows the
 * online banner if it is ready or started and the offline one otherwise. The ad listener later
 * swaps offline for online when a load finishes. hideBanner clears the flags and destroys the
 * view. All state is static and touched from UI-thread runnables, and init must run first.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VmaxBannerWrapperNoAPI extends Cocos2dxActivity {

    private static Activity activity;
    /**
     * Null whenever no online banner exists: showBanner creates it only while it is null, and
     * hideBannerAds destroys it and sets it back to null.
     */
    public static VmaxAdView vmaxBannerAdViewNoApi = null;

    /**
     * The caller's wish to see a banner, set by showOfflineBannerAds and cleared by hideBannerAds.
     * The listener callbacks act only while it is true, so a load finishing after a hide shows
     * nothing.
     */
    public static boolean isBannerShouldShow    = false;
    /**
     * True once the online banner is made visible. onAdReady swaps offline for online only while
     * it is false, and onAdStarted resizes the backdrop only while it is true.
     */
    private static boolean isShowingOnlineAds   = false;
    private static boolean isUsed               = false;

    private static String BANNER_KEY = "";
    private static int BANNER_GRAVITY = Gravity.TOP;
    /**
     * Drawable resource of the offline banner. It starts as offlineID at init and can be replaced
     * by ChartboostWrapper's showInterstitialID or showInterstitialEN; it is reapplied to the
     * button each time the offline banner is shown, so a change takes effect on the next show.
     */
    public static int BANNER_OFFLINE;

    private static ImageButton bannerOffline;
    private static ImageButton bannerBackdrop;

    public static int offlineID;
    public static int offlineEN;

    private static FrameLayout.LayoutParams bannerOfflineParams;
    private static FrameLayout.LayoutParams bannerBackdropParams;

    /**
     * Must run before any other call; the other public methods do nothing while activity is null.
     */
    public static void init(final Activity act, String key, final int offlineBannerID, final String offlinePackageName, int bannerGravity) {

        activity = act;

        BANNER_KEY = key;

        BANNER_GRAVITY = bannerGravity;

        offlineID = offlineBannerID;
        BANNER_OFFLINE = offlineID;

        bannerOfflineParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        bannerBackdropParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

        // CENTER keeps the views horizontally centred, and the passed vertical gravity wins: for
        // example, CENTER | BOTTOM gives the same bits as CENTER_HORIZONTAL | BOTTOM.
        bannerOfflineParams.gravity = (Gravity.CENTER | bannerGravity);
        bannerBackdropParams.gravity = (Gravity.CENTER | bannerGravity);

        // The backdrop is added before the offline button, so the button is drawn on top of it; it
        // spans the full width with black at alpha 150 of 255.
        bannerBackdrop = new ImageButton(activity);
        bannerBackdrop.setBackgroundColor(Color.argb(150, 0, 0, 0));
        bannerBackdrop.setVisibility(View.GONE);
        bannerBackdrop.invalidate();
        activity.addContentView(bannerBackdrop, bannerBackdropParams);

        bannerOffline = new ImageButton(activity);
        bannerOffline.setBackgroundResource(BANNER_OFFLINE);
        bannerOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherApp(offlinePackageName);
            }
        });
        activity.addContentView(bannerOffline, bannerOfflineParams);
        bannerOffline.setVisibility(View.GONE);
    }

    private static void createBanner() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A new view is added to the content on every call; showBanner only calls this
                // while the field is null, and hideBannerAds removes and nulls it.
                vmaxBannerAdViewNoApi = new VmaxAdView(activity, BANNER_KEY, VmaxAdView.UX_BANNER);

                FrameLayout.LayoutParams bannerAdLayout = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                bannerAdLayout.gravity = (Gravity.CENTER | BANNER_GRAVITY);
                activity.addContentView(vmaxBannerAdViewNoApi, bannerAdLayout);
                vmaxBannerAdViewNoApi.setVisibility(View.GONE);

                // Callbacks fire after loadAd below; each acts only while isBannerShouldShow
                // holds.
                vmaxBannerAdViewNoApi.setAdListener(new VmaxAdListener() {
                    @Override
                    public void onAdError(VmaxAdError error) {


                        System.out.println("onAdError, Error Code : " + error.getErrorCode() + " Desc: " + error.getErrorDescription());

                        // A failed online load leaves the offline banner in place, or shows it if
                        // the caller still wants a banner.
                        if (isBannerShouldShow) {

                            showOfflineBannerAds();
                        }
                    }

                    @Override
                    public void onAdReady(VmaxAdView ad) {

                        vmaxBannerAdViewNoApi.setRefreshRate(60);

                        if (isBannerShouldShow && !isShowingOnlineAds) {

                            // The swap first hides the offline button and backdrop, then shows the
                            // online banner, then shows the backdrop again at the ad view's
                            // current height. The runnable posted in showOnlineBannerAds sets that
                            // height once more later.
                            hideOfflineBannerAds();
                            showOnlineBannerAds();

                            if (bannerBackdrop != null) {

                                bannerBackdrop.setVisibility(View.VISIBLE);

                                ViewGroup.LayoutParams param = bannerBackdrop.getLayoutParams();
                                param.height = vmaxBannerAdViewNoApi.getHeight();

                                bannerBackdrop.setLayoutParams(param);

                                bannerBackdrop.invalidate();
                            }
                        }
                    }

                    @Override
                    public void onAdStarted(VmaxAdView ad) {

                        // Refits the backdrop when a shown banner starts or refreshes, in case its
                        // height changed.
                        if (isBannerShouldShow && isShowingOnlineAds) {

                            if (bannerBackdrop != null) {

                                bannerBackdrop.setVisibility(View.VISIBLE);

                                ViewGroup.LayoutParams param = bannerBackdrop.getLayoutParams();
                                param.height = vmaxBannerAdViewNoApi.getHeight();

                                bannerBackdrop.setLayoutParams(param);

                                bannerBackdrop.invalidate();
                            }
                        }
                    }

                    @Override
                    public void onAdEnd(boolean completed, long timeSpentInMS) {

                    }

                    @Override
                    public void onAdDismissed(VmaxAdView ad) {

                    }
                });

                isUsed = false;

                // The result arrives through the listener above; until then showBannerAds falls to
                // the offline branch.
                vmaxBannerAdViewNoApi.loadAd();
            }
        });
    }

    private static void showOfflineBannerAds() {

        // Set before the UI runnable, so any listener callback arriving in between already sees
        // that a banner is wanted.
        isBannerShouldShow = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // When the online ad is usable it is preferred; showOnlineBannerAds does nothing
                // if the view is already visible.
                if (vmaxBannerAdViewNoApi != null && (vmaxBannerAdViewNoApi.getAdState() == VmaxAdView.AdState.STATE_AD_READY
                        || vmaxBannerAdViewNoApi.getAdState() == VmaxAdView.AdState.STATE_AD_STARTED)) {

                    // Only the house banner is hidden: the backdrop stays for a banner already shown.
                    if (bannerOffline != null) bannerOffline.setVisibility(View.GONE);
                    showOnlineBannerAds();
                } else {

                    // Cleared so that a later onAdReady will replace the offline banner with the
                    // online one.
                    isShowingOnlineAds = false;

                    if (bannerOffline != null) {

                        bannerOffline.setBackgroundResource(BANNER_OFFLINE);

                        bannerOffline.setVisibility(View.VISIBLE);
                    }

                    if (bannerBackdrop != null) {

                        // Offline banner is 728x90, scaled to 11% of the screen height
                        int nh = 90;
                        int nw = 728;

                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay()
                                .getMetrics(displaymetrics);
                        int screenHeight = displaymetrics.heightPixels;

                        // Integer division truncates first: for a 1080-pixel screen, resize is 10,
                        // the height is 110, perc is 110 / 90 ≈ 1.222, and the width is 728 ×
                        // 1.222 ≈ 889.
                        int resize = screenHeight / 100;

                        float bannerHeight = 11.0f * resize;

                        float perc = bannerHeight / nh;

                        float bannerWidth = nw * perc;

                        bannerBackdrop.setVisibility(View.VISIBLE);

                        ViewGroup.LayoutParams param = bannerBackdrop.getLayoutParams();
                        param.height = (int) bannerHeight;

                        bannerBackdrop.setLayoutParams(param);

                        bannerBackdrop.invalidate();

                        // The offline button gets the same height as the backdrop and a width that
                        // keeps the 728:90 proportions.
                        bannerOffline.getLayoutParams().height = (int) bannerHeight;
                        bannerOffline.getLayoutParams().width = (int) bannerWidth;
                    }
                }
            }
        });
    }

    private static void showOnlineBannerAds() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The visibility check makes repeated calls no-ops while the banner is already
                // shown, and the state check keeps an unloaded view hidden.
                if (vmaxBannerAdViewNoApi != null && vmaxBannerAdViewNoApi.getVisibility() != View.VISIBLE &&
                        (vmaxBannerAdViewNoApi.getAdState() == VmaxAdView.AdState.STATE_AD_READY ||
                                vmaxBannerAdViewNoApi.getAdState() == VmaxAdView.AdState.STATE_AD_STARTED)) {

                    isShowingOnlineAds = true;
                    isUsed = true;

                    vmaxBannerAdViewNoApi.setVisibility(View.VISIBLE);

                    vmaxBannerAdViewNoApi.showBanner();

                    // post runs the resize later on the UI thread, after showBanner has returned,
                    // so the backdrop reads the banner's height after the view has had a chance to
                    // lay out.
                    vmaxBannerAdViewNoApi.post(new Runnable() {
                        @Override
                        public void run() {

                            if (bannerBackdrop != null) {

                                bannerBackdrop.setVisibility(View.VISIBLE);

                                ViewGroup.LayoutParams param = bannerBackdrop.getLayoutParams();
                                param.height = vmaxBannerAdViewNoApi.getHeight();

                                bannerBackdrop.setLayoutParams(param);

                                bannerBackdrop.invalidate();
                            }
                        }
                    });
                }
            }
        });
    }

    private static void showBannerAds() {

        showOfflineBannerAds();
    }

    private static void hideOfflineBannerAds() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (bannerOffline != null) bannerOffline.setVisibility(View.GONE);

                if (bannerBackdrop != null) bannerBackdrop.setVisibility(View.GONE);
            }
        });
    }

    private static void hideBannerAds() {

        // Both flags are cleared at once, before the UI work, so a callback arriving before the
        // runnable runs cannot show the banner again.
        isBannerShouldShow = false;
        isShowingOnlineAds = false;


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (vmaxBannerAdViewNoApi != null) {

                    vmaxBannerAdViewNoApi.setVisibility(View.GONE);

                    if (bannerOffline != null) bannerOffline.setVisibility(View.GONE);

                    if (bannerBackdrop != null) bannerBackdrop.setVisibility(View.GONE);
                }

                if (vmaxBannerAdViewNoApi != null) {

                    // The view is destroyed, taken out of the content and nulled, so the next
                    // showBanner builds and loads a new one.
                    vmaxBannerAdViewNoApi.cancelAd();
                    vmaxBannerAdViewNoApi.onDestroy();
                    ((ViewGroup) vmaxBannerAdViewNoApi.getParent()).removeView(vmaxBannerAdViewNoApi);
                    vmaxBannerAdViewNoApi = null;
                }
            }
        });
    }

    private static void openOtherApp (String appPackageName) {

        try {
            // Opens the Play Store app's listing first; if no activity handles the market link, it
            // opens the web listing instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Sets the resource that ChartboostWrapper.showInterstitialEN copies into BANNER_OFFLINE;
     * until this runs, offlineEN is 0.
     */
    public static void setDataEN( int bannerID) {

        offlineEN = bannerID;
    }

    // Show the banner
    public static void showBanner() {

        // Calls made before init are ignored. On the UI thread, createBanner's runnable runs at
        // once, so the view exists but is still loading, and the offline banner shows until
        // onAdReady swaps it.
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                public void run() {

                    if (VmaxBannerWrapperNoAPI.vmaxBannerAdViewNoApi == null) {

                        VmaxBannerWrapperNoAPI.createBanner();
                    }

                    VmaxBannerWrapperNoAPI.showBannerAds();
                }
            });
        }
    }

    // Hide the banner
    public static void hideBanner() {

        if (activity != null) {

            // Only runs after init; all the work happens in hideBannerAds.
            VmaxBannerWrapperNoAPI.hideBannerAds();
        }
    }

    // Change the banner gravity to top
    public static void changeBannerToTop() {

        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                public void run() {

                    // This changes the gravity fields of the params objects passed to
                    // addContentView in init, which belong to the offline button and the backdrop;
                    // the online banner's own params are not touched.
                    if (bannerOfflineParams != null && bannerBackdropParams != null) {

                        bannerOfflineParams.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        bannerBackdropParams.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    }
                }
            });
        }
    }

    // Change the banner gravity to bottom
    public static void changeBannerToBottom() {

        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                public void run() {

                    if (bannerOfflineParams != null && bannerBackdropParams != null) {

                        bannerOfflineParams.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        bannerBackdropParams.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    }
                }
            });
        }
    }

    /**
     * These lifecycle forwards run only when this class is the running activity, and only while an
     * online banner view exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (vmaxBannerAdViewNoApi != null) {
            vmaxBannerAdViewNoApi.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vmaxBannerAdViewNoApi != null) {
            vmaxBannerAdViewNoApi.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vmaxBannerAdViewNoApi != null) {
            vmaxBannerAdViewNoApi.onDestroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (vmaxBannerAdViewNoApi != null) {
            vmaxBannerAdViewNoApi.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs first, then the banner view is told of the press.
        super.onBackPressed();
        if (vmaxBannerAdViewNoApi != null) {
            vmaxBannerAdViewNoApi.onBackPressed();
        }
    }
}
