/* Stand-in for Google Mobile Ads (not served here, and an ad service): there is no ad service on this machine, so every load answers that no ad could be loaded. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The answer to every load: no ad service, so no fill. */
    public static final LoadAdError NO_FILL = new LoadAdError(3, "No ad service on this machine");

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
