/*
 * Drives a screen that links a phone number to the account: the user types a number, requests an
 * SMS code, types the code and submits. An integer binding type, restored from the saved state on
 * resume, picks which BaiduGameApi request is used both for sending the code and for binding. It
 * also picks which extra values go with the request: emailCode, or oldPhoneNo and oldPhoneCode. A
 * CountdownTask relabels the code button after a successful send and resets it when it stops,
 * which also happens when the phone number is edited. A successful bind pushes
 * AccountSuccessController with a filled bundle and reports result 0.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.ui.dialog.WeakTickHandler;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.PhoneNumberUtil;
import com.baidu.platform.resource.ToastUtils;

public class BindPhoneController extends BaseController {

    private TextView titleText;

    private TextView backText;

    private ImageView closeImage;

    private TextView tipText;

    private EditText phoneNoInput;

    private ImageView phoneNoClearImage;

    private Button verifyCodeButton;

    private TextView sentTipText;

    private EditText verifyCodeInput;

    private ImageView verifyCodeClearImage;

    private Button submitButton;

    private TextView newTipText;

    /**
     * Selects the request variant: 0 needs no extra value, 1 adds emailCode, and 2 adds the old
     * phone's values. Any other value makes both buttons send nothing. It is set only in onEnter
     * when resuming with a saved state; otherwise it keeps the field default 0.
     */
    private int bindingType;

    /**
     * Sent with the type 1 code and bind requests only.
     */
    private String emailCode;

    /**
     * Sent only by the type 2 bind request, not by the type 2 code request.
     */
    private String oldPhoneNo;

    /**
     * Sent with both type 2 requests.
     */
    private String oldPhoneCode;

    /**
     * Replaced on each successful code send and null until the first one, which is why the phone
     * watcher checks for null before stopping it.
     */
    private CountdownTask countdownTask;

    public BindPhoneController(ControllerStack stack) {
        super(stack);
    }

    @Override
    protected View createView(Activity context) {
        // Each view is looked up by a resource name resolved at run time through ResourceUtil. A
        // layout lacking one of these ids leaves that field null.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getAppContext(),
                "bdp_view_controller_account_bind_phone"), null);

        titleText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(),
                "txtTitle"));
        backText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "txtBack"));
        closeImage = (ImageView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "imgClose"));
        tipText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "txtTip"));
        phoneNoInput = (EditText) view.findViewById(ResourceUtil.getViewId(getAppContext(), "edtPhoneNo"));
        phoneNoClearImage = (ImageView) view.findViewById(ResourceUtil.getViewId(getAppContext(),
                "imgPhoneNoDel"));
        verifyCodeButton = (Button) view.findViewById(ResourceUtil.getViewId(getAppContext(),
                "btnGetVerifycode"));
        sentTipText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "txtSentTip"));
        verifyCodeInput = (EditText) view.findViewById(ResourceUtil.getViewId(getAppContext(),
                "edtVerifycode"));
        verifyCodeClearImage = (ImageView) view.findViewById(ResourceUtil.getViewId(getAppContext(),
                "imgVerifycodeDel"));
        submitButton = (Button) view.findViewById(ResourceUtil.getViewId(getAppContext(), "btnSubmit"));
        newTipText = (TextView) view.findViewById(ResourceUtil.getViewId(getAppContext(), "txtNewTip"));

        return view;
    }

    @Override
    protected void onViewCreated(Activity context, View view) {
        // The back label is shown and clickable only when the stack has something to pop to.
        // INVISIBLE keeps its space in the layout.
        if (canGoBack()) {
            backText.setVisibility(View.VISIBLE);
            backText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop(null);
                }
            });
        } else {
            backText.setVisibility(View.INVISIBLE);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneNoInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while this field is focused and non-empty. The focus
                // listener below applies the same rule when focus moves.
                if (phoneNoInput.isFocused() && s.length() > 0) {
                    phoneNoClearImage.setVisibility(View.VISIBLE);
                } else {
                    phoneNoClearImage.setVisibility(View.INVISIBLE);
                }

                // Re-evaluated on every edit so the submit button tracks both fields.
                updateSubmitButton();

                // Editing the number abandons a running countdown. Its onStop puts the code button
                // back to its enabled get label and hides the sent tip, so a code can be requested
                // for the new number at once.
                if (countdownTask != null && countdownTask.isRunning()) {
                    countdownTask.stop();
                }
            }
        });

        phoneNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneNoInput.getText().length() > 0) {
                    phoneNoClearImage.setVisibility(View.VISIBLE);
                } else {
                    phoneNoClearImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        phoneNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only Done, closes the keyboard and is consumed by
                // returning true.
                getManager().hideSoftInput();
                return true;
            }
        });

        phoneNoClearImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNoInput.setText("");
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phoneNo = phoneNoInput.getText().toString();

                // An empty number is rejected locally with a toast and focus returns to the field;
                // no request is made.
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtils.showShort(getAppContext(), ResourceUtil.getStringId(getAppContext(),
                            "bdp_error_empty_phone_no"));
                    phoneNoInput.requestFocus();
                } else {
                    ICallback<Void> callback = new ICallback<Void>() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Void response) {
                            // On success the sent tip appears and a fresh countdown starts, while
                            // the button stays disabled from the tap until the countdown stops. On
                            // failure the label and enabled state are restored here.
                            if (resultCode == 0) {
                                sentTipText.setVisibility(View.VISIBLE);

                                countdownTask = new CountdownTask(BindPhoneController.this);
                                countdownTask.start();
                            } else {
                                verifyCodeButton.setEnabled(true);
                                verifyCodeButton.setText(ResourceUtil.getStringId(getAppContext(),
                                        "bdp_account_bind_phone_verifycode_get"));
                                ToastUtils.showShort(getAppContext(), resultDesc);
                            }
                        }
                    };

                    // Stays false when bindingType is outside 0..2 or when the API call returns
                    // false. Either way the token-invalid toast below is shown and the button is
                    // left enabled.
                    boolean invoked = false;

                    switch (bindingType) {
                        case 0:
                            invoked = BaiduGameApi.sendPhoneCode(getAppContext(),
                                    phoneNo, callback);
                            break;
                        case 1:
                            invoked = BaiduGameApi.sendPhoneCodeWithSecurity(getAppContext(),
                                    phoneNo, emailCode, callback);
                            break;
                        case 2:
                            invoked = BaiduGameApi.sendAltSecurityCode(getAppContext(),
                                    phoneNo, oldPhoneCode, callback);
                            break;
                    }

                    // The button is disabled while the request is pending so further taps do
                    // nothing. The callback's failure branch or the countdown's stop re-enables
                    // it.
                    if (invoked) {
                        verifyCodeButton.setEnabled(false);
                        verifyCodeButton.setText(ResourceUtil.getStringId(getAppContext(),
                                "bdp_account_bind_phone_verifycode_getting"));
                    } else {
                        ToastUtils.showShort(getAppContext(),
                                ResourceUtil.getStringId(getAppContext(), "bdp_error_token_invalid"));
                    }
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the phone field's clear icon.
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    verifyCodeClearImage.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearImage.setVisibility(View.INVISIBLE);
                }

                updateSubmitButton();
            }
        });

        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearImage.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeClearImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are read once at tap time. This phoneNo is the one onBindResult
                // later masks and shows, even if the field changes meanwhile.
                final String phoneNo = phoneNoInput.getText().toString();
                final String verifyCode = verifyCodeInput.getText().toString();

                ICallback<Void> callback = new ICallback<Void>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void response) {
                        onBindResult(resultCode, resultDesc, phoneNo);
                    }
                };

                // As with the code request, a bindingType outside 0..2 or a false return sends
                // nothing. Here no message is shown and no loading dialog appears.
                boolean invoked = false;

                switch (bindingType) {
                    case 0:
                        invoked = BaiduGameApi.bindPhone(getAppContext(), phoneNo,
                                verifyCode, callback);
                        break;
                    case 1:
                        invoked = BaiduGameApi.bindPhoneWithSecurityType(getAppContext(), phoneNo,
                                verifyCode, emailCode, callback);
                        break;
                    case 2:
                        invoked = BaiduGameApi.bindPhoneWithMaskedPhone(getAppContext(), phoneNo, verifyCode, oldPhoneNo, oldPhoneCode, callback);
                        break;
                }

                // The loading dialog shown here is hidden first thing in onBindResult, on success
                // and failure alike.
                if (invoked) {
                    showLoadingResource(ResourceUtil.getStringId(getAppContext(), "bdp_dialog_loading_bind"));
                }
            }
        });

        // Sets the initial enabled state from whatever the fields hold now, before any text event
        // has fired.
        updateSubmitButton();

        super.onViewCreated(context, view);
    }

    @Override
    protected void onEnter(boolean resuming, Bundle savedState) {
        // Fields are restored only when resuming with a bundle. Otherwise the type stays 0 and the
        // title and tips keep their layout defaults.
        if (resuming && savedState != null) {
            bindingType = savedState.getInt("bundle_key_binding_type", 0);
            emailCode = savedState.getString("bundle_key_email_code");
            oldPhoneNo = savedState.getString("bundle_key_old_phone_no");
            oldPhoneCode = savedState.getString("bundle_key_old_phone_code");

            // 这里只能接受已知的几个状态值
            switch (bindingType) {
                // Types 0 and 1 share the standard title with the old tip visible. Type 2 switches
                // to the new-phone title, and GONE removes the old tip from the layout. A value
                // outside 0..2 leaves the views untouched.
                case 0:
                case 1:
                    titleText.setText(ResourceUtil.getStringId(getAppContext(),
                            "bdp_account_bind_phone_title"));
                    tipText.setVisibility(View.VISIBLE);
                    newTipText.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    titleText.setText(ResourceUtil.getStringId(getAppContext(),
                            "bdp_account_bind_phone_new_title"));
                    tipText.setVisibility(View.GONE);
                    newTipText.setVisibility(View.VISIBLE);
                    break;
            }
        }

        super.onEnter(resuming, savedState);
    }

    /**
     * Being a static nested class, it holds no outer-class reference of its own. It receives the
     * controller as a parameter in each callback and splits start, tick and stop handling into
     * protected hooks.
     */
    private static class CountdownTask extends WeakTickHandler<BindPhoneController> {

        public CountdownTask(BindPhoneController controller) {
            super(controller);
        }

        @Override
        protected void onStart(BindPhoneController controller) {
            onCountdownStart(controller);
        }

        protected void onCountdownStart(BindPhoneController controller) {
        }

        @Override
        protected void onTick(BindPhoneController controller, int tick) {
            updateCountdown(controller, tick);
        }

        protected void updateCountdown(BindPhoneController controller, int tick) {
            // Counts down from 60: tick 0 shows 60, tick 59 shows 1, and tick 60 stops the task.
            // It also stops early once the activity is finishing. The string resource takes the
            // remaining count as its format argument.
            if (tick < 60 && !controller.getActivity().isFinishing()) {
                controller.verifyCodeButton.setText(controller.getAppContext().getString(ResourceUtil.getStringId(
                        controller.getAppContext(), "bdp_account_bind_phone_verifycode_reget"), 60 - tick));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(BindPhoneController controller) {
            // Runs on stop whether the count ran out, the activity was finishing or the phone
            // number changed. It returns the button to its enabled get-code state and hides the
            // sent tip.
            resetVerifyCodeButton(controller);
        }

        protected void resetVerifyCodeButton(BindPhoneController controller) {
            controller.verifyCodeButton.setText(ResourceUtil.getStringId(controller.getAppContext(),
                    "bdp_account_bind_phone_verifycode_get"));
            controller.verifyCodeButton.setEnabled(true);
            controller.sentTipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enabled only when both the number and the code are non-empty; no format check is made here.
     */
    private void updateSubmitButton() {
        String phoneNo = phoneNoInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();

        if (TextUtils.isEmpty(phoneNo)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Called from the bind callback with the number read at tap time.
     */
    private void onBindResult(int resultCode, String resultDesc, String phoneNo) {
        hideLoading();

        if (resultCode == 0) {
            int titleId = ResourceUtil.getStringId(getAppContext(),
                    "bdp_account_bind_phone_title");
            int tipId = ResourceUtil.getStringId(getAppContext(),
                    "bdp_account_bind_phone_success_tip");
            int rememberId = ResourceUtil.getStringId(getAppContext(),
                    "bdp_account_bind_phone_success_remark");

            // Types 0 and 1 keep the default bind-success strings; type 2 replaces all three with
            // the new-phone ones.
            switch (bindingType) {
                case 0:
                case 1:
                    break;
                case 2:
                    titleId = ResourceUtil.getStringId(getAppContext(),
                            "bdp_account_bind_phone_new_title");
                    tipId = ResourceUtil.getStringId(getAppContext(),
                            "bdp_account_bind_phone_check_phone_success_tip");
                    rememberId = ResourceUtil.getStringId(getAppContext(),
                            "bdp_account_bind_phone_check_phone_success_remark");
                    break;
            }

            // Reuses this controller's saved-state bundle when one exists, so its binding keys
            // travel along with the display keys added below.
            Bundle savedState = getSavedState();

            if (savedState == null) {
                savedState = new Bundle();
            }

            savedState.putString("bundle_key_title", getAppContext().getString(titleId));
            // A value that PhoneNumberUtil recognises as a phone number is shown in masked form;
            // anything else is shown unchanged.
            savedState.putString("bundle_key_account", PhoneNumberUtil.isPhoneNumber(phoneNo) ? PhoneNumberUtil.maskPhoneNumber(phoneNo) : phoneNo);
            savedState.putString("bundle_key_tip", getAppContext().getString(tipId));
            savedState.putString("bundle_key_remark", getAppContext().getString(rememberId));

            // The success screen is pushed on top of this controller, then setResult reports code
            // 0 with the success text.
            push(new AccountSuccessController(getManager()), savedState);

            setResult(0, ResourceUtil.getString(getAppContext(), "bdp_success"), (Parcelable) null);
        } else {
            // On failure the screen is left as it is so the user can retry, and the callback's
            // description is toasted.
            ToastUtils.showShort(getAppContext(), resultDesc);
        }
    }
}
