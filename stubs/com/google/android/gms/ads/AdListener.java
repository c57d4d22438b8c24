/*
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): no ad is fetched or shown.
 * Loads answer later on the main thread; an empty ad unit id fails, any other loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
