/*
 * Runs WeChat and QQ social logins through PassportSDK. Each outcome goes to an ActionCallback as
 * 0 for success, or as -1001 with a message for failure. Before either login, checkWeixinVersion
 * reads the device's WeChat support level from WxPayUtils. Below 3, it opens a dialog offering to
 * install or update, and that dialog's install button checks the install permission and then calls
 * downloadPlugin. A mode of 1 also reports a click event through ActionReporter.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.pay.channel.weixin.WeixinWalletChannel;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.PayCallback;
import com.baidu.platformsdk.wxpay.PayInfo;
import com.baidu.platformsdk.wxpay.install.WxPayUtils;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;

public class ThirdPartyLoginFlow {

    BaseController controller;
    Activity activity;
    ActionCallback callback;
    /**
     * Download address that downloadPlugin passes to WxPayUtils.payOrInstall.
     */
    String apkUrl = "https://mg.baidu.com/v1/xunta/app-release-3.apk";

    public ThirdPartyLoginFlow(BaseController controller, ActionCallback callback) {
        this.controller = controller;
        this.activity = controller.getActivity();
        this.callback = callback;
    }

    private void showUpdateDialog(final PayInfo payInfo) {
        String text = ResourceUtil.getString(activity, "bdp_account_weixin_app_need_update") ;
        String btnText = ResourceUtil.getString(activity,"bdp_account_weixin_app_update");
        // An installed version of 0 or less switches both texts to the not-installed and install
        // strings; any positive version keeps the update wording.
        if( payInfo.getInstalledVersion() <= 0 ) {
            text = ResourceUtil.getString(activity, "bdp_account_weixin_app_not_installed");
            btnText = ResourceUtil.getString(activity, "bdp_account_weixin_app_install");
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        // Reports the dialog-shown event; the other-choice and install clicks are reported
        // separately below.
        ActionReporter.getInstance(activity).report(
                new ActionData().applyEvent(
                        EventTypes.pluginDialogShow));
        dialog.setButtonA(ResourceUtil.getString(activity, "bdp_account_weixin_pay_by_others"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ActionReporter.getInstance(activity).report(
                        new ActionData().applyEvent(
                                EventTypes.pluginDialogOtherClick));
            }
        }, ConfirmDialog.ButtonType.notSuggestion).setButtonB(btnText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the install permission the click returns early, so the dialog stays open
                // and the user can try again.
                if( !PermissionUtils.checkApkInstallPermission(controller.getActivity()) ) {
                    return;
                }
                dialog.dismiss();
                downloadPlugin();
                ActionReporter.getInstance(activity).report(
                        new ActionData().applyEvent(
                                EventTypes.pluginDialogInstallClick));
            }
        }).setContent(text);
        dialog.show();
    }

    private boolean checkWeixinVersion() {
        PayInfo payInfo = WxPayUtils.buildPayInfo(activity);
        // Example: a support level of 2 shows the dialog and returns false, so the caller stops
        // before any PassportSDK call; a level of 3 or more lets the login go ahead.
        if( payInfo.getSupportLevel() < 3 ) {
            showUpdateDialog(payInfo);
            return false;
        }
        return true;
    }

    private void downloadPlugin() {
        Logger.debug(WeixinWalletChannel.class.getSimpleName(), "downloadPlugin .");
        controller.showLoading(null);
        WxPayUtils.payOrInstall(activity, 0, apkUrl, new PayCallback() {
            @Override
            public void onResult(int i, String s) {
                // The loading overlay is hidden whatever the payOrInstall callback reports; i and
                // s are not read.
                controller.hideLoading();
            }
        });
    }

    public void loginWithWeixin(int mode) {
        // Only mode 1 reports the click event; BindAccountController passes 2, so its clicks are
        // not reported here.
        if( mode == 1 ) {
            ActionReporter.getInstance(activity).report(new ActionData().applyEvent(EventTypes.loginWxClick));
        }
        if( !checkWeixinVersion() ) {
            return;
        }
        PassportSDK passportSDK = PassportSDK.getInstance();
        WebSocialLoginDTO dto = new WebSocialLoginDTO();
        dto.socialType = SocialType.WEIXIN;
        passportSDK.loadThirdPartyLogin(new WebAuthListener() {
            // 用户登录成功回调，通知登录成功
            @Override
            public void onSuccess(WebAuthResult result) {
                Logger.debug("ThirdPartyLoginFlow", "login onSuccess() ");
                // Success carries an empty message and null data; BindAccountController's onResult
                // then runs loginWithSession against the new SAPI session.
                callback.onResult(0,"",null);
            }

            // 用户登录失败回调，通知登录失败原因
            @Override
            public void onFailure(WebAuthResult result) {
                Logger.debug("ThirdPartyLoginFlow", "login onFailed()");
                String msg = result.getResultMsg();
                // Failure always uses -1001, and an empty result message is replaced with a fixed
                // fallback text, so this path never passes a null message.
                if (!TextUtils.isEmpty(msg)) {
                    callback.onResult(-1001,msg,null);
                } else {
                    callback.onResult(-1001,"未知错误",null);
                }
            }


            @Override
            public void beforeSuccess(SapiAccount sapiAccount) {
                // beforeSuccess only logs; the account it receives is not used.
                Logger.debug("ThirdPartyLoginFlow", "login beforeSuccess()");
            }
        }, dto);
    }

    public void loginWithQQ(int mode) {
        if( mode == 1 ) {
            ActionReporter.getInstance(activity).report(new ActionData().applyEvent(EventTypes.loginQQClick));
        }
        // QQ login goes through the same WeChat support check first, so a WeChat support level
        // below 3 shows the WeChat dialog and no QQ login starts.
        if( !checkWeixinVersion() ) {
            return;
        }
        PassportSDK passportSDK = PassportSDK.getInstance();
        // Unlike the WeChat path, this call takes SocialType.QQ_SSO directly instead of a
        // WebSocialLoginDTO; its callbacks report the same codes and messages.
        passportSDK.loadThirdPartyLogin(new WebAuthListener() {
            // 用户登录成功回调，通知登录成功
            @Override
            public void onSuccess(WebAuthResult result) {
                Logger.debug("ThirdPartyLoginFlow", "login onSuccess() ");
                callback.onResult(0,"",null);
            }

            // 用户登录失败回调，通知登录失败原因
            @Override
            public void onFailure(WebAuthResult result) {
                Logger.debug("ThirdPartyLoginFlow", "login onFailed()");
                String msg = result.getResultMsg();
                if (!TextUtils.isEmpty(msg)) {
                    callback.onResult(-1001,msg,null);
                } else {
                    callback.onResult(-1001,"未知错误",null);
                }
            }


            @Override
            public void beforeSuccess(SapiAccount sapiAccount) {
                Logger.debug("ThirdPartyLoginFlow", "login beforeSuccess()");
            }
        }, SocialType.QQ_SSO);
    }
}
