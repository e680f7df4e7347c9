/*
 * Builds the login selection screen and drives each login route from it. The passport, WeChat and
 * QQ icons and the next button share one click listener, which requires the privacy box or a
 * confirming dialog; the passport icon skips that check. From there the next button requests an
 * SMS code and moves on to PhoneCodeLoginController. The icons instead start their route once
 * BaiduGameApi.startTask initialises. Routes report to onResult, which on code 0 exchanges the
 * passport session for a game login, using the loginType recorded at click time.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.lib.R;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.AuthCallback;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.ui.dialog.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.dialog.CallbackDialogListener;
import com.baidu.platformsdk.ui.dialog.LinkSpanHelper;
import com.baidu.platformsdk.ui.dialog.OnClickCallback;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.message.PerformanceTag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.PhoneNumberUtil;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.PrivacyConfirmDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.SapiResult;

import java.util.HashMap;
import java.util.Map;

public class SelectAccountLoginController extends BaseController implements ActionCallback {

    /**
     * While false, back presses are consumed and the close button does nothing. onResult sets it
     * back to true on any failure.
     */
    public boolean canCancel = true;
    /**
     * Route code recorded at click time (102 passport, 104 WeChat, 103 QQ). After a successful
     * login it picks the success event and is stored as the auto-login action.
     */
    private int loginType = 102;

    private ImageView normalLoginIcon;
    private ImageView wechatLoginIcon;
    private ImageView qqLoginIcon;
    private Button nextButton;
    private EditText phoneInput;
    private ImageView clearPhoneIcon;
    private ImageView closeButton;

    private TextView codeNoMoreText;
    private TextView privacyText;
    private CheckBox privacyCheckBox;
    private View thirdLoginView;

    private View rootView;
    private LinearLayout rootLayout;
    /**
     * The close button is made visible only when this is false, that is when the constructor
     * received exactly "0".
     */
    boolean showCloseButton;
    /**
     * Set to this in createView. The listeners and callbacks dereference it, so they must not run
     * before the view is created.
     */
    private SelectAccountLoginController controller;

    /**
     * isAutoLogin must be non-null because equals is called on it.
     */
    public SelectAccountLoginController(ControllerStack stack, String isAutoLogin) {
        super(stack);
        showCloseButton = !(isAutoLogin.equals("0"));
    }

    /**
     * Does nothing before createView has inflated the root view.
     */
    private void setRootViewVisibility (int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    /**
     * failHint is formatted into the bdp_account_forbidden text. Button A only dismisses; button B
     * dismisses and opens the support page with a VIEW intent.
     */
    public static void showAccountForbiddenDialog(final Context context, String failHint) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        // 内容
        String text = ResourceUtil.getString(context, "bdp_account_forbidden", failHint);
        dialog.setContent(text);
        // 取消按钮
        String cancel = ResourceUtil.getString(context, "bdp_account_forbidden_cancle");
        dialog.setButtonA(cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dialog.dismiss();
            }
        });
        // 联系小助手
        String conn = ResourceUtil.getString(context, "bdp_account_forbidden_connect");
        dialog.setButtonB(conn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://url.cn/5DZ3goa?_type=wpa&qidian=true");
                intent.setData(content_url);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResult(final int code, final String relBduss, Object obj) {

        Logger.debug("LoginBaiduController", "login onCallback" + code + "  " +  relBduss + "  " + obj);
        if (code == 0) {
            loginWithSessionAccount();
        } else {
            Logger.error("BaiduPlatformSDK", "pass login fail");
            String error = relBduss;
            if (error == null) {
                error = controller.getActivity()
                        .getString(ResourceUtil.getStringId(controller.getActivity(), "bdp_error_fail_login"));
            }
            ToastUtils.showShort(controller.getAppContext(),
                    error);
        }
        if (code != 0) {
            canCancel = true;
            controller.finishWithResult(-1002,
                    controller.getActivity().getString(ResourceUtil.getStringId(controller.getActivity(), "bdp_passport_login_cancel")),
                    null);
        }
    }

    /**
     * The next button means the SMS-code route; every other clickable maps to a passport or
     * third-party route.
     */
    private void onLoginItemClicked(Activity activity, View v) {
        if (v == nextButton) {
            requestSmsCode();
        } else {
            startLoginAction(activity, v);
        }
    }

    private void startLoginAction(final Activity activity, final View v) {
        // The chosen route starts only in onInit, after startTask has initialised; onResult toasts
        // the message instead. Both callbacks hide the loading indicator shown just below.
        AuthCallback callback = new AuthCallback(getAppContext()) {
            @Override
            protected void onInit(Context context) {
                // The passport route hides this view before opening the web login activity. This
                // controller is passed as the receiver, so the result arrives in onResult.
                if (v == normalLoginIcon) {
                    loginType = 102;
                    ActionReporter.getInstance(getActivity()).report(new ActionData().applyEvent(EventTypes.loginBaiduClick));
                    setRootViewVisibility(View.INVISIBLE);
                    SapiWebActivityNew.startHorizontalScreenLogin(activity, 4, controller);
                } else if (v == wechatLoginIcon) {
                    loginType = 104;
                    new ThirdPartyLoginFlow(controller, controller).loginWithWeixin(1);
                } else if (v == qqLoginIcon) {
                    loginType = 103;
                    new ThirdPartyLoginFlow(controller, controller).loginWithQQ(1);
                }
                controller.hideLoading();
            }

            @Override
            protected void onResult(Context context, int code, String message) {
                ToastUtils.showShort(context, message);
                controller.hideLoading();
            }
        };
        // The indicator is shown before startTask so that the wait covers initialisation.
        controller.showLoading((String) null);
        BaiduGameApi.startTask(getAppContext(), callback);
    }

    private void requestSmsCode() {
        // An invalid number stops here with an inline message, and no request is sent.
        final String phone = phoneInput.getText().toString();
        if (!PhoneNumberUtil.isPhoneNumber(phone)) {
            codeNoMoreText.setVisibility(View.VISIBLE);
            codeNoMoreText.setText("请输入正确的手机号");
            return;
        }
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("skipreg", "0");
        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
            @Override
            public void onSuccess(GetDynamicPwdResult getDynamicPwdResult) {
                handleSuccess(getDynamicPwdResult);
            }

            // The phone number and the code length from the reply go to PhoneCodeLoginController
            // as loginPhoneNum and loginPhoneCodeLen, and that controller replaces this one.
            public void handleSuccess(GetDynamicPwdResult getDynamicPwdResult){
                int smsCodeLength = getDynamicPwdResult.smsCodeLength;
                PhoneCodeLoginController phoneFragmentX = new PhoneCodeLoginController(getManager());
                Bundle leftBundle = new Bundle();
                leftBundle.putString("loginPhoneNum", phone);
                leftBundle.putInt("loginPhoneCodeLen", smsCodeLength);
                replace(phoneFragmentX, leftBundle);
            }

            @Override
            public void onFailure(GetDynamicPwdResult dynamicPwdResult) {
                handleFailure(dynamicPwdResult);
            }

            public void handleFailure(GetDynamicPwdResult dynamicPwdResult) {
                // result code 4: no more SMS codes can be sent
                if (dynamicPwdResult.getResultCode() == 4) {
                    codeNoMoreText.setText(ResourceUtil.getStringId(getAppContext(), "bd_phone_code_no_more"));
                    codeNoMoreText.setVisibility(View.VISIBLE);
                    return;
                }
                // Any other failure code, like a captcha demand, leads to the verification dialog,
                // which sends the user to the passport web login.
                showVerifyRequiredDialog();
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult dynamicPwdResult) {
                handleCaptchaRequired(dynamicPwdResult);
            }

            @Override
            public void onStart() {

            }

            public void handleCaptchaRequired(GetDynamicPwdResult dynamicPwdResult) {
                showVerifyRequiredDialog();
            }

            @Override
            public void onFinish() {

            }


        }, phone, null, queryMap);
    }


    /**
     * Button B hides this view, opens the passport web login, reports the event and clears the
     * phone field; button A only closes the dialog. Each show and dismiss is skipped while the
     * activity is finishing, and is wrapped so that an exception is only printed.
     */
    private void showVerifyRequiredDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContent("为了您的帐号安全，请走验证流程登录");
        dialog.setButtonB("去登陆", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRootViewVisibility(View.INVISIBLE);
                SapiWebActivityNew.startHorizontalScreenLogin(getActivity(), 4, controller);
                ActionReporter.getInstance(getActivity()).report(new ActionData().applyEvent(EventTypes.needBackShowPassLogin));
                if (phoneInput != null) {
                    phoneInput.setText("");
                }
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
     * Exchanges the passport session's bduss for a game login. A null session finishes with the
     * failure code -1002 and the failure text.
     */
    private void loginWithSessionAccount() {
        controller.showLoadingResource(ResourceUtil.getStringId(controller.getAppContext(), "bdp_dialog_loading_login"));

        SapiAccount account = SapiAccountManager.getInstance().getSession();
        Context context = controller.getAppContext();
        if (account == null) {
            controller.finishWithResult(-1002,
                    context.getString(ResourceUtil.getStringId(context, "bdp_error_fail_login")),
                    null);
            return;
        }

        String bduss = account.bduss;

        // On any result, the outcome is reported under performance tag 204 and the loading
        // indicator is hidden. Success stores loginType under bdp_auto_login_action, reports the
        // generic and route-specific success events, and finishes with 0. Code 95 shows the
        // account-forbidden dialog and any other code shows a toast; both leave the screen open.
        BaiduGameApi.loginWithBduss(context, account.username, bduss, account.uid, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String message, Object data) {
                TagManager.reportNow(controller.getAppContext(), PerformanceTag.create(204).withState(code == 0));
                controller.hideLoading();
                if (code == 0) {
                    Context context = controller.getAppContext();
                    PreferenceStore.getInstance(context)
                            .putInt("bdp_auto_login_action", loginType);
                    ActionReporter.getInstance(context).report(new ActionData().applyEvent(EventTypes.loginSelectSuccess));
                    ActionReporter.getInstance(context).report(new ActionData().applyEvent(EventTypes.loginSuccess));
                    // A route code with no case here reports only the two generic success events.
                    switch (loginType) {
                        case 102:
                            ActionReporter.getInstance(context).report(new ActionData().applyEvent(EventTypes.loginBaiduSuccess));
                            break;
                        case 104:
                            ActionReporter.getInstance(context).report(new ActionData().applyEvent(EventTypes.loginWxSuccess));
                            break;
                        case 103:
                            ActionReporter.getInstance(context).report(new ActionData().applyEvent(EventTypes.loginQQSuccess));
                            break;
                        case 100:
                            ActionReporter.getInstance(context).report(new ActionData().applyEvent(EventTypes.loginPhoneNumSuccess));
                            break;
                    }
                    controller.finishWithResult(0,
                            context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")),
                            null);
                } else if (code == 95) {
                    // 帐号封禁接口
                    AccountForbiddenHelper.show(controller.getActivity(), message, new CallbackDialogListener() {
                        @Override
                        public void onCallback() {
                        }
                    });
                } else {
                    ToastUtils.showShort(controller.getAppContext(), message);
                }
            }
        });
    }

    @Override
    protected View createView(Activity activity) {
        controller = this;

        rootView = LayoutInflater.from(activity).
                inflate(ResourceUtil.getLayoutId(activity, "bdp_view_select_account_login"), null);
        rootLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(activity, "root_view"));
        nextButton = (Button) rootView.findViewById(ResourceUtil.getViewId(activity, "login_btn_next"));
        // Stays disabled until the phone input holds more than 10 characters; the TextWatcher in
        // onViewCreated controls it.
        nextButton.setEnabled(false);
        normalLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(activity, "sapi_login_normal"));
        wechatLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(activity, "sapi_third_wechat"));
        qqLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(activity, "sapi_third_qq"));
        codeNoMoreText = (TextView) rootView.findViewById(ResourceUtil.getViewId(activity, "tv_code_no_more"));

        privacyText = (TextView) rootView.findViewById(ResourceUtil.getViewId(activity, "tv_login_privacy"));
        privacyCheckBox = (CheckBox) rootView.findViewById(ResourceUtil.getViewId(activity, "cb_privacy_agree"));
        phoneInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "et_input_phone"));
        closeButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(activity, "close"));
        clearPhoneIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(activity, "iv_clear_phone"));
        thirdLoginView = rootView.findViewById(ResourceUtil.getViewId(activity, "third_login_view"));

        // Hidden by default. onViewCreated shows it only when showCloseButton is false and
        // canCancel is true.
        closeButton.setVisibility(View.GONE);

        ActionReporter.getInstance(getActivity()).report(new ActionData().applyEvent(EventTypes.loginDialogShow));

        // Gravity is centred again in onConfigurationChanged.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setGravity(Gravity.CENTER);
        }

        return rootView;
    }

    @Override
    protected void onViewCreated(Activity activity, View v) {

        // Without the box ticked, the WeChat, QQ and next clicks open PrivacyConfirmDialog.
        // Agreeing ticks the box and carries on with the same click; declining leaves it unticked
        // and starts nothing.
        View.OnClickListener loginItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // the normal login entry skips the privacy confirmation
                if (privacyCheckBox.isChecked() || v == normalLoginIcon) {
                    onLoginItemClicked(activity, v);
                } else {
                    PrivacyConfirmDialog dialog = new PrivacyConfirmDialog(activity, controller, new PrivacyConfirmDialog.OnClickPrivacyDialogListener() {
                        @Override
                        public void onAgree() {
                            privacyCheckBox.setChecked(true);
                            onLoginItemClicked(activity, v);
                        }

                        @Override
                        public void onDisAgree() {
                            privacyCheckBox.setChecked(false);
                        }
                    });
                    dialog.show();
                }
            }
        };

        normalLoginIcon.setOnClickListener(loginItemClickListener);
        wechatLoginIcon.setOnClickListener(loginItemClickListener);
        qqLoginIcon.setOnClickListener(loginItemClickListener);
        nextButton.setOnClickListener(loginItemClickListener);

        clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        if (!showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canCancel) {
                        controller.finishWithResult(-1002,
                                controller.getActivity()
                                        .getString(ResourceUtil.getStringId(controller.getActivity(), "bdp_passport_login_cancel")),
                                null);
                    }
                }
            });
            // canCancel is read only once here, so a later change does not show or hide the
            // button, though the click handler checks it again.
            if (!canCancel) {
                closeButton.setVisibility(View.GONE);
            }

        }
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit disables next first. afterTextChanged re-enables it only past 10
                // characters, so deleting a digit from 11 down to 10 leaves it disabled.
                nextButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                codeNoMoreText.setVisibility(View.INVISIBLE);
                clearPhoneIcon.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // More than 10 characters, for example an 11-digit mobile number, enables next and
                // closes the keyboard. The real format check waits until requestSmsCode.
                if (s.toString().length() > 10) {
                    nextButton.setEnabled(true);
                    phoneInput.clearFocus();
                    hideSoftKeyboard(phoneInput);
                }
            }
        });

        setupPrivacyAgreement();
    }

    public void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager reports itself active, using
        // the edit text's window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
   }

    @Override
    protected void onEnter(boolean forward, Bundle args) {
        // Only a forward entry centres the window again; coming back to this controller does not.
        if (forward) {
            onConfigurationChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true without calling super consumes the back press while canCancel is false.
        if (canCancel) {
            return super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void onConfigurationChanged() {
        super.onConfigurationChanged();
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * On API 28 and above, the display cutout is checked. When its left safe inset exceeds the
     * right one, for example 80 px against 0, each agreement page opens with the cutout flag set.
     * The method then builds the agreement sentence with three coloured links.
     */
    public void setupPrivacyAgreement() {

        boolean safeInsetLeftBiggerThanRight = false;
        if (Build.VERSION.SDK_INT >= 28) {
            if (getActivity() != null &&
                    getActivity().getWindow() != null &&
                    getActivity().getWindow().getDecorView() != null &&
                    getActivity().getWindow().getDecorView().getRootWindowInsets() != null) {
                DisplayCutout displayCutout =
                        getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    if (displayCutout.getSafeInsetLeft() >
                            displayCutout.getSafeInsetRight()) {
                        safeInsetLeftBiggerThanRight = true;
                    }
                }
            }
        }
        // Copied into a final local so the anonymous click handlers can capture it.
        final boolean leftCutout = safeInsetLeftBiggerThanRight;

        SpannableStringBuilder builder = new SpannableStringBuilder("请您阅读并同意 ");
        LinkSpanHelper.appendLink(builder, "百度用户协议",
                Color.parseColor("#3388FF"), new OnClickCallback() {
                    @Override
                    public void onclick(View v) {
                        FullWebViewActivity.show(getAppContext(), "https://agreement.example/static/agreementUser.html", true, leftCutout, true);
                    }
                });

        builder.append(" 和 ");
        LinkSpanHelper.appendLink(builder, "隐私政策",
                Color.parseColor("#3388FF"), new OnClickCallback() {
                    @Override
                    public void onclick(View v) {
                        FullWebViewActivity.show(getAppContext(), "https://agreement.example/static/agreementPrivacy.html", true, leftCutout, true);
                    }
                });

        builder.append(" 及 ");
        LinkSpanHelper.appendLink(builder, "儿童个人信息保护声明",
                Color.parseColor("#3388FF"), new OnClickCallback() {
                    @Override
                    public void onclick(View v) {
                        FullWebViewActivity.show(getAppContext(), "https://agreement.example/static/agreementChildren.html", true, leftCutout, true);
                    }
                });

        // LinkMovementMethod lets the link spans receive clicks, and the transparent highlight
        // removes the press colour.
        privacyText.setText(builder);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(getAppContext().getResources()
                .getColor(R.color.bdp_transparent));

    }
}
