/*
 * Builds the balance channel's pay form in one of two shapes, chosen by whether the order has a
 * positive price. The fixed form shows the amount due and the balance left after paying. The open
 * form shows an exchange-ratio tip and an amount input. bindContent finds the header views and
 * onContentInflated finds the views of whichever form was inflated; onContentReady uses both sets,
 * so it relies on those two having run. A pay click validates the form and hands the amount to
 * BeanPayChannel.setAmount, which passes it on in cents.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.notice.NoticeView;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterContentPage;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.OrientationUtils;

public class PayContentView extends PayCenterContentPage {

    /**
     * Owner of this page and the source of every amount, label and balance check shown here.
     */
    private BeanPayChannel payChannel;

    private TextView accountNameView;
    private TextView unitView;
    private Button payButton;

    // notice layout
    private NoticeView payListener;

    // nofix layout
    private TextView tipView;
    private EditText amountInput;

    // fix layout
    private TextView needPayView;
    private TextView afterBalanceView;

    public PayContentView(ControllerStack controllerStack,
            BeanPayChannel headerController) {
        super(controllerStack, headerController);
        payChannel = headerController;
    }

    /**
     * Runs on each pay click. A fixed-price order always reports 0. An open order needs a
     * non-empty number within the balance: an empty field shows the input tip, and an amount over
     * the balance shows the shortfall tip. Only a valid amount reaches setAmount.
     */
    private void bindViews() {
        if (payChannel.isPositivePrice()) {
            payChannel.setAmount(0);
        } else {
            String amt = amountInput.getText().toString().trim();
            if (TextUtils.isEmpty(amt)) {
                PayTips.showInputErrorTip(activity);
                return;
            }

            try {
                float amount = Float.parseFloat(amt);
                if (payChannel.exceedsBalance(amount)) {
                    PayTips.showTip(activity,
                            "bdp_paycenter_tip_balance_unenough");
                    return;
                }
                payChannel.setAmount(amount);
            } catch (Exception e) {
                amountInput.setText("");
                PayTips.showOnlyNumberTip(activity);
            }
        }
    }

    private void updateTitle() {
        accountNameView.setText(payChannel.getBannerText());
        // fillCoinUnit writes the balance text followed by the coin unit into unitView.
        payChannel.fillCoinUnit(this.unitView);
    }

    private void inflateContent() {
        // Each branch touches only the views of its own form, matching the views onContentInflated
        // looked up for the same price test.
        if (!payChannel.isPositivePrice()) {
            tipView.setText(payChannel.getExchangeRatioText());
            amountInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // To filter '0' prefixed.
                    String num = s.toString().trim();
                    if (TextUtils.isEmpty(num)) {
                        return;
                    }

                    if (num.startsWith("0")) {
                        // setText fires this watcher again, so leading zeros drop one per pass:
                        // "007" becomes "07" and then "7", while "0.5" becomes ".5", which still
                        // parses to 0.5.
                        amountInput.setText(num.subSequence(1, num.length()));
                    }
                }
            });
        } else {

            String amount = String.format(ResourceUtil.getString(activity,
                    "bdp_paycenter_pay_need_pay_number"),
                    payChannel.getPayAmountText(),
                    payChannel.getCoinName());
            needPayView.setText(amount);

            if (payChannel.isPayAfterBalance()) {
                String postBalance = String.format(ResourceUtil.getString(
                        activity, "bdp_paycenter_pay_pay_after_balance"),
                        payChannel.getCoinName(),
                        payChannel.getBalanceAfterPay());
                // The bold span runs from an offset computed from the coin name's length to the
                // end of the string, so it is tied to the text of
                // bdp_paycenter_pay_pay_after_balance.
                PayTips.highlightTextBold(afterBalanceView, postBalance,
                        0xFFF50669, payChannel.getCoinName().length() + 6,
                        postBalance.length());
            } else {
                String notice = ResourceUtil.getString(activity,
                        "bdp_paycenter_unenough_pay");
                PayTips.highlightTextBold(afterBalanceView, notice,
                        0xFFF50669, 0, notice.length());
                // Removing the listener and disabling the button keeps a short balance from ever
                // reaching the click check in bindViews.
                payButton.setOnClickListener(null);
                payButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);

        if (payListener == null) {
            return;
        }

        // Only these two positions refresh the notice view; other positions change nothing here.
        if(position == 9998
                || position == 9999) {
            payListener.updateVisibility();
        }
    }

    @Override
    protected void onContentInflated(ViewGroup content) {
        // The pay button exists in both forms; the other views are looked up only for the form
        // that matches the price.
        payButton = (Button) content.findViewById(ResourceUtil.getViewId(
                activity, "bdp_paycenter_btn_pay"));

        if (payChannel.isPositivePrice()) {
            needPayView = (TextView) content.findViewById(ResourceUtil
                    .getViewId(
                            activity,
                            "bdp_paycenter_tv_need_pay_number"));
            // Both orientations show the balance after paying, which inflateContent writes.
            afterBalanceView = (TextView) content
                    .findViewById(ResourceUtil
                            .getViewId(activity,
                                    "bdp_paycenter_tv_pay_after_balance"));
        } else {

            tipView = (TextView) content.findViewById(ResourceUtil
                    .getViewId(
                            activity,
                            "bdp_paycenter_tv_tip_select_content"));

            amountInput = (EditText) content.findViewById(ResourceUtil
                    .getViewId(
                            activity,
                            "bdp_paycenter_et_money"));
        }
    }

    @Override
    protected void onPageDeselected(int position) {
        super.onPageDeselected(position);
        // Deselecting runs the same position check, so leaving either of the two notice positions
        // also refreshes the notice.
        onPageSelected(position);
    }

    @Override
    protected void bindContent(ViewGroup content) {
        accountNameView = (TextView) content.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_tv_account_name"));
        unitView = (TextView) content.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_tv_account_balance"));
    }

    @Override
    protected void prepareContent() {
    }

    @Override
    protected void onContentReady() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
      public void onClick(View v) {
                disableClickBriefly(v);
                bindViews();
            }
        });

        // The title and form are filled after the click listener is set, so the short-balance
        // branch of inflateContent can still remove that listener.
        updateTitle();
        inflateContent();

        // This listener is never removed, so the scroll view is looked up and redrawn after every
        // layout pass of the page.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int scrollViewResId = ResourceUtil
                            .getViewId(activity,
                                    "bdp_paycenter_sv_content");

                    ScrollView sv = (ScrollView) rootView
                            .findViewById(scrollViewResId);
                    sv.invalidate();
                }
            });

    }

    @Override
    protected int getAlternateLayoutId() {

        // One landscape body serves both price modes, unlike getLayoutId, which picks by price.
        return ResourceUtil.getLayoutId(activity,
                "bdp_paycenter_pay_body_landscape_kucoin");
    }

    protected boolean buildContent() {
        // Reads the order through the channel, so the pay params must be set before the layout is
        // chosen.
        return payChannel.isPositivePrice();
    }

    @Override
    protected int getLayoutId() {
        // Same test as isPositivePrice: a positive price gives the fixed layout, otherwise the
        // free-amount input layout.
        String layoutRes = buildContent() ? "bdp_paycenter_pay_body_bean_fix"
                : "bdp_paycenter_pay_body_bean_nofix";

        return ResourceUtil.getLayoutId(activity, layoutRes);
    }
}
