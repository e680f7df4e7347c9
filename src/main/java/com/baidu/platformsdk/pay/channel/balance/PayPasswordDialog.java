/*
 * Collects a payment password and reports it through a PayCallback. Confirm sends the trimmed
 * password if it is not empty, the find-password link asks for recovery, and close or cancel
 * dismiss the dialog. The hint and the link flag can be given before the view exists: they are
 * kept in fields and applied when createContentView runs bindViews, and later calls apply them
 * straight to the views. dismiss keeps the typed text so setupWindow can put it back on a later
 * showing.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterBaseDialog;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ClickUtils;

public class PayPasswordDialog extends PayCenterBaseDialog {

  private ImageView closeIcon;
  private TextView findPwdView;
  private Button cancelButton;
  private Button confirmButton;
  private EditText pwdInput;
  /**
   * Fills the placeholder of the hint string; stays null until setHintAmount is called.
   */
  private String hintAmount;
  /**
   * Text kept from the last dismiss; setupWindow restores it only when it is not empty.
   */
  private String savedPwd;
  /**
   * Lets showFindPwdLink take effect before the view is bound, since bindViews reads it.
   */
  private boolean showFindPwd = false;

  private PayCallback payListener;

  public PayPasswordDialog(Context context) {
    super(context);
  }

  @Override
  protected View createContentView(LayoutInflater inflater) {
    View view = inflater.inflate(ResourceUtil.getLayoutId(
        context, "bdp_paycenter_layout_dialog_verify_paypwd"), null);

    bindViews(view);
    return view;
  }

  public void setPayListener(PayCallback listener) {
    this.payListener = listener;
  }

  public void setHintAmount(String amount) {
    this.hintAmount = amount;

    // When the view does not exist yet, bindViews picks up the stored value later.
    if (pwdInput != null) {
      pwdInput.setHint(String.format(ResourceUtil.getString(context,
          "bdp_paycenter_hint_input_pay_pwd"), hintAmount));
      pwdInput.setHintTextColor(ResourceUtil.getColor(context,
          "bdp_color_text_hint"));
    }
  }

  @Override
  protected boolean isFullWidth() {
    return false;
  }

  public void setupWindow() {
    if (!TextUtils.isEmpty(savedPwd) && pwdInput != null) {
      pwdInput.setText(savedPwd);
    }
  }

  public void showFindPwdLink() {
    showFindPwd = true;
    if (findPwdView != null) {
      findPwdView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();

    // pwdInput is read without a check, so dismiss relies on the content view having been created;
    // saving before clearing is what lets setupWindow restore the text.
    savedPwd = pwdInput.getText().toString();
    pwdInput.setText("");
  }

  @Override
  public void onClick(View v) {
    if (!ClickUtils.isClickEnabled()) {
      return;
    }

    // Cancel also goes through dismiss, so the typed password is saved before the field is
    // cleared; confirm leaves the dialog open.
    if (v == closeIcon || v == cancelButton) {
      dismiss();
      clearInput();
    } else if (v == confirmButton) {
      String pwd = pwdInput.getText().toString().trim();
      if (isValidPwd(pwd)) {
        if (payListener != null) {
          payListener.onPasswordConfirmed(pwd);
        }
      }

    } else if (v == findPwdView) {
      if (payListener != null) {
        payListener.onFindPassword();
      }
    }

  }

  private boolean isValidPwd(String pwd) {
    // The password was trimmed by the caller, so input made only of spaces counts as empty and
    // shows the tip.
    if ("".equals(pwd)) {
      PayTips.showTip(context, "bdp_paycenter_tips_input_verify_pwd_null");
      return false;
    }

    return true;
  }

  private void bindViews(View view) {
    closeIcon = (ImageView) view.findViewById(ResourceUtil.getViewId(context,
        "bdp_paycenter_dialog_iv_close"));
    cancelButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
        "bdp_paycenter_btn_dialog_cancel"));
    confirmButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
        "bdp_paycenter_btn_dialog_pay"));

    findPwdView = (TextView) view.findViewById(ResourceUtil.getViewId(
        context, "bdp_paycenter_find_pwd"));
    // setFlags replaces the paint's flags with the underline flag alone.
    findPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    // INVISIBLE keeps the link's space in the layout while it is hidden.
    findPwdView.setVisibility(showFindPwd ? View.VISIBLE
        : View.INVISIBLE);

    pwdInput = (EditText) view.findViewById(ResourceUtil.getViewId(context,
        "bdp_paycenter_input"));
    pwdInput.setHint(String.format(ResourceUtil.getString(context,
        "bdp_paycenter_hint_input_pay_pwd"), hintAmount));
    pwdInput.setHintTextColor(ResourceUtil.getColor(getContext(),
        "bdp_color_text_hint"));

    bindClickListeners();
  }

  private void bindClickListeners() {
    closeIcon.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    findPwdView.setOnClickListener(this);

    closeIcon.setVisibility(View.VISIBLE);
  }

  private void clearInput() {
    if (pwdInput != null) {
      pwdInput.setText("");
    }
  }
}
