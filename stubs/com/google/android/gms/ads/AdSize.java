/* Stand-in for Google Mobile Ads (not served here, and an ad service): there is no ad service on this machine, so every load answers that no ad could be loaded. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
