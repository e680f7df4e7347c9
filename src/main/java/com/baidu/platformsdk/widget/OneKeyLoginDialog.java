/*
 * Shows a one-tap phone login prompt with the number passed to setText, and runs a two-stage login
 * when the user confirms. The login button needs either the privacy checkbox or agreement in a
 * PrivacyConfirmDialog before oneKeyLogin runs. oneKeyLogin passes a device-bound sign from
 * machiningSignWithCuid to the passport SDK. On success the dialog closes and doBaiduLogin turns
 * the new session into a game login through the host controller vc; on failure the alternate-login
 * listener from setButtonA is invoked. onInflateView reads phone and listener when it builds the
 * view, so setText and setButtonA must be called before then.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.resource.Md5Util;
import com.baidu.gamesdk.lib.R;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.login.SelectAccountLoginController;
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
import com.baidu.platform.resource.ToastUtils;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.utils.SapiUtils;

public class OneKeyLoginDialog extends BaseDialog {

    static final String TAG = "OneKeyLoginDialog";

    private View otherLoginMethodBtn;
    private TextView loginPhoneNum;
    private View oneBtnLogin;
    private TextView tvPrivacy; // 隐私协议
    private CheckBox cbPrivacy; // 勾选
    /**
     * Handler for the other-login-method button; it is also called directly with that button when
     * the passport one-tap login fails.
     */
    private View.OnClickListener listener;
    /**
     * Phone number shown in loginPhoneNum; it is read only once, in onInflateView.
     */
    private String phone;
    /**
     * Raw sign that machiningSignWithCuid rewrites before it goes to the passport SDK.
     */
    String sign;
    /**
     * Host controller that shows and hides the loading indicator and receives the final login
     * result through finishWithResult.
     */
    BaseController vc;

    public OneKeyLoginDialog(Context context, String sign, BaseController vc) {
        super(context);
        // Not cancelable, so back presses and outside taps do not close the prompt.
        setCancelable(false);
        this.sign = sign;
        this.vc = vc;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_view_account_one_key_login"), null);
        otherLoginMethodBtn = view.findViewById(ResourceUtil.getViewId(context, "other_login_method"));
        loginPhoneNum = (TextView) view.findViewById(ResourceUtil.getViewId(context, "login_phone_num"));
        oneBtnLogin = view.findViewById(ResourceUtil.getViewId(context, "one_btn_login"));
        tvPrivacy = (TextView) view.findViewById(ResourceUtil.getViewId(context, "tv_login_privacy"));
        cbPrivacy = (CheckBox) view.findViewById(ResourceUtil.getViewId(context, "cb_privacy_agree"));
        // On API 28 and above this lets the window draw into the display cutout along the short
        // screen edges; it is skipped when there is no window yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        // A null listener leaves the button without a click handler, so the button responds only
        // if setButtonA ran before inflation.
        if (listener != null) {
            otherLoginMethodBtn.setOnClickListener(listener);
        }
        loginPhoneNum.setText(phone);
        oneBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box counts as consent and logs in directly. Otherwise the confirm
                // dialog asks, and only onAgree goes on to log in; declining leaves this dialog
                // open and unchanged.
                if (cbPrivacy.isChecked()) {
                    oneKeyLogin(sign);
                } else {
                    PrivacyConfirmDialog dialog = new PrivacyConfirmDialog(context, vc, new PrivacyConfirmDialog.OnClickPrivacyDialogListener() {
                        @Override
                        public void onAgree() {
                            oneKeyLogin(sign);
                        }

                        @Override
                        public void onDisAgree() {

                        }
                    });
                    dialog.show();
                }
            }
        });
        initPrivacyView();
        return view;
    }

    /**
     * Builds the consent sentence with three tappable spans, each opening its agreement page in a
     * full-screen web view.
     */
    public void initPrivacyView() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("请您阅读并同意 ");
        LinkSpanHelper.appendLink(ssb, "示例用户协议", Color.parseColor("#3388FF"), new OnClickCallback() {
            @Override
            public void onclick(View view) {
                FullWebViewActivity.show(getContext(), "https://agreements.example/static/agreementUser.html", true);
            }
        });
        ssb.append(" 和 ");
        LinkSpanHelper.appendLink(ssb, "隐私政策", Color.parseColor("#3388FF"), new OnClickCallback() {
            @Override
            public void onclick(View view) {
                FullWebViewActivity.show(getContext(), "https://agreements.example/static/agreementPrivacy.html", true);
            }
        });
        ssb.append(" 及 ");
        LinkSpanHelper.appendLink(ssb, "儿童个人信息保护声明", Color.parseColor("#3388FF"), new OnClickCallback() {
            @Override
            public void onclick(View view) {
                FullWebViewActivity.show(getContext(), "https://agreements.example/static/agreementChildren.html", true);
            }
        });
        tvPrivacy.setText(ssb);
        // LinkMovementMethod routes taps to the clickable spans; without it the links are drawn
        // but do nothing.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored block the text view would otherwise draw
        // behind a tapped link.
        tvPrivacy.setHighlightColor(getContext().getResources().getColor(R.color.bdp_transparent));
    }

    /**
     * Stores the alternate-login handler and returns this for chaining; the handler reaches the
     * button only when the view is inflated.
     */
    public OneKeyLoginDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }


    public OneKeyLoginDialog setText(String phone) {
        this.phone = phone;
        return this;
    }
    /**
     * Second login stage: reads the passport session that the one-tap step just set up and logs
     * into the game account with its bduss, username and uid. The result is reported as a
     * performance tag whose state is true only for code 0, and the loading indicator is hidden
     * before any branch runs.
     */
    private void doBaiduLogin() {
        vc.showLoadingResource(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_login"));
        SapiAccount oneKeyAccount = SapiAccountManager.getInstance().getSession();
        String bduss = oneKeyAccount.bduss;
        final String uname = oneKeyAccount.username;
        final String uid = oneKeyAccount.uid;
        // 登录接口
        BaiduGameApi.loginWithBduss(getContext(), uname, bduss, uid, new ICallback<Object>() {

            @Override
            public void onCallback(int code, String msg, Object result) {
                TagManager.reportNow(getContext(), PerformanceTag.create(204).withState(code == 0));
                vc.hideLoading();
                // On success this records both a general and a one-tap login success event and
                // stores the auto-login action value. It then finishes the controller with code 0
                // and the localized success message.
                if (0 == code) {
                    Context context = getContext();
                    ActionReporter.getInstance(context)
                            .report(new ActionData().applyEvent(EventTypes.loginSuccess));

                    // 事件记录：统计一键登录成功按钮
                    ActionReporter.getInstance(context)
                            .report(new ActionData().applyEvent(EventTypes.onekeyLoginSuccess));

                    // 记录自动登录方式
                    PreferenceStore.getInstance(context).putInt("bdp_auto_login_action", 101);
                    String msgSuccess = context.getString(ResourceUtil.getStringId(context, "bdp_passport_login"));
                    vc.finishWithResult(0, msgSuccess, null);
                } else if (95 == code) {
                    // 账号异常
                    AccountForbiddenHelper.show(getContext(), msg, new CallbackDialogListener() {
                        @Override
                        public void onCallback() {

                        }
                    });
                } else if (80030 == code) {
                    // 账号被冻结
                    SelectAccountLoginController.showAccountForbiddenDialog(getContext(), uname);
                } else {
                    // Any other nonzero code shows the server message as a short toast.
                    ToastUtils.showShort(getContext(), msg);
                }
            }

        });
    }
    /**
     * Returns null when the sign is empty or at most seven characters long. Otherwise it keeps the
     * first eight characters and replaces the rest with an MD5 hex of that rest joined to the MD5
     * hex of the upper-cased passport client id. For a 20-character sign, characters 0 to 7 stay
     * and characters 8 to 19 feed the hash. For exactly eight characters the rest is empty, so
     * only the client id hash is hashed again.
     */
    private String machiningSignWithCuid(String sign) {
        if(!TextUtils.isEmpty(sign)&&sign.length()>7){
            String cid = Md5Util.md5Hex((sign.substring(8, sign.length()) + Md5Util.md5Hex(SapiUtils.getClientId(getContext()).toUpperCase().getBytes(), false)).getBytes(),false);
            return sign.substring(0, 8) + cid;
        }
        return null;
    }
    /**
     * Records the button click event, then starts the passport one-tap login with the device-bound
     * sign.
     */
    private void oneKeyLogin(String signInfo) {
        ActionReporter.getInstance(getContext())
                .report(new ActionData().applyEvent(EventTypes.onekeyLoginBtnClick));
        PassportSDK.getInstance().loadOneKeyLogin(getContext(),
                machiningSignWithCuid(signInfo),
                new OneKeyLoginCallback() {
                    @Override
                    public void onSuccess(OneKeyLoginResult oneKeyLoginResult) {
                        Logger.debug(TAG, "one key login success");
                        // The dialog is dismissed before the game login starts; doBaiduLogin uses
                        // only getContext and vc, not this dialog's views.
                        dismiss();
                        doBaiduLogin();
                    }

                    @Override
                    public void onFail(OneKeyLoginResult oneKeyLoginResult) {
                        // Shows the result code and message, then hands control to the
                        // alternate-login handler as though its button had been tapped.
                        Toast.makeText(getContext(), String.format("一键登录失败 (%d:%s)",
                                oneKeyLoginResult.getResultCode(), oneKeyLoginResult.getResultMsg()), Toast.LENGTH_SHORT).show();
                        View.OnClickListener listener = OneKeyLoginDialog.this.listener;
                        listener.onClick(otherLoginMethodBtn);
                    }

                    // Guide-process results are ignored.
                    @Override
                    public void onGuideProcess(OneKeyLoginResult oneKeyLoginResult) {
                    }
                });
    }

}
