/*
 * Shows the screen that confirms the currently bound phone before it is changed. The user asks for
 * a code, which calls getSecurityInfo. On success, a 60-second countdown keeps the request button
 * disabled, and the bound number is displayed and remembered. The user then types the code and
 * taps next, which calls verifySecurityCode. A successful check replaces this controller with
 * BindPhoneController, passing the old number and code in the saved-state bundle.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.login2.SecurityInfo;
import com.baidu.platformsdk.ui.dialog.WeakTickHandler;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.resource.ToastUtils;

public class BindPhoneCheckController extends BaseController {
    private ImageView closeImage;
    private TextView descText;
    private Button verifyCodeButton;
    private TextView sentTipText;
    private LinearLayout boundPhoneLayout;
    private TextView boundPhoneText;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeDeleteImage;
    private Button nextButton;
    /**
     * Filled from the security info on a successful code request. It stays null if that info was
     * null, and is forwarded either way.
     */
    private String oldPhone;
    /**
     * The code the user submitted, kept so onBindResult can forward it.
     */
    private String verifyCode;

    /**
     * Drives the resend countdown on the code request button. A new one is started on each
     * successful request.
     */
    private static class VerifyCodeCountDown extends WeakTickHandler<BindPhoneCheckController> {
        public VerifyCodeCountDown(BindPhoneCheckController controller) {
            super(controller);
        }

        @Override // com.baidu.platformsdk.ui.dialog.WeakTickHandler
        protected void onStart(BindPhoneCheckController controller) {
        }

        @Override // com.baidu.platformsdk.ui.dialog.WeakTickHandler
        protected void onTick(BindPhoneCheckController controller, int leftSecond) {
            // leftSecond counts up here, and the label shows 60 - leftSecond; for example, 15
            // shows 45. At 60, or once the activity is finishing, the countdown stops, so no text
            // is set on a closing screen.
            if (leftSecond < 60 && !controller.getActivity().isFinishing()) {
                controller.verifyCodeButton.setText(controller.getAppContext().getString(ResourceUtil.getStringId(controller.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_reget"), Integer.valueOf(60 - leftSecond)));
            } else {
                stop();
            }
        }

        @Override // com.baidu.platformsdk.ui.dialog.WeakTickHandler
        protected void onStop(BindPhoneCheckController controller) {
            controller.verifyCodeButton.setText(ResourceUtil.getStringId(controller.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_get"));
            controller.verifyCodeButton.setEnabled(true);
            controller.sentTipText.setVisibility(View.INVISIBLE);
        }
    }

    public BindPhoneCheckController(ControllerStack manager) {
        super(manager);
    }

    /**
     * Runs after verifySecurityCode and hides the loading dialog that the next button showed. On
     * success an existing saved-state bundle is reused so its entries carry over, and type 2 plus
     * the old number and code are added for BindPhoneController.
     */
    private void onBindResult(int code, String msg) {
        hideLoading();
        if (code != 0) {
            ToastUtils.showShort(getAppContext(), msg);
            return;
        }
        Bundle bundle = getSavedState();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("bundle_key_binding_type", 2);
        bundle.putString("bundle_key_old_phone_no", this.oldPhone);
        bundle.putString("bundle_key_old_phone_code", this.verifyCode);
        replace(new BindPhoneController(getManager()), bundle);
    }

    /**
     * If getSecurityInfo returns false, no request was started: only a token-invalid toast is
     * shown and the button is left as it was. If it returns true, the button is disabled at once
     * so repeated taps cannot send more requests while waiting.
     */
    private void requestVerifyCode() {
        ICallback<SecurityInfo> requestCallback = new ICallback<SecurityInfo>() {
            @Override // com.baidu.platformsdk.ICallback
            public void onCallback(int code, String msg, SecurityInfo info) {
                // On success the button stays disabled and the countdown takes over re-enabling
                // it. On failure it is re-enabled here with its original label.
                if (code == 0) {
                    BindPhoneCheckController.this.sentTipText.setVisibility(View.VISIBLE);
                    new VerifyCodeCountDown(BindPhoneCheckController.this).start();
                    if (info != null) {
                        BindPhoneCheckController.this.oldPhone = info.getPhoneNumber();
                        BindPhoneCheckController.this.boundPhoneText.setText(BindPhoneCheckController.this.oldPhone);
                        BindPhoneCheckController.this.boundPhoneLayout.setVisibility(View.VISIBLE);
                        BindPhoneCheckController.this.descText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                BindPhoneCheckController.this.verifyCodeButton.setEnabled(true);
                BindPhoneCheckController.this.verifyCodeButton.setText(ResourceUtil.getStringId(BindPhoneCheckController.this.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_get"));
                ToastUtils.showShort(BindPhoneCheckController.this.getAppContext(), msg);
            }
        };
        boolean ret = BaiduGameApi.getSecurityInfo(getAppContext(), requestCallback);
        if (ret) {
            this.verifyCodeButton.setEnabled(false);
            this.verifyCodeButton.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_getting"));
            return;
        }
        ToastUtils.showShort(getAppContext(), ResourceUtil.getStringId(getAppContext(), "bdp_error_token_invalid"));
    }

    /**
     * Next is enabled only while the code field is non-empty.
     */
    private void updateNextButton() {
        boolean z = false;
        String smsCode = this.verifyCodeEdit.getText().toString();
        Button button = this.nextButton;
        if (!TextUtils.isEmpty(smsCode)) {
            z = true;
        }
        button.setEnabled(z);
    }

    @Override // com.baidu.platformsdk.host.BaseController
    protected View createView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(getAppContext(), "bdp_view_controller_account_bind_phone_check_phone"), null);
        this.closeImage = (ImageView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "imgClose"));
        this.descText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "txtDes"));
        this.boundPhoneLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(getAppContext(), "linBindedPhone"));
        this.boundPhoneText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "txtBindedPhone"));
        this.verifyCodeButton = (Button) view.findViewById(ResourceUtil.getViewId(getAppContext(), "btnGetVerifycode"));
        this.sentTipText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "txtSentTip"));
        this.verifyCodeEdit = (EditText) view.findViewById(ResourceUtil.getViewId(getAppContext(), "edtVerifycode"));
        this.verifyCodeDeleteImage = (ImageView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "imgVerifycodeDel"));
        this.nextButton = (Button) view.findViewById(ResourceUtil.getViewId(getAppContext(), "btnNext"));
        return view;
    }

    @Override // com.baidu.platformsdk.host.BaseController
    protected void onViewCreated(Activity activity, View view) {
        this.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BindPhoneCheckController.this.finish();
            }
        });
        this.verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BindPhoneCheckController.this.requestVerifyCode();
            }
        });
        // The delete icon shows only while the field has focus and holds text. This watcher
        // applies that rule on text changes and the focus listener below applies it on focus
        // changes, so both must keep the same condition.
        this.verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                if (BindPhoneCheckController.this.verifyCodeEdit.isFocused() && s.length() > 0) {
                    BindPhoneCheckController.this.verifyCodeDeleteImage.setVisibility(View.VISIBLE);
                } else {
                    BindPhoneCheckController.this.verifyCodeDeleteImage.setVisibility(View.INVISIBLE);
                }
                BindPhoneCheckController.this.updateNextButton();
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && BindPhoneCheckController.this.verifyCodeEdit.getText().length() > 0) {
                    BindPhoneCheckController.this.verifyCodeDeleteImage.setVisibility(View.VISIBLE);
                } else {
                    BindPhoneCheckController.this.verifyCodeDeleteImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.verifyCodeDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BindPhoneCheckController.this.verifyCodeEdit.setText("");
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BindPhoneCheckController.this.verifyCode = BindPhoneCheckController.this.verifyCodeEdit.getText().toString();
                // An empty code is rejected with a toast and focus returns to the field, without
                // calling the server.
                if (TextUtils.isEmpty(BindPhoneCheckController.this.verifyCode)) {
                    ToastUtils.showShort(BindPhoneCheckController.this.getAppContext(), ResourceUtil.getStringId(BindPhoneCheckController.this.getAppContext(), "bdp_error_empty_verifycode"));
                    BindPhoneCheckController.this.verifyCodeEdit.requestFocus();
                    return;
                }
                ICallback<Void> verifyCallback = new ICallback<Void>() {
                    @Override // com.baidu.platformsdk.ICallback
                    public void onCallback(int code, String msg, Void data) {
                        BindPhoneCheckController.this.onBindResult(code, msg);
                    }
                };
                boolean ret = BaiduGameApi.verifySecurityCode(BindPhoneCheckController.this.getAppContext(), BindPhoneCheckController.this.verifyCode, verifyCallback);
                // The loading dialog is shown only when a request was started, which pairs it with
                // the hideLoading in onBindResult.
                if (ret) {
                    BindPhoneCheckController.this.showLoadingResource(ResourceUtil.getStringId(BindPhoneCheckController.this.getAppContext(), "bdp_dialog_loading_verify"));
                }
            }
        });
        // Sets the initial state of next, disabled while the field starts empty, before calling
        // the base implementation.
        updateNextButton();
        super.onViewCreated(activity, view);
    }
}
