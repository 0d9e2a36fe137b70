/* Stand-in for Google Mobile Ads (not served here, and an ad service): there is no ad service on this machine, so every load answers that no ad could be loaded. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * Keeps the code and message with no getters, unlike the library's AdError, which exposes
     * getCode and getMessage.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
