/*
 * Stand-in for the IronSource mediation SDK (no registry here serves it): no ad is fetched or
 * shown. Loads answer later on the main thread; with an empty app key they fail, else they load.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** A loaded banner is a plain empty view. */
public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
