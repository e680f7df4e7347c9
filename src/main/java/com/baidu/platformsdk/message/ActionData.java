/*
 * Holds one action report (app id, a login-derived token, action id and description) and fills all
 * four fields in one call from either an EventType constant or free-form strings. ActionReporter
 * reads the fields back through the getters to build the JSON it posts.
 */
package com.baidu.platformsdk.message;

import com.baidu.platform.PlatformManager;
import com.baidu.platformsdk.login.LoginManager;

public class ActionData {
    private String appId;
    private String accessToken;
    private String actionId;
    private String actionDesc;

    /**
     * Copies the event's id and name and pulls the app id and login user name value from their
     * singletons at call time, so the token is only filled once a login exists. Returns this so it
     * can be passed straight to report.
     */
    public ActionData applyEvent(EventType eventType){
        String appId = PlatformManager.getInstance().getAppId();
        String accessToken = LoginManager.getInstance().getLoginUserNameValue();

        setAppId(appId);
        setAccessToken(accessToken);
        setActionId(eventType.getId());
        setActionDesc(eventType.getName());
        return this;
    }

    /**
     * Does the same filling as applyEvent, but with caller-supplied id and description for actions
     * that have no EventType constant.
     */
    public ActionData applyAction(String actionId, String desc) {
        String appId = PlatformManager.getInstance().getAppId();
        String accessToken = LoginManager.getInstance().getLoginUserNameValue();

        setAppId(appId);
        setAccessToken(accessToken);
        setActionId(actionId);
        setActionDesc(desc);
        return this;
    }



    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    @Override
    public String toString() {
        return "Action{" +
                "appId='" + appId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", actionId='" + actionId + '\'' +
                ", actionDesc='" + actionDesc + '\'' +
                '}';
    }
}
