/*
 * Sends Firebase Analytics events for the activity given to init. logScreen logs a "Log_Screen"
 * event with the text as ITEM_NAME, and logEvent logs a "Log_Event" event with ITEM_CATEGORY and
 * ITEM_NAME. Both go through private helpers that use the static analytics instance, which is null
 * until init runs, so init must come first.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseWrapper extends Activity {

    private static Activity activity;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Activity act) {

        activity = act;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    private static void logAppScreen(String log_str) {

        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.ITEM_NAME, log_str);

        mFirebaseAnalytics.logEvent("Log_Screen", params);
    }

    private static void logAppEvent(String category, String event_str) {

        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, event_str);

        mFirebaseAnalytics.logEvent("Log_Event", params);
    }

    public static void logScreen(String log_str) {

        logAppScreen(log_str);
    }

    public static void logEvent(String category, String event_str) {

        logAppEvent(category, event_str);
    }
}
