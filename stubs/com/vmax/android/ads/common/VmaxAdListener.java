// Stand-in for the Vmax ad SDK's listener, which no registry here serves.
package com.vmax.android.ads.common;

import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.exception.VmaxAdError;

public abstract class VmaxAdListener {

    public abstract void onAdError(VmaxAdError error);

    public abstract void onAdReady(VmaxAdView adView);

    public void onAdStarted(VmaxAdView adView) {
    }

    public abstract void onAdEnd(boolean completed, long timeSpentInMillis);

    public abstract void onAdDismissed(VmaxAdView adView);
}
