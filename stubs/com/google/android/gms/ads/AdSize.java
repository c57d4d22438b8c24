/*
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): no ad is fetched or shown.
 * Loads answer later on the main thread; an empty ad unit id fails, any other loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked, 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 here. The SDK derives it from the width and the device.
        return new AdSize(width, 50);
    }
}
