/* Stand-in for Google Mobile Ads (not served here, and an ad service): there is no ad service on this machine, so every load answers that no ad could be loaded. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that never gets an ad: loadAd tells the listener that none could be loaded. */
public class AdView extends View {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Answers within this call. The library's AdView reports its result later, after a network
     * request.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
