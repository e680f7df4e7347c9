/*
 * Plain holder that PlatformSdk.init stores in PlatformManager, which reads the id, key, ads flag
 * and orientation back.
 */
package com.baidu.platform;

/**
 * What the platform layer is started with: mode, app id and key, ads and screen orientation.
 */
public class PlatformConfig {

    /**
     * The orientation values; fetchOperateInfo also sends them as the requested orientation.
     */
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public enum Mode {
        ONLINE, SINGLE
    }

    /**
     * Kept as text; PlatformSdk.init parses it to a long and answers init_state 0 when parsing
     * fails.
     */
    private String appId;
    private String appKey;
    private boolean enableAds;
    /**
     * Landscape unless set. isHorizontalScreen is true only for ORIENTATION_LANDSCAPE, so any
     * other number counts as portrait.
     */
    private int orientation = ORIENTATION_LANDSCAPE;

    /** The platform layer works the same in both modes. */
    public void setMode(Mode mode) {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public void setEnableAds(boolean enableAds) {
        this.enableAds = enableAds;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
