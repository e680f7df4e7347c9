/*
 * Plain settings holder read by NativeSdkApi: applySetting maps the domain to the request domain,
 * and isSupportMobAd reads the ads flag.
 */
package com.baidu.gamesdk;

/**
 * The game's settings for BDGameSDK.init: app id and key, server domain, screen orientation and
 * SDK mode.
 */
public class BDGameSDKSetting {

    public enum Domain {
        DEBUG, RELEASE
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    public enum SDKMode {
        ONLINE, WEAK_LINE
    }

    private int appID;
    private String appKey;
    /**
     * These defaults apply until set: release servers, landscape, online mode.
     */
    private Domain domain = Domain.RELEASE;
    private Orientation orientation = Orientation.LANDSCAPE;
    private SDKMode mode = SDKMode.ONLINE;
    /**
     * Ads stay off unless set, so isSupportMobAd answers false by default.
     */
    private boolean enableAds;

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Only DEBUG selects the debug domain in applySetting; null and RELEASE both give the online
     * domain.
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public SDKMode getMode() {
        return mode;
    }

    public void setMode(SDKMode mode) {
        this.mode = mode;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public void setEnableAds(boolean enableAds) {
        this.enableAds = enableAds;
    }
}
