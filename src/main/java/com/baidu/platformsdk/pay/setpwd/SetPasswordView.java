/*
 * Set-password screen that inflates its layouts by resource name, limits input to 16 characters,
 * validates on Next and forwards the result to SetPasswordController. Views are looked up in
 * onContentInflated and wired in onContentReady, so the click and checkbox listeners exist only
 * after both have run. The tips footer stays visible only with the alternate landscape layout.
 */
package com.baidu.platformsdk.pay.setpwd;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterContentPage;
import com.baidu.platform.resource.ResourceUtil;

public class SetPasswordView extends PayCenterContentPage {
    private SetPasswordController controller;
    private TextView accountTips;
    private EditText pwdInput;
    private CheckBox showPwdCheck;
    private Button nextButton, skipButton;
    private TextView skipTips;
    private View tipsLayout;

    public SetPasswordView(ControllerStack stack,
            SetPasswordController con) {
        // Footer and content layout ids are resolved by resource name when the page is
        // constructed.
        super(stack, con);
        controller = con;
        setFooterLayout(ResourceUtil.getLayoutId(activity,
                "bdp_paycenter_layout_paymode_paypwd_tips"));
        setContentLayout(ResourceUtil.getLayoutId(activity,
                "bdp_paycenter_paycontent_set_verify_baidubean_pwd"));
    }

    @Override
    protected int getAlternateLayoutId() {
        return ResourceUtil.getLayoutId(activity,
                "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil
                .getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void bindContent(ViewGroup c) {
        tipsLayout = c.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_layout_paypwd_tips"));
        // In the standard layout the tips area is set INVISIBLE, which hides it but keeps its
        // space.
        if (!isUseAlternateLayout()) {
            tipsLayout
                    .setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onContentInflated(ViewGroup c) {
        accountTips = (TextView) c.findViewById(ResourceUtil
                .getViewId(activity, "bdp_paycenter_tv_account_tips"));
        pwdInput = (EditText) c.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_et_pwd_input"));
        showPwdCheck = (CheckBox) c.findViewById(ResourceUtil.getViewId(
                activity, "bdp_paycenter_cb_show_pwd"));
        nextButton =
                (Button) c.findViewById(ResourceUtil.getViewId(activity,
                        "bdp_paycenter_btn_next"));
        skipButton =
                (Button) c.findViewById(ResourceUtil.getViewId(activity,
                        "bdp_paycenter_btn_skp"));
        skipTips =
                (TextView) c.findViewById(ResourceUtil.getViewId(activity,
                        "bdp_paycenter_tv_po_skip_verify_pwd_tips"));
        // Applies a highlight color to the range 0 to 5 of the skip tip text.
        PayTips.highlightText(
                skipTips,
                ResourceUtil.getString(activity,
                        "bdp_paycenter_tips_skip_verify_pwd"), ResourceUtil.getColor(activity, "bdp_color_ff3300"), 0, 5);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts text longer than 16 characters, e.g. a 20-character paste, and puts the
                // cursor at the end. The setText call re-enters this method with exactly 16
                // characters, so the recursion stops there.
                int len = 16;
                if (s.toString().length() > len) {
                    pwdInput.setText(s.toString().subSequence(0, len));
                    pwdInput.setSelection(len);
                }
            }
        });
    }

    @Override
    protected void prepareContent() {
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // Runs before either action, for both buttons.
            disableClickBriefly(view);
            if (view == nextButton) {
                // Trimmed before validation, so input padded with spaces that is shorter than 6
                // characters once trimmed fails the length check.
                String pwd = pwdInput.getText().toString().trim();
                if (validatePassword(pwd)) {
                    controller.notifyPassword(
                            pwd);
                }
            } else if (view == skipButton) {
                controller.notifySkip();
            }
        }

    }

    /**
     * Emptiness is checked before length so that the two cases show different tips; each failure
     * shows its tip and returns false.
     */
    private boolean validatePassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            PayTips.showTip(
                    activity,
                    "bdp_paycenter_tips_input_pwd_null_error");
            return false;
        }
        if (!controller.isValidLength(pwd)) {
            PayTips.showTip(
                    activity,
                    "bdp_paycenter_tips_input_pwd_len_error");
            return false;
        }
        return true;
    }

    @Override
    protected void onContentReady() {
        setTitle(ResourceUtil.getString(activity,
                "bdp_paycenter_tips_title_set_pwd"));
        accountTips
                .setText(ResourceUtil.getString(
                        activity, "bdp_paycenter_tips_set_pwd_account_info"));
        pwdInput.setHint(ResourceUtil
                .getString(
                        activity,
                        "bdp_paycenter_tips_set_pwd"));
        pwdInput.setHintTextColor(ResourceUtil.getColor(activity, "bdp_color_text_hint"));
        showPwdCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Unchecked gives a masked text field, checked a visible-password one.
                        int inputType = InputType.TYPE_CLASS_TEXT;
                        if (isChecked) {
                            inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                        } else {
                            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        }
                        pwdInput.setInputType(inputType);
                    }
                });

        ButtonClickListener clickListener = new ButtonClickListener();
        nextButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
        // Called after the listener is attached, so if the box starts unchecked the change runs
        // the listener and the field opens in visible-password mode.
        showPwdCheck.setChecked(true);
    }

    /**
     * Returns true whether or not any password has been typed.
     */
    @Override
    protected boolean needsExitConfirm() {
        return true;
    }
}
