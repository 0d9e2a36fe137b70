/* Stand-in for Google Mobile Ads (not served here, and an ad service): there is no ad service on this machine, so every load answers that no ad could be loaded. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
