/*
 * Drives a pay-center page that pays from an account balance in one of two coin channels, picked
 * by channelType. Callers pass in the order, channel type, balance, banner text, amount listener
 * and pay callback through setters. Page creation then picks portrait or landscape layouts by
 * whether the order has a positive price. onEnter runs a channel check that either shows an error
 * and goes back or goes on into the pay flow. PayContentView reads its amounts and labels through
 * the getters here and reports the entered amount back through setAmount. The controller owns a
 * password dialog and an exchange-tips dialog, each built on first use and then reused.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.ui.PayCenterBaseView;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PriceDetail;
import com.baidu.platformsdk.pay.ui.PayCenterController;
import com.baidu.platform.resource.ResourceUtil;

public class BeanPayChannel extends PayCenterController {

    /**
     * Handed out by getDismissCallback; when the pay flow reports a dismiss, it resizes the
     * exchange dialog, but only while that dialog is on screen.
     */
    private class DismissListener implements PayFlowCenter.PayFlowListener {

        @Override
        public void onDismiss() {
            if (exchangeDialog != null && exchangeDialog.isShowing()) {
                exchangeDialog.adjustSize();
            }
        }

    }

    private PayOrder payParams;
    private int channelType = 0; // 0 - invalid, 1 - 91 bean, 2 - ku coin

    /**
     * Receives the amount in cents from setAmount; while it is unset, entered amounts go nowhere.
     */
    private PayMoneyListener amountListener;

    /**
     * Read by exceedsBalance, isPayAfterBalance and the balance texts, so setBalance must be
     * called before the page shows them.
     */
    private PriceDetail balance;
    private String bannerText;

    private PayCallback payCallback;

    // dialog
    private BalanceTipsDialog exchangeDialog;
    private PayPasswordDialog pwdDialog;

    /**
     * One instance per controller, so every caller of getDismissCallback gets the same listener.
     */
    private PayFlowCenter.PayFlowListener dismissCallback = new DismissListener();

    public BeanPayChannel(ControllerStack manager) {
        super(manager);
    }

    @Override
    protected void onEnter(boolean success, Bundle data) {
        super.onEnter(success, data);

        // The channel check runs only when the enter succeeded.
        if (success) {
            continueAfterCheck();
        }
    }

    @Override
    protected PayCenterBaseView createPortraitPage(ControllerStack controllerStack) {
        PayContentView page = new PayContentView(controllerStack, this);

        page.setUseAlternateLayout(false);

        // isPositivePrice reads payParams, so setPayParams must be called before a page is created.
        page.setFooterLayout(ResourceUtil.getLayoutId(context,
                isPositivePrice() ? "bdp_paycenter_layout_accountinfo_fix"
                : "bdp_paycenter_layout_accountinfo_nofix"));
        page.setContentLayout(ResourceUtil.getLayoutId(context,
                isPositivePrice() ? "bdp_paycenter_paycontent_kucoin_fix"
                : "bdp_paycenter_paycontent_kucoin_nofix"));
        return page;
    }

    @Override
    protected PayCenterBaseView createLandscapePage(ControllerStack controllerStack) {
        PayContentView page = new PayContentView(controllerStack, this);
        page.setUseAlternateLayout(true);
        page.setFooterLayout(ResourceUtil.getLayoutId(context,
                isPositivePrice() ? "bdp_paycenter_layout_accountinfo_kucoin_fix_landscape"
                : "bdp_paycenter_layout_accountinfo_nofix_landscape"));

        page.setContentLayout(ResourceUtil.getLayoutId(context,
                isPositivePrice() ? "bdp_paycenter_paycontent_kucoin_fix_lands"
                : "bdp_paycenter_paycontent_kucoin_nofix"));

        return page;
    }

    @Override
    protected void onConfigurationChanged() {
        super.onConfigurationChanged();

        // Only a dialog that is showing is resized on rotation.
        if (pwdDialog != null && pwdDialog.isShowing()) {
            pwdDialog.adjustSize();
        }
    }

    public void setChannelType(int type) {
        channelType = type;
    }

    public void setAmount(float amountY) {
        // With no listener the call has no effect; otherwise, for example, 2.5 is sent as 250.
        if (amountListener != null) {
            // Converts whole units to cents, rounded to the nearest cent.
            amountListener.onPayMoney(Math.round(amountY * 100));
        }
    }

    public void setBannerText(String text) {
        bannerText = text;
    }

    public void fillCoinUnit(TextView unit) {
        // The balance text and the unit string are joined directly, with nothing between them.
        String ku = this.getBalanceText()
                + ResourceUtil.getString(getAppContext(),
                        "bdp_paycenter_coin_unit");

        if (ku != null) {
            unit.setText(ku);
        }
    }

    public void setPayMoneyListener(PayMoneyListener listener) {
        this.amountListener = listener;
    }

    public void setPayCallback(PayCallback callback) {
        this.payCallback = callback;
    }

    public void setBalance(PriceDetail balance) {
        this.balance = balance;
    }

    /**
     * The comparison is strict, so an amount whose cent value equals the balance's cent value is
     * allowed.
     */
    public boolean exceedsBalance(float amount) {
        // True when the requested amount is more than the balance.
        return MoneyUtils.floatToCents(amount) > MoneyUtils.priceToCents(balance);
    }

    public boolean isPositivePrice() {
        // payParams is read without a null check, so setPayParams must have been called first or
        // this throws a NullPointerException.
        return payParams.isPositivePrice();
    }

    @Override
    protected void onPayCancelled() {
        onPayFinished((Object) null);
    }

    private void continueAfterCheck() {
        // On failure the page goes back before any pay content is built.
        if (!hasValidChannel()) {
            PayTips.showChannelErrorTip(getActivity());
            getManager().onBackPressed();
            return;
        }

        // Once the channel check passes, onPayCancelled's page event (onPayFinished(null)) builds
        // the page's content.
        onPayCancelled();
    }

    private boolean hasValidChannel() {
        // Only types 1 and 2 pass; the default 0 and any other value fail even when pay params are
        // set.
        if (channelType == 1 || channelType == 2) {
            // must have pay params
            return payParams != null;
        }
        return false;
    }

    // pay options

    public void setPayParams(PayOrder payParams) {
        this.payParams = payParams;
    }

    public String getPayAmountText() {
        // Like the other order getters below, this needs payParams set.
        return MoneyUtils.formatAmount(payParams.getTotalPriceCent());
    }

    public boolean isPayAfterBalance() {
        // Chooses which branch PayContentView takes in its fixed-price form: show the balance
        // after paying, or disable the pay button.
        return MoneyUtils.isCovered(balance, payParams.getTotalPriceCent());
    }

    public String getBalanceAfterPay() {
        // PayContentView asks for this only after isPayAfterBalance returns true, so no remainder
        // is shown for a balance that falls short.
        return MoneyUtils.formatCents(
                MoneyUtils.remainingCents(balance, payParams.getTotalPriceCent()));
    }

    public String getBalanceText() {
        return MoneyUtils.formatAmount(
                MoneyUtils.priceToCents(balance));
    }

    public String getCoinName() {
        // Any channel type other than 1 or 2 yields an empty name, which then appears blank in the
        // ratio and amount texts.
        String text = "";
        switch (channelType) {
        case 1:
            text = ResourceUtil.getString(getAppContext(),
                    "bdp_paycenter_91_bean");
            break;
        case 2:
            text = ResourceUtil.getString(getAppContext(),
                    "bdp_paycenter_ku_coin");
            break;
        default:
            break;
        }
        return text;
    }

    public String getExchangeRatioText() {
        // The format arguments go in the order coin name, ratio, product name, so the resource
        // string's placeholders must take them in that order.
        return String.format(
                ResourceUtil.getString(getAppContext(), "bdp_paycenter_exchange_ratio_unit"),
                getCoinName(),
                payParams.getRatio(),
                payParams.getProductName());
    }

    public String getBannerText() {
        return bannerText;
    }

    public void showPwdDialog() {
        // The pay listener and hint are set only when the dialog is first built, so a later
        // setPayCallback does not reach a dialog that already exists.
        if (pwdDialog == null) {
            pwdDialog = new PayPasswordDialog(getActivity());
            pwdDialog.setPayListener(payCallback);
            pwdDialog
                    .setHintAmount(ResourceUtil.getString(getAppContext(),
                            "bdp_paycenter_91_bean"));
        }

        pwdDialog.show();
    }

    public void restorePwd() {
        if(pwdDialog != null) {
            // Puts back the text the dialog saved on its last dismiss.
            pwdDialog.setupWindow();
        }
    }

    public void showFindPwdLink() {
        if(pwdDialog != null) {
            pwdDialog.showFindPwdLink();
        }
    }

    public void dismissPwdDialog() {
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
    }

    public void showExchangeDialog(String wholeAmount, String exchange) {
        // Built once and reused; the tips are replaced on every call, so each showing reflects the
        // latest amounts.
        if (exchangeDialog == null) {
            exchangeDialog = new BalanceTipsDialog(getActivity());
        }

        exchangeDialog.setTips(wholeAmount, exchange);
        exchangeDialog.show();
    }

    public PayFlowCenter.PayFlowListener getDismissCallback() {
        return dismissCallback;
    }

}
