package com.baidu.sapi2.utils.enums;

/**
 * Stand-in for the passport SDK's third-party account kinds (com.baidu.sapi2), with the package of
 * the app that signs its user in.
 */
public enum SocialType {
    WEIXIN("com.tencent.mm"),
    QQ_SSO("com.tencent.mobileqq");

    private final String appPackage;

    SocialType(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
