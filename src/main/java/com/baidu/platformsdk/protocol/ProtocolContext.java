/*
 * Holds the protocol state that every request shares: app id and key, channel id, the cipher
 * session, the RSA key cache and the login manager. init must run first, since it creates the key
 * cache, binds the login manager, loads the channel and clears the session. The invalidation paths
 * route to the login manager's reset, and release also stops the heartbeat and drops the session.
 * Session, state and listener use synchronized accessors, so request threads see the latest
 * values.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.account.AppCredentials;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.channel.ChannelLoader;

import java.security.interfaces.RSAPublicKey;

public final class ProtocolContext {
    private long appId;
    private String appKey;
    private String channelId;
    private RsaKeyCache keyProvider;
    private CipherParams session;

    private AppCredentials listener;

    private LoginManager loginManager;

    private String state = "";
    private String extra;

    private int platformType;

    private ChannelManager channel = new ChannelManager();

    // 单例模式
    private ProtocolContext() {

    }

    /**
     * 单例
     */
    public static ProtocolContext getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so class initialization creates
         * the single instance lazily and thread-safely.
         */
        static ProtocolContext instance = new ProtocolContext();
    }

    /**
     * 释放sdk相关状态：停止心跳，清空session，登出
     *
     * @param context 上下文
     */
    private void release(Context context) {
        // Stops the heartbeat before clearing the session, then resets login state.
        Heartbeat.stop(context);
        setSession(null);

        resetSdk(context);
    }

    private void resetSdk(Context context) {
        loginManager.reset(context);
    }

    public String getChannelId(Context ctx) {
        // An id set through setChannelId overrides the one that ChannelManager loaded in init.
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }
        return channel.getChannel(ctx);
    }

    public String getChannelParam(Context ctx, String param) {
        return channel.getApkMetadata(ctx, param);
    }

    /**
     * 初始化appid，appkey
     *
     * @param context  上下文
     * @param appId    appId
     * @param appKey   appkey
     * @param loginMgr 登录管理
     */
    public void init(Context context, long appId, String appKey, LoginManager loginMgr) {
        this.appId = appId;
        this.appKey = appKey;

        // appId and appKey are already assigned when an empty key throws.
        if (TextUtils.isEmpty(appKey))
            throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");

        keyProvider = new RsaKeyCache();

        this.loginManager = loginMgr;
        loginManager.initLogin(context);

        channel.load(context);

        // Every init starts without a session; one is set later through updateSession.
        setSession(null);

    }

    public void loginWithParams(Context context, Token token) {
        loginManager.reportLogin(context, token, ServerClock.currentTime());
    }

    public void login(Context context, AutoLoginInfo autoLoginInfo) {
        // 统计首次登录
        if (null != autoLoginInfo) {
            // The persisted LoginBefore flag makes this tag report only on the first non-null
            // login stored on the device.
            boolean bHaveLoginBefore = PreferenceStore.getInstance(context).getBoolean(
                    "LoginBefore");
            if (!bHaveLoginBefore) {
                TagManager.reportNow(context, Tag.obtain(74));
                PreferenceStore.getInstance(context).putBoolean("LoginBefore", true);
            }
        }
        loginManager.setLoginUser(context, autoLoginInfo);

    }

    public void updateSession(Context context, CipherParams session) {
        setSession(session);
    }

    /**
     * 调用后，sdk存储autologininfo
     *
     * @param context 上下文
     * @param autoLoginInfo 登录信息
     */
    public void logout(Context context, AutoLoginInfo autoLoginInfo) {
        loginManager.saveLoginUser(context, autoLoginInfo);
    }

    void refreshErrorCodes(Context context, String json) {
        new ErrorCodeManager().refreshErrors(context, json);
    }

    void initSdk(Context context) {
        new BackgroundTask().submitReport(context);
    }

    public int getPlatformType(Context context) {
        // Falls back to the shared LoginManager when init was not called. The logged platformType
        // field has no effect on the return value, which comes from detectEnvironment.
        if(loginManager == null) {
            loginManager = LoginManager.getInstance();
            loginManager.initLogin(context);
        }
        Log.i("BDPlaform", "BDPlatformType: " + platformType + "_" + loginManager.detectEnvironment(context));
        return loginManager.detectEnvironment(context);
    }

    void logoutReset(Context context, int code) {
        // The code argument is not used; any code performs the full release.
        release(context);
    }

    public synchronized String getState() {
        return state;
    }

    void resetWithCode(Context context, int status) {
        // Unlike logoutReset, this keeps the session and heartbeat and only resets login state.
        resetSdk(context);
    }

    void pay(Context context, String result) {
        new ChannelLoader().saveChannelInBackground(context, result);
    }

    public String getAppKey() {
        return appKey;
    }

    void reset(Context context) {
        release(context);
    }

    synchronized void setState(Context context, String state) {
        this.state = state;
    }

    public long getAppId() {
        return appId;
    }

    public RSAPublicKey getPublicKey(Context context) {
        // Creates the key cache lazily, so the public key is available even before init.
        if (keyProvider == null)
            keyProvider = new RsaKeyCache();

        return keyProvider.getPublicKey(context);
    }

    void updateKey(Context context, String temp) {
        keyProvider.saveDeviceId(context, temp);
    }

    public synchronized CipherParams getSession() {
        return session;
    }

    void notifyInvalid(Context context, String status) {
        Log.i("GameService", "ProtocolContext LoginStateInvalid");
        // Before init there is no login manager, and the notice is dropped.
        if (loginManager != null)
            loginManager.notifyLoginInvalid(context, status);
    }

    public synchronized boolean hasNoSession() {
        return session == null;
    }

    MutablePair<Integer, String> fetchResult(Context context, int respAction) {
        // A new ErrorCodeManager is made for each lookup. Its getErrorMessage supplies the code
        // and message for the reply's action code.
        ErrorCodeManager errorCodeManager = new ErrorCodeManager();
        return errorCodeManager.getErrorMessage(context, respAction);
    }

    public synchronized void setListener(AppCredentials listener) {
        this.listener = listener;

    }

    public synchronized void setSession(CipherParams session) {
        this.session = session;
    }

    public synchronized AppCredentials getListener() {
        return listener;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }
}
