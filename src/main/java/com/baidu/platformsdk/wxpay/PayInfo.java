/*
 * Plain holder of three version numbers, each 0 until set.
 */
package com.baidu.platformsdk.wxpay;

/**
 * What the device offers for WeChat pay: the WeChat client's version (0 when absent), the pay
 * plug-in's installed version (0 when absent) and the plug-in SDK version (at least 1).
 */
public class PayInfo {

    private int appPluginVersion;
    private int serverPluginVersion;
    private int wxClientVersion;

    public void setAppPluginVersion(int appPluginVersion) {
        this.appPluginVersion = appPluginVersion;
    }

    public void setServerPluginVersion(int serverPluginVersion) {
        this.serverPluginVersion = serverPluginVersion;
    }

    public void setWxClientVersion(int wxClientVersion) {
        this.wxClientVersion = wxClientVersion;
    }

    public int getWeixinVersion() {
        return wxClientVersion;
    }

    public int getPluginSdkVersion() {
        return appPluginVersion;
    }

    /**
     * getPluginVersion, getInstalledVersion and getSupportLevel all return the value given to
     * setServerPluginVersion, and getPluginSdkVersion returns the one given to
     * setAppPluginVersion; after setServerPluginVersion(3), each of the three returns 3.
     */
    public int getPluginVersion() {
        return serverPluginVersion;
    }

    public int getInstalledVersion() {
        return serverPluginVersion;
    }

    /**
     * The installed plug-in's version; 3 and above can also sign in with WeChat.
     */
    public int getSupportLevel() {
        return serverPluginVersion;
    }
}
