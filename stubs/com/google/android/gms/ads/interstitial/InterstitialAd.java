/* Stand-in for Google Mobile Ads (not served here, and an ad service): there is no ad service on this machine, so every load answers that no ad could be loaded. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad that is never loaded: load answers that no ad could be loaded. */
public abstract class InterstitialAd {
    /**
     * Fails within the call and ignores the context, unit ID and request. The library loads
     * asynchronously and calls back later.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(LoadAdError.NO_FILL);
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
