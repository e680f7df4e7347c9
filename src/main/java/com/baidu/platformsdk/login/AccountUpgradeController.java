/*
 * Screen controller that lets a guest account be upgraded, either by binding an account in
 * BindAccountController or by registering a phone number in RegisterPhoneController. Both panels
 * are handed this controller as their SdkCallback, so their outcomes come back through onResult.
 * onViewCreated depends on the views found in createView; it builds the panels, picks the first
 * panel from SdkSettings.getEnvironment and wires the buttons. A success notifies LoginManager's
 * bind callback and finishes with code 0. Codes 80011 and 80012 open a dialog that can lead
 * through showGiveUpDialog to performBind. fastPlayMode records whether the phone panel is
 * showing, so back can return to the bind panel.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginHint;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.message.PerformanceTag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.GuestUpgradeFailedDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public class AccountUpgradeController extends BaseController implements SdkCallback {

    /**
     * True only while the phone-registration panel is showing. onBackPressed consumes a back press
     * in that state and tries to return to the bind panel.
     */
    private boolean fastPlayMode;
    private ImageView backImage;
    private ImageView topImage;
    private ImageView closeButton;
    private LinearLayout container;
    private TextView titleText;
    private TextView createAccountText;

    /**
     * Both panels are created in onViewCreated and stay null until then, so showBindView and
     * showPhoneRegisterView must not run earlier.
     */
    private BindAccountController bindPanel;
    private RegisterPhoneController phoneRegisterPanel;

    private boolean pending = false;
    /**
     * Holds the last parsed environment value. showBindView resets it to 0.
     */
    private int registerMode = 0;

    /**
     * Set by the constructor. Scene 3 swaps the success hint in onResult for the enter-pay string.
     */
    private int scene = 1;
    /**
     * Decides what the next tap on the create-account link does. True opens the registration
     * panel; false sets the link text by pay type. Every tap flips it, and onBackPressed sets it
     * back to true.
     */
    private boolean usernameMode = true;

    public AccountUpgradeController(ControllerStack host, int scene) {
        super(host);

        this.scene = scene;
    }

    /**
     * Hides the soft keyboard first so it does not stay over the new panel. Then it swaps the bind
     * panel into the container and hides the back arrow. It does not restore the close button;
     * onBackPressed does that.
     */
    private void showBindView() {
        getManager().hideSoftInput();
        fastPlayMode = false;
        titleText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_bd_account"));
        topImage.setImageResource(ResourceUtil.getDrawableId(getAppContext(), "bdp_icon_baidu"));
        backImage.setVisibility(View.INVISIBLE);
        container.removeAllViews();
        container.addView(bindPanel.getView());
        registerMode = 0;
    }

    /**
     * Shows the back arrow and hides the close button, so the only way out of this panel is back,
     * which onBackPressed handles while fastPlayMode is true. registerMode is left unchanged.
     */
    private void showPhoneRegisterView() {
        getManager().hideSoftInput();
        fastPlayMode = true;
        titleText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_reg_by_phone_baidu"));
        topImage.setImageResource(ResourceUtil.getDrawableId(getAppContext(), "bdp_icon_baidu"));
        backImage.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        container.removeAllViews();
        container.addView(phoneRegisterPanel.getView());
    }

    /**
     * Only looks up the views and keeps them in fields. Listeners and panels are attached later in
     * onViewCreated.
     */
    @Override
    protected View createView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_upgrade"), null);

        backImage = (ImageView) view.findViewById(ResourceUtil.getViewId(activity, "imgBack"));
        titleText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txtTitle"));
        topImage = (ImageView) view.findViewById(ResourceUtil.getViewId(activity, "img_top"));
        closeButton = (ImageView) view.findViewById(ResourceUtil.getViewId(activity, "imgClose"));
        container = (LinearLayout) view.findViewById(ResourceUtil.getViewId(activity, "linView"));
        createAccountText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txtCreateAccount"));

        return view;
    }

    /**
     * Receives results from the bind and phone panels. Code 0 is success; 80011 and 80012 open the
     * upgrade-failed dialog; any other code just shows resultDesc as a short toast and keeps the
     * screen open.
     */
    @Override
    public void onResult(int resultCode, String resultDesc, Object data) {
        switch (resultCode) {
            case 0: {
                // 升级成功，跳转
                String hint =  getActivity().getString(ResourceUtil
                        .getStringId(getAppContext(), "bdp_account_auto_logining"));
                // Example: scene 3 shows the enter-pay hint, while every other scene keeps the
                // auto-login hint.
                switch (scene) {
                    case 3: {
                        hint =  getActivity().getString(ResourceUtil
                                .getStringId(getAppContext(), "bdp_account_enter_pay"));
                        break;
                    }
                }
                LoginHint.show(getAppContext(),
                        AccountManager.getInstance().getDisplayName(getAppContext()),
                        hint);
                // The caller of AccountManager.verifyLogin hears the upgrade through the bind
                // callback, as performBind's caller does.
                ICallback<Void> bindCallback = LoginManager.getInstance().getBindCallback();
                if (bindCallback != null) {
                    bindCallback.onCallback(0, getAppContext().getString(ResourceUtil.getStringId(getAppContext(), "bdp_passport_login")), null);
                }
                // Separately from the bind callback above, finishWithResult hands code 0 and the
                // login message to whoever started this controller.
                finishWithResult(0, getAppContext().getString(ResourceUtil.getStringId(getAppContext(), "bdp_passport_login")), null);
                break;
            }

            case 80011:
            case 80012: {
                // The change-account and close buttons only dismiss the dialog and leave the user
                // on this screen. Only the login button goes on to the give-up confirmation.
                final GuestUpgradeFailedDialog dialog = new GuestUpgradeFailedDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent(resultDesc);
                dialog.setAccountChangeListener(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setAccountLoginListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        showGiveUpDialog();
                    }
                });
                dialog.setColseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }

            default: {
                ToastUtils.showShort(getAppContext(), resultDesc);
            }
        }
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {

        // Each panel receives this controller both as host and as SdkCallback, which is how their
        // results reach onResult.
        bindPanel = new BindAccountController(this, true, this);
        phoneRegisterPanel = new RegisterPhoneController(this, false, this);
        container.removeAllViews();

        // An empty environment setting leaves the container empty, and non-numeric text makes
        // Integer.parseInt throw NumberFormatException. Only the value 0 shows the bind panel at
        // this point.
        String payType = SdkSettings.getInstance().getEnvironment();
        if (!TextUtils.isEmpty(payType)) {
            int type = Integer.parseInt(payType);
            registerMode = type;

            if (type == 0) {
                // 绑定的开关打开了，直接切换到绑定界面
                showBindView();
            }
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While showIsGuestforbidNote returns true, the close button does not finish the
                // controller.
                if (VisitorBindActivity.showIsGuestforbidNote(getAppContext())) {
                    return;
                }
                finish();
            }
        });

        setupRegisterLink();
    }

    /**
     * Re-applies configuration through onConfigurationChanged only when the controller is entered
     * with remote set. A local entry changes nothing.
     */
    @Override
    protected void onEnter(boolean remote, Bundle data) {
        if (remote) {
            onConfigurationChanged();
        }
    }

    /**
     * Returns true when the back press is consumed: while the guest note blocks leaving, or while
     * the phone panel is showing. In the second case it brings back the close button and resets
     * the link, and it returns to the bind panel only if the environment is 0. Otherwise it
     * returns false so the host handles the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (VisitorBindActivity.showIsGuestforbidNote(getAppContext())) {
            return true;
        }
        if (fastPlayMode) {
            if (createAccountText != null) {
                usernameMode = true;
                createAccountText.setText(ResourceUtil
                        .getStringId(getActivity(), "bdp_account_fast_play"));
            }

            closeButton.setVisibility(View.VISIBLE);

            String payType = SdkSettings.getInstance().getEnvironment();
            if (!TextUtils.isEmpty(payType)) {
                int type = Integer.parseInt(payType);
                registerMode = type;

                if (type == 0) {
                    // 绑定的开关打开了，直接切换到绑定界面
                    showBindView();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the link with the username-register text. Each tap flips usernameMode. Going from
     * true, it opens the phone panel through refreshRegisterView and hides the link. Going from
     * false, it sets the text by pay type: 1 and 2 have their own strings, and other values leave
     * the text unchanged.
     */
    private void setupRegisterLink() {
        createAccountText.setText(ResourceUtil
                .getStringId(getActivity(), "bdp_account_username_register"));
        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usernameMode) {
                    usernameMode = !usernameMode;

                    refreshRegisterView();
                    createAccountText.setText(ResourceUtil
                            .getStringId(getActivity(), "bdp_account_reg_user_name"));
                    createAccountText.setVisibility(View.GONE);
                } else {
                    usernameMode = !usernameMode;
                    String payType = SdkSettings.getInstance()
                            .getPayType();

                    if (!TextUtils.isEmpty(payType)) {
                        int type = Integer.parseInt(payType);
                        switch (type) {
                            case 1: {
                                createAccountText.setText(ResourceUtil
                                        .getStringId(getActivity(), "bdp_account_reg_user_use_bd"));
                                break;
                            }

                            case 2: {
                                createAccountText.setText(ResourceUtil
                                        .getStringId(getActivity(), "bdp_account_reg_user_use_dkphone"));
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only pay type 1 shows the phone panel. Empty or other values do nothing, and non-numeric
     * text makes parseInt throw.
     */
    public void refreshRegisterView() {
        String payType = SdkSettings.getInstance().getPayType();

        if (!TextUtils.isEmpty(payType)) {
            int type = Integer.parseInt(payType);
            switch (type) {
                case 1: {
                    showPhoneRegisterView();
                    break;
                }
            }
        }
    }

    /**
     * Builds a confirmation dialog around the current session's username, which fills both the
     * message and the confirm button. Confirm runs performBind and finishes with code 0. Cancel
     * dismisses the dialog and shows a long toast, leaving the screen open.
     */
    public void showGiveUpDialog() {

        final Context context = getActivity();
        final ConfirmDialog dialog = new ConfirmDialog(context);
        // Reads getSession() directly, so a session must exist by the time this dialog opens.
        String account = SapiAccountManager.getInstance().getSession().username;

        dialog.setContent(context.getString(ResourceUtil
                .getStringId(context, "bdp_account_giveup_ensure"), account));
        dialog.setButtonA(
                context.getString(ResourceUtil
                        .getStringId(context, "bdp_account_giveup_ensure_comfirm"), account), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        performBind();
                        // Follows performBind directly. This controller reports code 0 whatever
                        // loginWithBduss later reports.
                        finishWithResult(0, getAppContext().getString(ResourceUtil.getStringId(getAppContext(), "bdp_passport_login")), null);
                    }
                });
        dialog.setButtonB(context.getString(ResourceUtil.getStringId(context, "bdp_account_giveup_ensure_cancle")), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Toast.makeText(context, ResourceUtil.getStringId(context, "bdp_account_giveup_ensure_toast"), Toast.LENGTH_LONG).show();
            }
        });

        dialog.show();
    }

    /**
     * First broadcasts a login. Then, only if a bind callback is registered, it shows a loading
     * dialog and calls loginWithBduss with the session's username, bduss and uid. When the call
     * completes, performance tag 204 is reported with the success state and the loading dialog is
     * hidden. Code 0 then notifies the bind callback with the login message; any other code is
     * shown as a toast.
     */
    public void performBind() {

        final Context context = getActivity();

        LoginManager.broadcastLogin(context);
        ICallback<Void> bindingCallback = LoginManager.getInstance().getBindCallback();
        if (bindingCallback != null) {
            showLoadingResource(ResourceUtil.getStringId(context, "bdp_dialog_loading_login"));
            SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
            String accessToken = sapiAccount.bduss;

            BaiduGameApi.loginWithBduss(context, sapiAccount.username, accessToken, sapiAccount.uid, new ICallback<Object>() {
                @Override
                public void onCallback(int i, String s, Object o) {
                    TagManager.reportNow(context, PerformanceTag.create(204).withState(i == 0));
                    hideLoading();
                    if (i == 0) {
                        // Reads the callback again at completion instead of reusing the earlier
                        // reference, so whatever is registered at that moment is the one notified.
                        ICallback<Void> callback = LoginManager.getInstance().getBindCallback();
                        callback.onCallback(0, context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                    } else {
                        ToastUtils.showShort(context, s);
                    }
                }
            });
        }
    }

}
