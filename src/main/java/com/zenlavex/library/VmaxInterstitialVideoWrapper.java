/*
 * Keeps one shared interstitial-type VmaxAdView in static state so game code can load and show
 * video interstitials through static calls. init stores the activity, creates the view, and
 * attaches a listener that requests the next ad after each dismissal. It also schedules the first
 * load on the UI thread seven seconds later. showInterstitialVideo shows the ad when it is ready
 * or already started and otherwise asks for a load, while isInterstitialVideoAvailable reports
 * readiness. init must run before the static methods, since they read the stored activity and
 * view, and the lifecycle overrides forward each event to the view when it exists.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VmaxInterstitialVideoWrapper extends Cocos2dxActivity {
	
	/**
	 * Activity whose UI thread runs the ad calls; set by init and read by the timer task and
	 * showInterstitialVideo.
	 */
	private static Activity activity;
	public static VmaxAdView vmaxInterstitialVideoAdView;
	private static int counter = 0;
	public static boolean interstitialVideoInited = false;

	public static void init(Activity act, String key)
	{
		activity = act;
		interstitialVideoInited = true;

		vmaxInterstitialVideoAdView = new VmaxAdView(activity, key, VmaxAdView.UX_INTERSTITIAL);

		vmaxInterstitialVideoAdView.setAdListener(new VmaxAdListener()
		{

			@Override
			public void onAdReady(VmaxAdView adview)
			{
			}

			@Override
			public void onAdError(VmaxAdError error)
			{
			}

			@Override
			public void onAdDismissed(VmaxAdView adview)
			{
				// load the next ad once the current one is closed
				adview.cacheAd();
			}

			@Override
			public void onAdEnd(boolean completed, long timeSpentInMS)
			{
			}

		});

		// first ad load is delayed by 7 seconds
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// The timer has no other task, so its thread ends after this one.
				timer.cancel();
				// The TimerTask runs on the Timer's background thread, so cacheAd is posted to the
				// UI thread instead of being called here.
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						vmaxInterstitialVideoAdView.cacheAd();
					}
				});
			}
		};

		timer.schedule(timerTask, 7000);

	}
	
	public static boolean isInterstitialVideoAvailable()
	{
		boolean available = false;
		// Only STATE_AD_READY counts as available here, while showInterstitialVideo also accepts
		// STATE_AD_STARTED.
		if (vmaxInterstitialVideoAdView.getAdState() == VmaxAdView.AdState.STATE_AD_READY) available = true;

		return available;
	}
		
	public static void showInterstitialVideo()
	{
		// The null check and the state test run when the runnable executes on the UI thread, not
		// at the moment of this call.
		activity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				if (vmaxInterstitialVideoAdView != null)
				{
					// In any other state this call shows nothing; it only requests a load, so a
					// later call may find the ad ready.
					if (vmaxInterstitialVideoAdView.getAdState() == VmaxAdView.AdState.STATE_AD_READY || vmaxInterstitialVideoAdView.getAdState() == VmaxAdView.AdState.STATE_AD_STARTED)
					{
						vmaxInterstitialVideoAdView.showAd();
					} else
					{
						vmaxInterstitialVideoAdView.cacheAd();
					}
				}
			}
		});
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Each lifecycle override calls super first, then passes the same event to the shared ad
		// view, skipping it when init has not created one.
		if (vmaxInterstitialVideoAdView != null) vmaxInterstitialVideoAdView.onPause();
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (vmaxInterstitialVideoAdView != null) vmaxInterstitialVideoAdView.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (vmaxInterstitialVideoAdView != null) vmaxInterstitialVideoAdView.onDestroy();
	}
	
	public void finish()
	{
		super.finish();
		if (vmaxInterstitialVideoAdView != null) vmaxInterstitialVideoAdView.finish();
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		if (vmaxInterstitialVideoAdView != null) vmaxInterstitialVideoAdView.onBackPressed();
	}
}
