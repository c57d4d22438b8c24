/*
 * Stand-in for the IronSource mediation SDK (no registry here serves it): no ad is fetched or
 * shown. Loads answer later on the main thread; with an empty app key they fail, else they load.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
