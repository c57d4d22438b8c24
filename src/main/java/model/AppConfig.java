/*
 * Holds the remote config as plain text values, with getters and setters that do no checks.
 * Numbers and flags arrive as strings for callers to parse, and a setter given null puts a value
 * back to unset. Several getters use other names than their setters and fields, so look a value up
 * by its field.
 */
package model;

/**
 * The remote config that MusicLoader.parseConfig reads. Every value stays null until the config
 * sets it, so MusicActivity.saveAppConfig keeps the stored value of any that the config lacks.
 */
public class AppConfig {
    /**
     * Read through getSource; there is no getResponseCode.
     */
    private String responseCode;
    /**
     * Kept as text, like every value here; whoever reads it parses the number.
     */
    private String intervalFirebase;
    private String intervalBrowserMusic;
    private String installSource;
    private String installPackage;
    /**
     * Flags are text as well, so a caller compares strings rather than booleans.
     */
    private String flagBannerMusic;
    /**
     * Separate from flagInterstitialOnExit below; each has its own getter and setter.
     */
    private String flagInterstitialMainExit;
    private String flagInterstitialOnExit;
    private String flagInterstitialMusicSwitch;
    /**
     * Set through setBannerMusicId but read through getAdmobBannerMusicId; the two ids below
     * follow the same pattern.
     */
    private String bannerMusicId;
    private String interstitialMainExitId;
    private String interstitialMusicSwitchId;
    /**
     * These hold intervals, yet they are read through getFlagIntervalMainExit and
     * getFlagIntervalMusicSwitch.
     */
    private String intervalMainExit;
    private String intervalMusicSwitch;
    /**
     * Read through getIronSourceApp.
     */
    private String ironAppKey;
    private String ironInterstitialMainExitName;
    private String ironInterstitialMusicSwitchName;
    private String breakStatus;
    private String breakVersion;
    private String breakUri;
    private String breakMessage;
    private String uriMoreApp;
    private String uriMoreHttp;
    private String uriRateApp;
    private String uriRateHttp;
    private String showMoreAppMenu;
    private String showMoreAppButton;

    /** The fetch status: "200" from the network, MusicLoader.statusError from cache or asset. */
    public String getSource() {
        return responseCode;
    }

    /**
     * Pairs with getSource; the value is stored unchecked.
     */
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getIntervalFirebase() {
        return intervalFirebase;
    }

    public void setIntervalFirebase(String intervalFirebase) {
        this.intervalFirebase = intervalFirebase;
    }

    public String getIntervalBrowserMusic() {
        return intervalBrowserMusic;
    }

    public void setIntervalBrowserMusic(String intervalBrowserMusic) {
        this.intervalBrowserMusic = intervalBrowserMusic;
    }

    public String getInstallSource() {
        return installSource;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    public String getInstallPackage() {
        return installPackage;
    }

    public void setInstallPackage(String installPackage) {
        this.installPackage = installPackage;
    }

    public String getFlagBannerMusic() {
        return flagBannerMusic;
    }

    public void setFlagBannerMusic(String flagBannerMusic) {
        this.flagBannerMusic = flagBannerMusic;
    }

    public String getFlagInterstitialMainExit() {
        return flagInterstitialMainExit;
    }

    public void setFlagInterstitialMainExit(String flagInterstitialMainExit) {
        this.flagInterstitialMainExit = flagInterstitialMainExit;
    }

    public String getFlagInterstitialOnExit() {
        return flagInterstitialOnExit;
    }

    public void setFlagInterstitialOnExit(String flagInterstitialOnExit) {
        this.flagInterstitialOnExit = flagInterstitialOnExit;
    }

    public String getFlagInterstitialMusicSwitch() {
        return flagInterstitialMusicSwitch;
    }

    public void setFlagInterstitialMusicSwitch(String flagInterstitialMusicSwitch) {
        this.flagInterstitialMusicSwitch = flagInterstitialMusicSwitch;
    }

    public String getAdmobBannerMusicId() {
        return bannerMusicId;
    }

    /**
     * Pairs with getAdmobBannerMusicId.
     */
    public void setBannerMusicId(String bannerMusicId) {
        this.bannerMusicId = bannerMusicId;
    }

    public String getAdmobInterstitialMainExitId() {
        return interstitialMainExitId;
    }

    /**
     * Pairs with getAdmobInterstitialMainExitId.
     */
    public void setInterstitialMainExitId(String interstitialMainExitId) {
        this.interstitialMainExitId = interstitialMainExitId;
    }

    public String getAdmobInterstitialMusicSwitchId() {
        return interstitialMusicSwitchId;
    }

    /**
     * Pairs with getAdmobInterstitialMusicSwitchId.
     */
    public void setInterstitialMusicSwitchId(String interstitialMusicSwitchId) {
        this.interstitialMusicSwitchId = interstitialMusicSwitchId;
    }

    public String getFlagIntervalMainExit() {
        return intervalMainExit;
    }

    /**
     * Pairs with getFlagIntervalMainExit.
     */
    public void setIntervalMainExit(String intervalMainExit) {
        this.intervalMainExit = intervalMainExit;
    }

    public String getFlagIntervalMusicSwitch() {
        return intervalMusicSwitch;
    }

    /**
     * Pairs with getFlagIntervalMusicSwitch.
     */
    public void setIntervalMusicSwitch(String intervalMusicSwitch) {
        this.intervalMusicSwitch = intervalMusicSwitch;
    }

    public String getIronSourceApp() {
        return ironAppKey;
    }

    /**
     * Pairs with getIronSourceApp.
     */
    public void setIronAppKey(String ironAppKey) {
        this.ironAppKey = ironAppKey;
    }

    public String getIronInterstitialMainExitName() {
        return ironInterstitialMainExitName;
    }

    public void setIronInterstitialMainExitName(String ironInterstitialMainExitName) {
        this.ironInterstitialMainExitName = ironInterstitialMainExitName;
    }

    public String getIronInterstitialMusicSwitchName() {
        return ironInterstitialMusicSwitchName;
    }

    public void setIronInterstitialMusicSwitchName(String ironInterstitialMusicSwitchName) {
        this.ironInterstitialMusicSwitchName = ironInterstitialMusicSwitchName;
    }

    public String getBreakStatus() {
        return breakStatus;
    }

    public void setBreakStatus(String breakStatus) {
        this.breakStatus = breakStatus;
    }

    public String getBreakVersion() {
        return breakVersion;
    }

    public void setBreakVersion(String breakVersion) {
        this.breakVersion = breakVersion;
    }

    public String getBreakUri() {
        return breakUri;
    }

    public void setBreakUri(String breakUri) {
        this.breakUri = breakUri;
    }

    public String getBreakMessage() {
        return breakMessage;
    }

    public void setBreakMessage(String breakMessage) {
        this.breakMessage = breakMessage;
    }

    public String getUriMoreApp() {
        return uriMoreApp;
    }

    public void setUriMoreApp(String uriMoreApp) {
        this.uriMoreApp = uriMoreApp;
    }

    public String getUriMoreHttp() {
        return uriMoreHttp;
    }

    public void setUriMoreHttp(String uriMoreHttp) {
        this.uriMoreHttp = uriMoreHttp;
    }

    public String getUriRateApp() {
        return uriRateApp;
    }

    public void setUriRateApp(String uriRateApp) {
        this.uriRateApp = uriRateApp;
    }

    public String getUriRateHttp() {
        return uriRateHttp;
    }

    public void setUriRateHttp(String uriRateHttp) {
        this.uriRateHttp = uriRateHttp;
    }

    public String getShowMoreAppMenu() {
        return showMoreAppMenu;
    }

    public void setShowMoreAppMenu(String showMoreAppMenu) {
        this.showMoreAppMenu = showMoreAppMenu;
    }

    public String getShowMoreAppButton() {
        return showMoreAppButton;
    }

    public void setShowMoreAppButton(String showMoreAppButton) {
        this.showMoreAppButton = showMoreAppButton;
    }
}
