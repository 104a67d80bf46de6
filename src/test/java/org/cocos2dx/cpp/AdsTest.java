/*
 * Robolectric tests that drive each ad wrapper through a real AppActivity. start() builds the
 * activity, offline if asked, and zeroes the private static show counters so every test begins at
 * the first call of a pair. It then hides any leftover banner and runs the main looper, so that
 * loads posted during onCreate have finished. The helpers find the dialog currently showing, tell
 * the plain ad dialog (a first child TextView reading "Ad") from a house ad, and read the store
 * link of the next started activity.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.keonggames.ludofamilyboardgame.R;
import com.zenlavex.library.AdMobTriggeredAdsWrapper;
import com.zenlavex.library.ChartboostWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.VmaxBannerWrapperNoAPI;
import com.zenlavex.library.VmaxInterstitialVideoWrapper;
import com.zenlavex.library.VmaxInterstitialWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Set by start() and read by storePage().
     */
    private AppActivity activity;

    private AppActivity start(boolean online) throws Exception {
        // The network must be down before the activity is built; otherwise the loads that the
        // wrappers start in onCreate would already succeed.
        if (!online) networkDown();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The counters are static, so they outlive the previous test's activity. With the counter
        // at 0, the first show call shows nothing and the second one shows the ad.
        for (Class<?> wrapper : new Class<?>[]{ChartboostWrapper.class, VmaxInterstitialWrapper.class}) {
            java.lang.reflect.Field counter = wrapper.getDeclaredField("counter");
            counter.setAccessible(true);
            counter.setInt(null, 0);
        }
        // The banner's views live in static fields such as vmaxBannerAdViewNoApi, so a banner
        // shown by an earlier test would otherwise still be up.
        VmaxBannerWrapperNoAPI.hideBanner();
        idle();
        return activity;
    }

    private static ConnectivityManager connectivity() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void networkDown() {
        // A null active network is what the wrappers and the Chartboost stub read as offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so this returns null for it as well. That
        // lets assertNull check that nothing is on screen after a close.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static boolean isAd(Dialog dialog) {
        View content = dialog.findViewById(android.R.id.content);
        // A house interstitial has no TextView reading "Ad" as its first content child, so this is
        // false for it.
        return ((ViewGroup) content).getChildAt(0) instanceof TextView
                && "Ad".equals(((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
    }

    private String storePage() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // It returns null when nothing was started, as after the house dialog's close button.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData().toString();
    }

    @Test
    public void analyticsLogsScreensAndEvents() throws Exception {
        start(true);
        FirebaseWrapper.logScreen("Menu");
        FirebaseWrapper.logEvent("Game", "Win");

        String logged = "";
        // Analytics events are logged under the tag "FA". For example, logEvent("Game", "Win")
        // must show up as Log_Event with item_category=Game and item_name=Win.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) logged += item.msg + "\n";
        assertTrue(logged, logged.contains("name=Log_Screen, params={item_name=Menu}"));
        assertTrue(logged, logged.contains("name=Log_Event") && logged.contains("item_category=Game")
                && logged.contains("item_name=Win"));
    }

    @Test
    public void adMobTriggeredAdShowsAndReloadsAfterClose() throws Exception {
        start(true);
        assertTrue(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());

        AdMobTriggeredAdsWrapper.showTriggeredAds();
        shownDialog().dismiss();
        idle();
        // Closing the first ad loaded the next one while the network was still up.
        assertTrue(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());

        // The next ad was loaded after the close; closing this one with no network leaves none.
        AdMobTriggeredAdsWrapper.showTriggeredAds();
        assertTrue(isAd(shownDialog()));
        // The network goes down while the second ad is showing, so the reload that its close
        // starts fails.
        networkDown();
        shownDialog().dismiss();
        idle();
        assertFalse(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());
    }

    @Test
    public void adMobWithoutNetworkShowsNothingAndTriesAgain() throws Exception {
        // The default network is saved before start(false) clears it, so it can be put back later.
        android.net.NetworkInfo network = connectivity().getActiveNetworkInfo();
        start(false);
        assertFalse(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());
        AdMobTriggeredAdsWrapper.showTriggeredAds();
        assertNull(shownDialog());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // The retry is posted with a delay, so the looper is run through 30 seconds of its clock
        // for the retry to fire.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertTrue(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());
    }

    @Test
    public void chartboostShowsEverySecondCallAndBackClosesIt() throws Exception {
        start(true);
        // showInterstitialID and showCrossInterstitial count on the same counter. The first call,
        // as call 1, shows nothing, and the cross call, as call 2, shows the ad.
        ChartboostWrapper.showInterstitialID();
        assertNull(shownDialog());
        ChartboostWrapper.showCrossInterstitial();
        assertTrue(isAd(shownDialog()));

        // The first Back closes the ad through Chartboost.onBackPressed, which returns true and
        // keeps the activity. The second Back finds no ad and finishes it.
        activity.onBackPressed();
        idle();
        assertNull(shownDialog());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chartboostFallsBackToHouseInterstitialInTheCallsLanguage() throws Exception {
        start(false);
        // Offline, the second call of the pair shows the house interstitial, and the EN call
        // switches both offline drawables to English.
        ChartboostWrapper.showInterstitialEN();
        ChartboostWrapper.showInterstitialEN();
        assertNotNull(shownDialog().findViewById(R.id.btnCloseAds));
        assertEquals(R.drawable.house_interstitial_en, VmaxInterstitialWrapper.INTERSTITIAL_OFFLINE);
        assertEquals(R.drawable.house_banner_en, VmaxBannerWrapperNoAPI.BANNER_OFFLINE);

        // An ID call switches them back even though, as call 3, it shows nothing.
        ChartboostWrapper.showInterstitialID();
        assertEquals(R.drawable.house_interstitial, VmaxInterstitialWrapper.INTERSTITIAL_OFFLINE);
        assertEquals(R.drawable.house_banner, VmaxBannerWrapperNoAPI.BANNER_OFFLINE);
    }

    @Test
    public void bannerShowsHouseBannerUntilTheOnlineOneIsReady() throws Exception {
        start(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The wrapper puts the backdrop at content index 0 and the house banner at index 1.
        View backdrop = content.getChildAt(0), house = content.getChildAt(1);

        VmaxBannerWrapperNoAPI.showBanner();
        assertEquals(View.VISIBLE, house.getVisibility());
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The backdrop starts at 11 hundredths of the screen, with the integer division done
        // first. For example, a height of 470 gives 4 * 11 = 44.
        assertEquals(11 * (screenHeight / 100), backdrop.getLayoutParams().height);

        idle();
        View online = VmaxBannerWrapperNoAPI.vmaxBannerAdViewNoApi;
        assertEquals(View.VISIBLE, online.getVisibility());
        assertEquals(View.GONE, house.getVisibility());
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        assertTrue(online.getHeight() > 0);
        // Once the online banner is laid out, the backdrop takes its exact height.
        assertEquals(online.getHeight(), backdrop.getLayoutParams().height);

        VmaxBannerWrapperNoAPI.hideBanner();
        idle();
        assertEquals(View.GONE, online.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());
        // Hiding detaches the online view, and the next showBanner creates a new one.
        assertNull(online.getParent());
        VmaxBannerWrapperNoAPI.showBanner();
        assertNotSame(online, VmaxBannerWrapperNoAPI.vmaxBannerAdViewNoApi);
    }

    @Test
    public void bannerWithoutNetworkKeepsHouseBannerWhichMovesAndOpensTheStore() throws Exception {
        start(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View house = content.getChildAt(1);
        VmaxBannerWrapperNoAPI.showBanner();
        idle();
        assertEquals(View.VISIBLE, house.getVisibility());
        assertEquals(View.GONE, VmaxBannerWrapperNoAPI.vmaxBannerAdViewNoApi.getVisibility());

        VmaxBannerWrapperNoAPI.changeBannerToTop();
        // Only the vertical part of the gravity is compared, since the horizontal bits may be set
        // as well.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) house.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        VmaxBannerWrapperNoAPI.changeBannerToBottom();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) house.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);

        house.performClick();
        assertEquals("market://details?id=" + activity.getString(R.string.house_ads_package), storePage());

        // With no app for market:// links, the web page opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=" + activity.getString(R.string.house_ads_package);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        house.performClick();
        assertEquals(web, storePage());
    }

    @Test
    public void interstitialShowsEverySecondCallAndMustShowsAtOnce() throws Exception {
        start(true);
        VmaxInterstitialWrapper.showInterstitial();
        idle();
        assertNull(shownDialog());
        VmaxInterstitialWrapper.showInterstitial();
        Dialog ad = shownDialog();
        assertTrue(isAd(ad));
        ad.dismiss();
        idle();

        // showInterstitialMust ignores the every-second-call counter.
        VmaxInterstitialWrapper.showInterstitialMust();
        assertTrue(isAd(shownDialog()));
    }

    @Test
    public void interstitialWithoutAdShowsHouseDialog() throws Exception {
        start(false);
        VmaxInterstitialWrapper.showInterstitial();
        VmaxInterstitialWrapper.showInterstitial();
        Dialog house = shownDialog();
        // The close button dismisses the house dialog without opening the store.
        house.findViewById(R.id.btnCloseAds).performClick();
        assertFalse(house.isShowing());
        assertNull(storePage());

        VmaxInterstitialWrapper.showInterstitialMust();
        house = shownDialog();
        // A tap anywhere on the dialog's root both dismisses it and opens the market page.
        house.findViewById(R.id.layout_root).performClick();
        assertFalse(house.isShowing());
        assertEquals("market://details?id=" + activity.getString(R.string.house_ads_package), storePage());
    }

    @Test
    public void interstitialVideoShowsOnlyALoadedAd() throws Exception {
        start(true);
        // The video ad is loading and not yet ready, so the first show call does nothing. It is
        // ready once the looper has run.
        assertFalse(VmaxInterstitialVideoWrapper.isInterstitialVideoAvailable());
        VmaxInterstitialVideoWrapper.showInterstitialVideo();
        assertNull(shownDialog());
        idle();
        assertTrue(VmaxInterstitialVideoWrapper.isInterstitialVideoAvailable());
        VmaxInterstitialVideoWrapper.showInterstitialVideo();
        assertTrue(isAd(shownDialog()));
    }
}
