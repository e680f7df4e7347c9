/*
 * Plain holder of three strings; nothing here checks or fills them, so each stays null until its
 * setter runs.
 */
package com.baidu.platformsdk.account;

/**
 * The passport sign-in keys of this game (app id, sign key and template), sent by the server at
 * init (sdk_baidu section) and handed to the passport SDK.
 */
public class AppCredentials {

    private String appId;
    private String signKey;
    private String tpl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }
}
