/*
 * Lets the user pick a preset amount or type one, then confirms it through AmountPayPage.
 * prepareContent copies the option labels from the controller. onContentInflated adds one
 * clickable item per option to the AmountPanel and watches the input field. onContentReady wires
 * the confirm button and sets the out-of-money tip. Typed text and panel selection are kept in
 * step, so a typed value equal to an option highlights it. On confirm, an empty field sends the
 * selected preset in cents, while a typed value must pass the limit checks first.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterContentPage;
import com.baidu.platformsdk.pay.widget.AmountPanel;
import com.baidu.platform.resource.ResourceUtil;

/**
 * 输入数额页
 *
 */
public class AmountInputPage extends PayCenterContentPage {
    /**
     * Controller this page reads options, limits and texts from, and reports the chosen amount to.
     */
    private AmountPayPage amountPage;

    private AmountPanel amountPanel;//数额选择
    private EditText amountInput;//自定义金额
    /**
     * Labels from AmountPayPage.getAmountOptions, filled in prepareContent; onContentInflated
     * reads their length, so prepareContent must run first.
     */
    private String[] amountOptions;
    private Button confirmButton;
    /**
     * Only one of the two tip views is set by bindContent, according to isUseAlternateLayout, and
     * showOutMoneyTip reads that same one.
     */
    private TextView landscapeTipView;
    private TextView portraitTipView;

    public AmountInputPage(ControllerStack parent, AmountPayPage controller) {
        super(parent, controller);
        amountPage = controller;
    }

    /**
     * Runs three checks in order and stops at the first that fails, showing its tip: the global
     * limit in MoneyUtils, then the controller's upper limit, then its lower limit. The controller
     * limits format their toast with the limit text. Returns true only when all three pass.
     */
    private boolean checkAmount(float amount) {
        if (MoneyUtils.exceedsLimit(amount)) {
            PayTips.showTip(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }
        if (amountPage.isAboveUpperLimit(amount)) {
            String upper = amountPage.getUpperLimitText();
            PayTips.showToast(activity, String.format(ResourceUtil.getString(activity, "bdp_paycenter_pay_upper_limit_tips1"), upper));

            return false;
        }

        if (amountPage.isBelowLowerLimit(amount)) {
            String lower = amountPage.getLowerLimitText();
            PayTips.showToast(activity, String.format(ResourceUtil.getString(activity, "bdp_paycenter_pay_lower_limit_tips1"), lower));
            return false;
        }
        return true;
    }

    /**
     * Copies the label of the selected panel option into the input field, but only when the field
     * already holds text.
     */
    private void buildContent() {
        if (!TextUtils.isEmpty(amountInput.getText().toString())) {
            amountInput.setText("" + amountOptions [ amountPanel.getSelectIndex() ]);
        }
    }

    @Override
    protected void onContentInflated(ViewGroup root) {
        amountInput = (EditText) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_et_othermoney"));
        amountPanel = (AmountPanel) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_line_feed_panel"));

        confirmButton = (Button) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_pay"));
        TextView tipSelectContext = (TextView) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_select_content"));
        tipSelectContext.setText(amountPage.getExchangeRatioText());

        amountInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input highlights the first option again.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    amountPanel.setViewClickBg(0);
                } else {
                    // Strips one leading zero; setText re-enters this watcher, so "007" loses one
                    // zero per pass until it no longer starts with "0". A lone "0" becomes empty
                    // and selects the first option.
                    if (s.toString().startsWith("0")) {
                        amountInput.setText(s.toString().subSequence(1, s.toString().length()));
                    } else {
                        try {
                            // indexOfAmount gives -1 when no preset equals this value in cents,
                            // for example typing 7 when the options are 6 and 30; that index is
                            // passed to setViewClickBg unchanged.
                            float amount = Float.parseFloat(s.toString());
                            amountPanel.setViewClickBg(amountPage.indexOfAmount(amount));
                        } catch (Exception e) {
                            // Text that is not a number is cleared, which re-enters the watcher
                            // with empty text and highlights the first option.
                            amountInput.setText("");
                            PayTips.showOnlyNumberTip(activity);
                        }
                    }
                }
            }
        });
        if(amountOptions.length > 0){
            for (int i = 0; i < amountOptions.length; i++) {
                View child = inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
                TextView numberText = (TextView) child;
                // Each item shows its label inside the money-unit format string.
                numberText.setText(String.format(ResourceUtil.getString(activity, "bdp_paycenter_pay_money_unit"), this.amountOptions [ i ]));
                numberText.setTextColor(0xFF333333);
                numberText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        amountPanel.setViewClickBg(v);
                        buildContent();
                    }
                });
                amountPanel.addView(numberText);
            }
            // The first option starts selected.
            amountPanel.setViewClickBg(0);
        } else {
            amountPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindContent(ViewGroup root) {
        TextView outMoneyTip;
        // The alternate (landscape) layout keeps a separate tip view in landscapeTipView; the
        // portrait layout reuses the out-money tip view as portraitTipView.
        if (isUseAlternateLayout()) {
            landscapeTipView = (TextView) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_paymode_tv_out_money_tip"));
            outMoneyTip = (TextView) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_out_money_tip"));
        } else {
            outMoneyTip = (TextView) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_out_money_tip"));
            portraitTipView = outMoneyTip;
        }
        outMoneyTip.setVisibility(View.GONE);
    }


    /**
     * Writes into the view that bindContent chose for the current layout, so bindContent must have
     * run before this.
     */
    protected void showOutMoneyTip(String tip) {
        if (isUseAlternateLayout()) {
            landscapeTipView.setText(tip);
            landscapeTipView.setVisibility(View.GONE);
        } else {
            portraitTipView.setText(tip);
        }
    }

    @Override
    protected void prepareContent() {
        amountOptions = amountPage.getAmountOptions();
    }

    @Override
    protected void onContentReady() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableClickBriefly(view);
                String amountStr = amountInput.getText().toString().trim();
                // An empty field means a preset was chosen: its cents value from getAmountAt goes
                // straight to notifyAmount without the limit checks.
                if (TextUtils.isEmpty(amountStr)) {
                    amountPage.notifyAmount(amountPage.getAmountAt(amountPanel.getSelectIndex()));
                } else {
                    try {
                        // A typed value such as "12.5" is parsed as a float and, if checkAmount
                        // passes, is converted to cents by selectAmount.
                        float amount = Float.parseFloat(amountStr);
                        if (checkAmount(amount)) {
                            amountPage.selectAmount(amount);
                        }
                    } catch (Exception e) {
                        amountInput.setText("");
                        PayTips.showOnlyNumberTip(activity);
                    }
                }
            }
        });

        // The tip embeds the controller's upper limit text.
        showOutMoneyTip(String.format(ResourceUtil.getString(activity, "bdp_paycenter_pay_big_tips"), amountPage.getUpperLimitText()));
    }

    @Override
    protected int getAlternateLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
    }
}
