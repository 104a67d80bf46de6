// Stand-in for Google Play services' utility, which no registry here serves: no error has a
// built-in dialog, so callers show their own message.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Always null here, unlike Play services for resolvable errors.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
