/*
 * Controls the amount-entry pay mode and creates an AmountInputPage for portrait or landscape. It
 * holds the preset amounts in cents with their labels, the lower and upper limits, and the
 * exchange rate. The page reads these values and calls selectAmount or notifyAmount, which pass
 * the amount in cents to the AmountListener. setAmounts and setExchangeRate must be called before
 * the page builds its content, because it reads the options and exchange text then.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.os.Bundle;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.PageController;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterController;
import com.baidu.platform.resource.ResourceUtil;

import java.util.List;

/**
 * 输入数额的支付流程管理类
 *
 */
public class AmountPayPage extends PayCenterController {
    private AmountListener amountListener;
    private String[] amountOptions;
    /**
     * Cents values index-aligned with amountOptions, so one panel index picks both label and
     * value.
     */
    private List<Long> amountValues;
    /**
     * Both in cents; upperLimit goes through MoneyUtils.clampAmount when set.
     */
    private long upperLimit, lowerLimit;
    private String unitName;
    private PayOrder exchangeRate;

    public AmountPayPage(ControllerStack parent) {
        super(parent);
    }

    @Override
    protected PageController createLandscapePage(ControllerStack controllerStack) {
        AmountInputPage inputPage = new AmountInputPage(controllerStack, this);
        inputPage.setUseAlternateLayout(true);
        inputPage.setFooterLayout(ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_layout_paymode_name_other_land"));
        inputPage.setContentLayout(ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_paycontent_card_other"));
        return inputPage;
    }

    /**
     * Converts to cents with MoneyUtils.floatToCents, so the listener always receives cents.
     */
    public void selectAmount(float amount) {
        notifyAmount(MoneyUtils.floatToCents(amount));
    }

    public void notifyAmount(long amount) {
        // With no listener set, the amount is dropped.
        if (amountListener != null) {
            amountListener.onAmountSelected(amount);
        }
    }

    public void setAmountListener(AmountListener listener) {
        amountListener = listener;
    }

    public void setExchangeRate(PayOrder exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setAmounts(List<Long> amounts, long lowerLimit, long upperLimit) {
        amountValues = amounts;
        amountOptions = MoneyUtils.formatCentsList(amounts);
        this.lowerLimit = lowerLimit;
        this.upperLimit = MoneyUtils.clampAmount(upperLimit);
    }

    @Override
    protected void onEnter(boolean createPage, Bundle bundle) {
        super.onEnter(createPage, bundle);
        // A newly created page triggers onPayCancelled at once, which finishes with a null result
        // when amounts are loaded, or shows a channel error and goes back when they are not.
        if (createPage) {
            onPayCancelled();
        }
    }

    /**
     * Returns 0 before setAmounts is called; otherwise index must lie within the list.
     */
    public long getAmountAt(int index) {
        if (amountValues == null) {
            return 0;
        } else {
            return amountValues.get(index);
        }
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Converts to cents first so the input and the limit are compared in the same unit.
     */
    public boolean isAboveUpperLimit(float amount) {
        long intent = MoneyUtils.floatToCents(amount);
        return intent > upperLimit;
    }

    public boolean isBelowLowerLimit(float amount) {
        long intent = MoneyUtils.floatToCents(amount);
        return intent < lowerLimit;
    }

    /**
     * Scans the presets in order and returns the first index whose cents value equals the
     * converted amount, or -1 when none matches or no amounts are set.
     */
    public int indexOfAmount(float amount) {
        if (amountValues == null) {
            return -1;
        }
        for (int i = 0; i < amountValues.size(); i++) {
            if (MoneyUtils.floatToCents(amount) == amountValues.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public String getExchangeRatioText() {
        // Needs setExchangeRate to have been called, since exchangeRate is read without a null
        // check.
        return String.format(ResourceUtil.getString(getAppContext(), "bdp_paycenter_exchange_ratio"), exchangeRate.getRatio(), exchangeRate.getProductName());
    }

    @Override
    protected PageController createPortraitPage(ControllerStack controllerStack) {
        AmountInputPage inputPage = new AmountInputPage(controllerStack, this);
        inputPage.setUseAlternateLayout(false);
        inputPage.setFooterLayout(ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_layout_paymode_name_other"));
        inputPage.setContentLayout(ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_paycontent_card_other"));
        return inputPage;
    }

    @Override
    protected void onPayCancelled() {
        // Amounts loaded means the flow can close with a null result; without them the channel
        // cannot work, so the user is sent back.
        if (amountValues != null) {
            onPayFinished((Object) null);
        } else {
            PayTips.showChannelErrorTip(getActivity());
            getManager().onBackPressed();
        }
    }

    public String[] getAmountOptions() {
        return amountOptions;
    }

    public String getUpperLimitText() {
        // Formatted from cents by MoneyUtils.formatAmount; the input page uses it in the limit
        // toast and the out-of-money tip.
        return MoneyUtils.formatAmount(upperLimit);
    }


    public String getLowerLimitText() {
        return MoneyUtils.formatAmount(lowerLimit);
    }
}
