/*
 * Configures the account passport library and defines a ContextTask that sets it up again when it
 * completes or is cancelled. setupGlobalCallback registers a global callback that calls
 * initPassport whenever the library asks to be initialised, then calls initPassport at once.
 * initPassport reads app credentials from ProtocolContext, builds a SapiConfiguration, initialises
 * SapiAccountManager and starts a phone-info prefetch. Subclasses supply onInit and onResult,
 * while onFinish and onCancel both run setupGlobalCallback, so each finished or cancelled task
 * registers the callback again and repeats the initialisation.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.account.AppCredentials;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.GlobalCallback;
import com.baidu.sapi2.callback.inner.OneKeyLoginOptCallback;
import com.baidu.sapi2.result.OneKeyLoginOptResult;

public abstract class AuthCallback extends ContextTask {

    public AuthCallback(Context context) {
        super(context);
    }

    public static void setupGlobalCallback(final Context context) {
        SapiAccountManager.setGlobalCallback(new GlobalCallback() {

            // Runs initPassport again with the Context that was captured when setupGlobalCallback
            // was called.
            @Override
            public void onNeedInitPassSdk() {
                AuthCallback.initPassport(context);
            }

            @Override
            public void onLoginStatusChange() {
            }

            @Override
            public void onLogoutSuccess(SapiAccount sapiAccount) {
                super.onLogoutSuccess(sapiAccount);
            }
        });

        initPassport(context);
    }

    public static void initPassport(Context context) {
        AppCredentials credentials = ProtocolContext.getInstance().getListener();
        // When no credentials were registered with ProtocolContext, a log line is written and a
        // fallback AppCredentials with fixed values is used, so initialisation still goes ahead.
        if (credentials == null) {
            Logger.info("BaiduPlatformSDK", "baidu passport init failed");
            credentials = new AppCredentials();
            credentials.setAppId("YOUR_PASSPORT_APP_ID");
            credentials.setSignKey("YOUR_PASSPORT_SIGN_KEY");
            credentials.setTpl("gamesdk");
        }
        Logger.info("BaiduPlatformSDK", "baidu passport init");
        SapiConfiguration sapiConfiguration = new SapiConfiguration.Builder(context)
                .setProductLineInfo(credentials.getTpl(), credentials.getAppId(), credentials.getSignKey())
                .sofireSdkConfig("YOUR_SOFIRE_APP_KEY", "YOUR_SOFIRE_SECRET_KEY", 1)
                .wxAppID("YOUR_WX_APP_ID")
                .qqAppID("YOUR_QQ_APP_ID")
                .debug(true)
                .setSupportFaceLogin(false)
                .build();
        // getAccountService is only called after init has received the configuration built above.
        SapiAccountManager.getInstance().init(sapiConfiguration);
        SapiAccountManager.getInstance().getAccountService().preGetPhoneInfo(
                context,
                "gamesdk",
                3000,
                true, new OneKeyLoginOptCallback() {
                    @Override
                    public void onFinish(OneKeyLoginOptResult oneKeyLoginOptResult) {
                        // The prefetch result is only logged, and nothing else in this class reads
                        // it.
                        Logger.debug("BaiduPlatformSDK", "preloadPhoneNumber" + oneKeyLoginOptResult.toString());
                    }

                });
    }

    /**
     * Declared final and empty, so a cancel sent to an AuthCallback, such as the one
     * SdkTaskRunner.cancel forwards, has no effect, and subclasses cannot change that.
     */
    @Override
    public final void cancel() {

    }

    @Override
    protected abstract void onInit(Context context);

    @Override
    protected abstract void onResult(Context context, int resultCode, String resultData);

    @Override
    protected void onFinish(Context context) {
        setupGlobalCallback(context);
    }

    @Override
    protected void onCancel(Context context) {
        setupGlobalCallback(context);
    }
}
