/*
 * Drives login by SMS code: the screen shows the number the code was sent to, counts down before a
 * resend is allowed, and submits the code when the input layout's onSuccess hands it over. A
 * submitted code goes to the account service's dynamic-password login. A success flows through
 * onResult into autoLogin, which reads the resulting session and logs into the game platform with
 * its bduss, username and uid. Failures show an inline error, open a dialog that hands off to a
 * web verification login, or end the controller through finishWithResult. createView must run
 * first, since it sets host, the views and the phone number that every later step reads.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.ui.dialog.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.dialog.CallbackDialogListener;
import com.baidu.platformsdk.ui.dialog.WeakTickHandler;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.message.PerformanceTag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.PhoneCodeLayout;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

import java.util.HashMap;
import java.util.Map;

public class PhoneCodeLoginController extends BaseController implements
        ActionCallback {

    private LinearLayout rootView;
    private PhoneCodeLayout codeLayout;
    private ImageView backView;
    private TextView tipsView;
    private TextView sendCodeView;
    private TextView errorView;
    /**
     * Expected digit count for the code; it starts from saved state and is replaced by the length
     * the service returns after a resend.
     */
    private int codeLength;
    private String phoneNumber;
    private ResendTimer resendTimer;
    /**
     * Set to this controller in createView; autoLogin and onResult call through it, so they must
     * not run before createView.
     */
    private PhoneCodeLoginController host;
    /**
     * When false, onBackPressed consumes the back key instead of passing it to the base
     * controller; onResult sets it back to true on any nonzero code.
     */
    public boolean canGoBack = true;

    public PhoneCodeLoginController(ControllerStack stack) {
        super(stack);
    }

    /**
     * 设置根View的可视性
     *
     * @param visibility
     */
    private void setRootVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    /**
     * 先获取活动session信息，如果成功 则调用pass登陆接口 如果失败 则提示相应失败原因
     */
    private void autoLogin() {

        // The loading dialog opened here stays up until either the null-session exit or the
        // platform-login callback hides it.
        host.showLoadingResource(ResourceUtil.getStringId(host.getAppContext(), "bdp_dialog_loading_login"));

        SapiAccount sessionAccount = SapiAccountManager.getInstance()
                .getSession();

        Context context = host.getAppContext();

        // If the SMS login gave no session, the controller finishes with code -1002 and the failure
        // message.
        if (sessionAccount == null) {
            String errorMsg = context.getString(ResourceUtil.getStringId(context, "bdp_error_fail_login"));
            host.hideLoading();
            host.finishWithResult(-1002, errorMsg, null);
            return;
        }

        String bduss = sessionAccount.bduss;
        String username = sessionAccount.username;
        String uid = sessionAccount.uid;

        // Exchanges the session's bduss, username and uid for a game-platform login; everything
        // after this happens in the callback.
        BaiduGameApi.loginWithBduss(host.getAppContext(), username, bduss, uid,
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String msg, Object data) {

                        // Performance tag 204 is reported with whether code is 0 before any
                        // branching, so failed logins are recorded too.
                        TagManager.reportNow(
                                host.getAppContext(),
                                PerformanceTag.create(204).withState(
                                        code == 0));

                        host.hideLoading();

                        // On success, 100 is stored under bdp_auto_login_action, three success
                        // events are reported, and the controller finishes with code 0 and the
                        // passport-login string.
                        if (code == 0) {
                            Context context = host.getAppContext();
                            PreferenceStore.getInstance(context)
                                    .putInt("bdp_auto_login_action", 100);
                            ActionReporter
                                    .getInstance(context)
                                    .report(
                                            new ActionData()
                                                    .applyEvent(EventTypes.loginSuccess));
                            ActionReporter
                                    .getInstance(context)
                                    .report(
                                            new ActionData()
                                                    .applyEvent(EventTypes.loginSelectSuccess));
                            ActionReporter
                                    .getInstance(context)
                                    .report(
                                            new ActionData()
                                                    .applyEvent(EventTypes.loginPhoneNumSuccess));
                            String result = context.getString(ResourceUtil.getStringId(context,
                                    "bdp_passport_login"));
                            host.finishWithResult(0, result, null);
                        } else if (code == 95) {
                            AccountForbiddenHelper.show(host.getActivity(), msg,
                                    new CallbackDialogListener() {
                                        public void onCallback() {
                                        }
                                    });
                        } else {
                            ToastUtils.showShort(host.getAppContext(), msg);
                        }
                    }
                });
    }

    /**
     * Asks the user to continue in a verification login; it is reached when the SMS service wants
     * a captcha, refuses a send, or a login failure is not marked noNeedBack.
     */
    private void showVerificationDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContent("为了您的帐号安全，请走验证流程登录");
        dialog.setButtonB("去登陆", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the code screen's content before launching the web login with argument 4,
                // passing this controller, which implements ActionCallback, as the receiver.
                setRootVisibility(View.INVISIBLE);
                SapiWebActivityNew
                        .startHorizontalScreenLogin(
                                getActivity(),
                                4,
                                host);
                ActionReporter.getInstance(getActivity()).report(
                        new ActionData().applyEvent(EventTypes.needBackShowPassLogin));

                // Each dismiss and show is skipped while the activity is finishing and wrapped in
                // try, so a dialog call against a closing window only prints a stack trace.
                if (!getActivity().isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.setButtonA("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, ConfirmDialog.ButtonType.notSuggestion);
        if (!getActivity().isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Countdown that gates the resend button: onStart disables it, each tick rewrites its label
     * with the remaining count, and onStop re-enables it with the resend label in blue.
     */
    private static class ResendTimer extends WeakTickHandler<PhoneCodeLoginController> {

        public ResendTimer(PhoneCodeLoginController host) {
            super(host);
        }

        @Override
        protected void onStart(PhoneCodeLoginController host) {
            disableResendButton(host);
        }

        @Override
        protected void onTick(PhoneCodeLoginController host, int count) {
            updateCountdown(host, count);
        }

        @Override
        protected void onStop(PhoneCodeLoginController host) {
            enableResendButton(host);
        }

        protected void disableResendButton(PhoneCodeLoginController host) {

            host.sendCodeView
                    .setEnabled(false);
        }

        protected void enableResendButton(PhoneCodeLoginController host) {

            host.sendCodeView
                    .setText(ResourceUtil.getStringId(host.getAppContext(), "bd_phone_code_resend"));
            host.sendCodeView.setTextColor(Color
                    .parseColor("#3388FF"));
            host.sendCodeView.setEnabled(true);
        }

        protected void updateCountdown(PhoneCodeLoginController host, int count) {
            // Shows 59 minus count while count is below 59, for example count 0 shows 59 and count
            // 58 shows 1; at 59, or once the activity is finishing, it calls stop() instead of
            // updating the label.
            if (count < 59 && !host.getActivity().isFinishing()) {
                host.sendCodeView.setTextColor(Color
                        .parseColor("#141414"));
                host.sendCodeView.setText(host.getAppContext().getString(
                        ResourceUtil.getStringId(host.getAppContext(), "bd_phone_code_reset"), (59 - count)));
            } else {

                stop();

            }
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // skipreg is sent as 0 in the extra map passed to getDynamicPwd with the phone number; the
        // loading indicator shown here is hidden in onFinish.
        Map<String, String> fpgMap = new HashMap<String, String>();
        fpgMap.put("skipreg", "0");
        showLoading((String) null);
        // 重新发送短信验证码
        SapiAccountManager.getInstance().getAccountService()
                .getDynamicPwd(new GetDynamicPwdCallback() {

                    @Override
                    public void onCaptchaRequired(GetDynamicPwdResult getDynamicPwdResult) {
                        handleCaptchaRequired(getDynamicPwdResult);
                    }

                    @Override
                    public void onSuccess(GetDynamicPwdResult getDynamicPwdResult) {
                        handleSuccess(getDynamicPwdResult);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(GetDynamicPwdResult getDynamicPwdResult) {
                        handleFailure(getDynamicPwdResult);
                    }

                    public void onStart() {
                    }

                    public void handleCaptchaRequired(GetDynamicPwdResult getDynamicPwdResult) {
                        showVerificationDialog();
                    }

                    public void handleSuccess(GetDynamicPwdResult getDynamicPwdResult) {
                        // The code length reported by the service replaces the one from saved
                        // state, and the countdown restarts only if it is not already running.
                        codeLength = getDynamicPwdResult.smsCodeLength;
                        codeLayout.setCodeLength(codeLength);
                        if (resendTimer != null && !resendTimer.isRunning()) {
                            resendTimer.start();
                        }
                    }

                    public void handleFailure(GetDynamicPwdResult getDynamicPwdResult) {
                        // Result code 4 shows the bd_phone_code_no_more message inline; any other
                        // failure falls back to the verification dialog.
                        if (4 == getDynamicPwdResult.getResultCode()) {
                            errorView.setText(ResourceUtil.getStringId(getAppContext(), "bd_phone_code_no_more"));
                            errorView.setVisibility(View.VISIBLE);

                        } else {
                            showVerificationDialog();
                        }
                    }
                }, phoneNumber, null, fpgMap);
    }


    @Override
    protected View createView(Activity activity) {
        // host is assigned before anything else because the SDK callbacks and onResult reach the
        // views and context through it.
        host = this;

        View contentView = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "bdp_view_controller_phone_code"), null);

        rootView = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity, "root_view"));
        codeLayout = (PhoneCodeLayout) contentView.findViewById(ResourceUtil.getViewId(activity, "pc_phone_code"));
        backView = (ImageView) contentView.findViewById(ResourceUtil.getViewId(activity, "iv_back"));
        tipsView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "tv_code_tips"));
        sendCodeView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "tv_send_code"));
        errorView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "tv_code_error"));

        // The resend button starts blank and disabled; it becomes usable only when the countdown
        // stops.
        sendCodeView.setText("");
        sendCodeView.setEnabled(false);

        // Phone number and code length come from the saved-state Bundle under loginPhoneNum and
        // loginPhoneCodeLen; a missing length reads as 0.
        Bundle args = getSavedState();
        phoneNumber = args.getString("loginPhoneNum");
        codeLength = args.getInt("loginPhoneCodeLen");
        codeLayout.setCodeLength(codeLength);

        // The timer is only created here; onViewCreated starts it.
        resendTimer = new ResendTimer(this);
        tipsView.setText(getAppContext().getString(ResourceUtil.getStringId(getAppContext(), "bd_phone_code_send_to"), phoneNumber));



        return contentView;
    }


    @Override
    protected void onViewCreated(Activity activity, View v) {


        // Starts the first countdown as soon as the view exists; the isRunning check keeps an
        // active countdown from being restarted.
        if (resendTimer != null && !resendTimer.isRunning()) {
            resendTimer.start();
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop(null);
            }
        });
        // onInput clears the error line on each edit; onSuccess hides the keyboard and submits the
        // entered code.
        codeLayout.setOnInputListener(new PhoneCodeLayout.OnInputListener() {

            @Override
            public void onInput() {
                errorView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(String code) {
                codeLayout.hideSoftInput();
                dynamicPwdLogin(code);
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
    }


    @Override
    protected void onEnter(boolean isTop, Bundle args) {
        // Only when this controller is on top of the stack does entering trigger
        // onConfigurationChanged.
        if (isTop) {
            onConfigurationChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back key as handled, so the screen stays while canGoBack is
        // false.
        if (canGoBack) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }

    /**
     * 调用短信登录接口完成登录<br>
     * 如果成功，调用pass登陆接口
     *
     * @param code 短信验证码
     */
    private void dynamicPwdLogin(String code) {
        // Sends the phone number and entered code; onStart and onFinish are empty, so no loading
        // indicator is shown during this request.
        SapiAccountManager.getInstance().getAccountService()
                .dynamicPwdLogin(new DynamicPwdLoginCallback() {
                    @Override
                    public void onSuccess(DynamicPwdLoginResult result) {
                        handleSuccess(result);
                    }

                    @Override
                    public void onFailure(DynamicPwdLoginResult result) {
                        handleFailure(result);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    public void handleSuccess(DynamicPwdLoginResult dynamicPwdLoginResult) {
                        Logger.debug( "login onSuccess()" + String
                                .format("登录成功（%d:%s）",
                                        dynamicPwdLoginResult.getResultCode(),
                                        dynamicPwdLoginResult.getResultMsg()));
                        // Success does not finish here: onResult(0) starts autoLogin, which needs
                        // the session this login created.
                        onResult(0, "", null);
                    }


                    public void handleFailure(DynamicPwdLoginResult dynamicPwdLoginResult) {
                        Logger.debug("login onFailed()" + String
                                .format("登录失败（%d:%s）",
                                        dynamicPwdLoginResult.getResultCode(),
                                        dynamicPwdLoginResult.getResultMsg()));
                        // Failures split three ways: noNeedBack false opens the verification
                        // dialog; with noNeedBack true, code 12 shows the inline error and clears
                        // the input for another try, and any other code goes to onResult with
                        // -1001, which toasts the message and finishes with -1002.
                        if (!dynamicPwdLoginResult.noNeedBack) {
                            // 需要验证
                            showVerificationDialog();
                        } else {
                            if (dynamicPwdLoginResult.getResultCode() == 12) {
                                // 动态密码错误
                                errorView.setText(ResourceUtil.getStringId(getAppContext(), "bd_phone_code_error"));
                                errorView.setVisibility(View.VISIBLE);
                                codeLayout.showEmptyCode();
                            } else {
                                onResult(-1001,
                                        dynamicPwdLoginResult.getResultMsg(), null);
                            }
                        }
                    }
                }, phoneNumber, code, null);

    }

    @Override
    public void onResult(final int code, String msg, Object data) {

        // Code 0 continues to autoLogin, which finishes the controller itself; for other codes a
        // null msg falls back to bdp_error_fail_login for the toast.
        if (0 == code) {
            // 登录成功，验证凭证是否完整
            autoLogin();
        } else {
            Logger.error("BaiduPlatformSDK", "pass login fail");
            final String finalMsg = msg == null ? host.getActivity().getString(
                    ResourceUtil.getStringId(host.getActivity(), "bdp_error_fail_login")) : msg;
            ToastUtils.showShort(host.getAppContext(), finalMsg);
        }
        // Every nonzero code, whether -1001 from dynamicPwdLogin or one delivered to this
        // ActionCallback from elsewhere, re-enables back and finishes with -1002 and the
        // login-cancel string, whatever msg was.
        if (code != 0) {
            canGoBack = true;
            host.finishWithResult(-1002, host
                    .getActivity().getString(
                            ResourceUtil.getStringId(host.getActivity(), "bdp_passport_login_cancel")), null);
        }
    }
}
