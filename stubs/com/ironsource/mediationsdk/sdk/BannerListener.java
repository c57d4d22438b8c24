/*
 * Stand-in for the IronSource mediation SDK (no registry here serves it): no ad is fetched or
 * shown. Loads answer later on the main thread; with an empty app key they fail, else they load.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener {
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);

    void onBannerAdClicked();

    void onBannerAdScreenPresented();

    void onBannerAdScreenDismissed();

    void onBannerAdLeftApplication();
}
