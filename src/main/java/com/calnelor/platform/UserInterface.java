/*
 * One executor per process comes from getInstance. login hands the shared static listener to the
 * channel's thirdLogin, and the channel ends a login through sendThirdLoginInfoResult, which reads
 * mThirdLoginMessage and reports to mPlatformSdkListener. Logout, account switch and
 * notifySdkSwitchAccountAction drop the login by replacing mThirdLoginMessage with an empty one
 * rather than clearing it.
 */
package com.calnelor.platform;

import android.app.Activity;

import com.calnelor.platform.common.ThirdLoginMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a channel's user part (the channel's UserExecutor, created by name): login, logout, account
 * switch and the channel's own functions, reported to the listener set by PlatformSdk.setListener.
 */
public abstract class UserInterface {
    private static UserInterface sInstance;
    /**
     * Static, so every executor shares one listener; callFunction calls it directly and throws
     * NullPointerException if setListener was never called.
     */
    protected static PlatformSdkListener mListener;

    protected Activity mActivity;
    /** The listener of the login in progress. */
    protected PlatformSdkListener mPlatformSdkListener;
    /** True while the real-name query belongs to a login (its answer completes the login). */
    protected boolean mSelfQuery;
    /**
     * Starts empty; every getter returns null until the channel fills it.
     */
    protected ThirdLoginMessage mThirdLoginMessage = new ThirdLoginMessage();

    /**
     * Created lazily under the class lock; a failed creation leaves it null, so the next call
     * retries.
     */
    public static synchronized UserInterface getInstance() {
        if (sInstance == null) {
            sInstance = PlatformManager.findUserExecutor();
        }
        return sInstance;
    }

    public static void setListener(PlatformSdkListener listener) {
        mListener = listener;
    }

    public static PlatformSdkListener getListener() {
        return mListener;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void release() {
        mActivity = null;
    }

    /** The IPs of the login hosts, from the IP lookup; no channel here uses them. */
    public void setAliYunIps(List<String> ips) {
    }

    public void login() {
        thirdLogin(mListener);
    }

    /** The login type of channels with several (1 or 2); no channel here has several. */
    public void setYybLoginType(int type) {
    }

    /** The functions every channel has here: logout and account switch, both local to the game. */
    public boolean isSupportFunction(String methodName) {
        // Exact, case-sensitive matches; any other name returns false unless a channel overrides
        // this.
        return "logout".equals(methodName) || "accountSwitch".equals(methodName);
    }

    /**
     * "logout" forgets the channel login and reports 107; "accountSwitch" does the same and starts
     * a new login. Other names are the channel's, handled by its override.
     */
    public void callFunction(String methodName) {
        if ("logout".equals(methodName) || "accountSwitch".equals(methodName)) {
            mThirdLoginMessage = new ThirdLoginMessage();
            // Logout is reported before the switch starts its new login, so the listener sees 107
            // first.
            mListener.onCallBack(107, "logout");
            if ("accountSwitch".equals(methodName)) {
                login();
            }
        }
    }

    public void callFunction(String methodName, Map<String, String> data) {
    }

    public void callBeginAnitAddictionFunction(Map<String, String> roleInfo) {
    }

    /** The game has switched account by itself: the channel login it had is no longer current. */
    public void notifySdkSwitchAccountAction() {
        mThirdLoginMessage = new ThirdLoginMessage();
    }

    public String getExt() {
        return null;
    }

    public String getResExt() {
        return null;
    }

    /** Starts the channel's login; its result goes to listener. */
    public abstract void thirdLogin(PlatformSdkListener platformSdkListener);

    /**
     * Ends a channel login: the channel's user id and session with the real-name state, as 603
     * {"platform_openid", "platform_sessionid", ...} to the login's listener.
     */
    protected void sendThirdLoginInfoResult(JSONObject result) throws JSONException {
        // Writes into the caller's object and overwrites these keys. With org.json a null value
        // removes the key, so after a logout these fields are absent rather than null.
        result.put("platform_openid", mThirdLoginMessage.getUid());
        result.put("platform_sessionid", mThirdLoginMessage.getSessionid());
        result.put("real_name_status", mThirdLoginMessage.getThirdRealNameStatus());
        result.put("age", mThirdLoginMessage.getThirdAge());
        result.put("adult", mThirdLoginMessage.getThirdAdult());
        // mPlatformSdkListener must be set by now, or this line throws NullPointerException.
        mPlatformSdkListener.onCallBack(603, result.toString());
    }
}
