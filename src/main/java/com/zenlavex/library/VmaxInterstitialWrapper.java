/*
 * Manages one shared interstitial VmaxAdView plus a local fallback dialog for game code. init
 * stores the activity, an offline drawable resource id and a package name, then builds the ad view
 * with a listener that reloads after each dismissal and schedules the first load seven seconds
 * later. showInterstitial alternates on a counter between showing through showInterstitialAds and
 * only preloading, while showInterstitialMust always goes to showInterstitialAds. When no ad is
 * showable, showInterstitialAds requests a load and opens the offline dialog, whose background tap
 * opens the store page for the stored package. Lifecycle overrides forward each event to the
 * shared view.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlavex.library.libvmax.R;
import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VmaxInterstitialWrapper extends Cocos2dxActivity
{
	
	private static Activity activity;
	public static VmaxAdView vmaxAdView;
	private static int counter = 0;
	public static int DRAWABLE_OFFLINE_INTERSTITIAL;
	public static int DRAWABLE_OFFLINE_INTERSTITIAL_EN;
	/**
	 * After init this holds the same resource id as DRAWABLE_OFFLINE_INTERSTITIAL; the offline
	 * dialog reads its background from this field.
	 */
	public static int INTERSTITIAL_OFFLINE;
	/**
	 * Package name whose store page openOtherApp opens when the offline image is tapped.
	 */
	public static String PACKAGE_NAME;
	public static boolean interstitialInited = false;
	
	public static void init(Activity act, String key, int interstitialR, String OfflinePackageName)
	{
		activity = act;
		DRAWABLE_OFFLINE_INTERSTITIAL = interstitialR;
		INTERSTITIAL_OFFLINE = DRAWABLE_OFFLINE_INTERSTITIAL;
		PACKAGE_NAME = OfflinePackageName;
		interstitialInited = true;
		vmaxAdView = new VmaxAdView(activity, key, VmaxAdView.UX_INTERSTITIAL);

		vmaxAdView.setAdListener(new VmaxAdListener()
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
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						vmaxAdView.cacheAd();
					}
				});
			}
		};

		timer.schedule(timerTask, 7000);

	}
	
	private static void showInterstitialAds()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (vmaxAdView != null)
				{
					if (vmaxAdView.getAdState() == VmaxAdView.AdState.STATE_AD_READY || vmaxAdView.getAdState() == VmaxAdView.AdState.STATE_AD_STARTED)
					{
						vmaxAdView.showAd();
					} else
					{
						// The load request and the offline dialog happen in the same pass, so the
						// player sees the fallback image now and the network ad may be ready on a
						// later call.
						vmaxAdView.cacheAd();
						showOfflineInterstitial();
					}
				}
			}
		});
	}
	
	public static void showOfflineInterstitial()
	{
		// When called from showInterstitialAds this is already on the UI thread, where
		// runOnUiThread runs the body at once rather than queuing it.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_ads);
				// With these settings the back key cancels the dialog and touches outside are
				// ignored, so it closes only through back, the close button or a tap on the image.
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface arg0)
					{
						dialog.dismiss();
					}
				});
				dialog.show();

				Button btnCloseAds = dialog.findViewById(R.id.btnCloseAds);
				btnCloseAds.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						dialog.dismiss();
					}
				});

				LinearLayout layoutAds = dialog.findViewById(R.id.layout_root);
				// Uses the resource id that init stored, so init must have run before this dialog
				// is built.
				layoutAds.setBackgroundResource(INTERSTITIAL_OFFLINE);
				layoutAds.setClickable(true);
				layoutAds.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The dialog is dismissed before leaving the app so it is not still
						// covering the game when the user returns.
						dialog.dismiss();
						openOtherApp(PACKAGE_NAME);
					}
				});
			}
		});
	}
	
	private static void openOtherApp(String appPackageName)
	{
		try
		{
			// The market scheme is tried first; if no installed app handles it, the
			// ActivityNotFoundException leads to the web store URL, and an exception from that
			// second start is not caught.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe)
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
	
	/*** VERSION EN ***/
	public static void setDataEN(int interstitialID)
	{
		DRAWABLE_OFFLINE_INTERSTITIAL_EN = interstitialID;
	}
	
	public static void showInterstitial()
	{
		// every second call shows an ad, the others only preload one
		if (counter % 2 == 1)
		{
			showInterstitialAds();
		} else
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (vmaxAdView.getAdState() == VmaxAdView.AdState.STATE_AD_READY || vmaxAdView.getAdState() == VmaxAdView.AdState.STATE_AD_STARTED)
					{
						// an ad is already loaded or showing
					} else
					{
						vmaxAdView.cacheAd();
					}
				}
			});
		}
		// The counter advances on the caller's thread right after the branch is chosen, even
		// though the ad work itself runs later on the UI thread.
		counter++;
	}
	
	public static void showInterstitialMust()
	{
		// Force display interstitial
		showInterstitialAds();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Each lifecycle override calls super first and then forwards the same event to the shared
		// ad view, but only once init has created it.
		if (vmaxAdView != null) vmaxAdView.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (vmaxAdView != null) vmaxAdView.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (vmaxAdView != null) vmaxAdView.onDestroy();
	}
	
	public void finish()
	{
		super.finish();
		if (vmaxAdView != null) vmaxAdView.finish();
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		if (vmaxAdView != null) vmaxAdView.onBackPressed();
	}
	
}
