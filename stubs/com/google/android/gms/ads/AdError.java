/*
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): no ad is fetched or shown.
 * Loads answer later on the main thread; an empty ad unit id fails, any other loads.
 */
package com.google.android.gms.ads;

/**
 * There are no getters here. The SDK's AdError has getCode and getMessage.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
