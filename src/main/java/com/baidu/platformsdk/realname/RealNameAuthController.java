/*
 * Runs the real-name verification step for the logged-in user and reports one outcome through
 * ResultCallback. start or startWithoutExit sets exitOnFail and calls checkStatus, which reports
 * success at once when the pay setting is off and fails when no user is logged in. Otherwise
 * verifyRealName asks the server for the user's status. A verified user's state is saved and
 * reported, while an unverified one is sent to AuthH5View through startAuth, whose listener saves
 * the new state and reports. Every path ends in notifyResult, which turns failures into success
 * when login is disabled.
 */
package com.baidu.platformsdk.realname;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.LoadingDialog;

public class RealNameAuthController {

    public interface ResultCallback {
        void onResult(boolean success, int resultCode, String message);
    }

    private ControllerStack host;
    private ResultCallback callback;
    /**
     * Sets the isExit flag sent to the server and page ("0" when true, "1" when false) and how
     * results map to success.
     */
    private boolean exitOnFail = true;
    private LoadingDialog loadingDialog;
    /**
     * Set from the status response's real-name auth URL and used as the page URL in startAuth.
     */
    private String authToken;

    public RealNameAuthController(ControllerStack controllerStack, ResultCallback callback) {
        this.host = controllerStack;
        this.callback = callback;
        this.loadingDialog = new LoadingDialog(host.getActivity());
    }

    /**
     * Saves the verified info under its Baidu OAuth id, then updates the logged-in user.
     * IsRealNameAuth becomes the login source, and AntiAddictionTime, when present, becomes the
     * expire time. A non-numeric value throws, is swallowed, and skips the updates after it.
     */
    private void applyLoginInfo(RealNameAuthInfo info) {
        PreferenceStore.saveAuthenticateState(host.getActivity(), info.getBaiduOauthId(), info.toJson());
        try {
            AutoLoginInfo loginInfo = LoginManager.getInstance().getLoginUser();
            if (loginInfo != null) {
                loginInfo.setLoginSource(Integer.parseInt(info.getIsRealNameAuth()));
                if (!TextUtils.isEmpty(info.getAntiAddictionTime())) {
                    loginInfo.setExpireTime(Long.parseLong(info.getAntiAddictionTime()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void verifyRealName(final AutoLoginInfo loginInfo) {
        loadingDialog.loadStatusShow(null);

        String isExit = exitOnFail ? "0" : "1";
        BaiduGameApi.realNameAuth(host.getActivity(), loginInfo.getNickname(), isExit,
                new ICallback<RealNameAuthInfo>() {
                    @Override
                    public void onCallback(int resultCode, String desc, RealNameAuthInfo result) {
                        loadingDialog.loadStatusHide();
                        // A nonzero code or a null result is reported as failure with the server's
                        // code and text.
                        if (resultCode != 0 || result == null) {
                            notifyResult(false, resultCode, desc);
                            return;
                        }

                        // "0" means not yet verified and starts the page flow; any other value
                        // counts as verified.
                        if ("0".equals(result.getIsRealNameAuth())) {
                            authToken = result.getRealNameAuthUrl();
                            startAuth(loginInfo, result.getAuthInfo());
                        } else {
                            PreferenceStore.saveAuthenticateState(host.getActivity(), result.getBaiduOauthId(),
                                    result.toJson());

                            // With exitOnFail the user passes. Otherwise IsEnterCashier "0" passes
                            // and any other value fails with code 2 and the auth info text.
                            if (exitOnFail) {
                                notifyResult(true, 0, null);
                            } else if (result.getIsEnterCashier().equals("0")){
                                notifyResult(true, 0, null);
                            } else {
                                notifyResult(false, 2, result.getAuthInfo());
                            }
                        }
                    }
                });
    }

    /**
     * The page URL is authToken, set in verifyRealName just before this call. The nickname fills
     * the page's accessToken field and isExit its from field.
     */
    private void startAuth(AutoLoginInfo authInfo, String token) {
        String isExit = exitOnFail ? "0" : "1";

        AuthH5View h5View = new AuthH5View(host, authToken, authInfo.getNickname(), isExit,
                new AuthH5View.AuthListener() {
                    @Override
                    public void onCancel() {
                        notifyResult(false, 1, null);
                    }

                    @Override
                    public void onAuthSuccess(RealNameAuthInfo info) {
                        applyLoginInfo(info);
                        if (exitOnFail) {
                            notifyResult(true, 0, null);
                        } else if (info.getIsEnterCashier().equals("1")) {
                            notifyResult(false, 2, info.getAuthInfo());
                        } else {
                            notifyResult(true, 0, null);
                        }
                    }
                });
        // The page takes the place of the current controller in the host stack.
        host.replace(h5View, null);
    }

    private void notifyResult(boolean success, int resultCode, String message) {
        // Example: a failure with login enabled and exitOnFail shows the logout toast and reports
        // false. The same failure with login disabled reports true with the original code.
        boolean loginAllowed = SdkSettings.getInstance().isLoginEnabled();

        if (!success && loginAllowed && exitOnFail) {
            Toast.makeText(host.getActivity(), "实名认证失败，退出登录", Toast.LENGTH_LONG).show();
        }

        boolean flag = true;
        // Only a failure while login is enabled stays false; the code and message pass through
        // unchanged.
        if (!success && loginAllowed) {
            flag = false;
        }

        callback.onResult(flag, resultCode, message);
    }

    private void checkStatus() {
        // The isPayEnabled setting gates the check, and off means immediate success.
        boolean realNameAuthOpen = SdkSettings.getInstance().isPayEnabled();
        if (!realNameAuthOpen) {
            Logger.debug("BaiduPlatformSDK", "realNameAuthOpen: " + SdkSettings.getInstance().isPayEnabled());
            notifyResult(true, 0, null);
        } else {
            AutoLoginInfo autoLoginInfo = LoginManager.getInstance().getLoginUser();
            Logger.debug("BaiduPlatformSDK", "LoginUser: " + autoLoginInfo);
            if (autoLoginInfo != null) {
                verifyRealName(autoLoginInfo);
            } else {
                // No logged-in user fails with code 1, the same code the page's cancel reports.
                notifyResult(false, 1, null);
            }
        }
    }

    public void start() {
        // Only start checks isAutoPay; startWithoutExit always runs the check.
        boolean autoPayEnabled = SdkSettings.getInstance().isAutoPay();
        if (!autoPayEnabled) {
            notifyResult(true, 0, null);
            return;
        }

        this.exitOnFail = true;
        checkStatus();
    }

    public void startWithoutExit() {
        this.exitOnFail = false;
        checkStatus();
    }
}
