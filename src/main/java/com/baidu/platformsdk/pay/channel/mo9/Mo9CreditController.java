/*
 * Page controller for choosing a Mo9 credit amount. It creates an AmountPayView for landscape or
 * portrait with the matching footer layout. It holds the listener, exchange PayOrder and amounts
 * set by the channel, and forwards the chosen amount to the listener. When entered in a restored
 * state, it runs the same handling as a cancel.
 */
package com.baidu.platformsdk.pay.channel.mo9;

import android.os.Bundle;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.PageController;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterController;
import com.baidu.platform.resource.ResourceUtil;

import java.util.List;

public class Mo9CreditController extends PayCenterController {

    private AmountListener listener;
    private long defaultAmount;
    /**
     * Clamped by MoneyUtils.clampAmount when set, and formatted for the page's tip text.
     */
    private long displayAmount;
    private PayOrder payOrder;
    private String[] amounts;
    /**
     * Raw amounts parallel to the formatted amounts array, indexed by the panel selection.
     */
    private List<Long> mMoneyList;

    public Mo9CreditController(ControllerStack controllerStack) {
        super(controllerStack);
    }

    @Override
    protected PageController createLandscapePage(ControllerStack controllerStack) {
        AmountPayView payView = new AmountPayView(controllerStack, this);
        payView.setUseAlternateLayout(true);
        payView.setFooterLayout(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_layout_paymode_name_other_land"));
        payView.setContentLayout(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_paycontent_card_other"));
        return payView;
    }

    @Override
    protected PageController createPortraitPage(ControllerStack controllerStack) {
        AmountPayView payView = new AmountPayView(controllerStack, this);
        payView.setUseAlternateLayout(false);
        payView.setFooterLayout(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_layout_paymode_name_other"));
        payView.setContentLayout(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_paycontent_card_other"));
        return payView;
    }

    public void notifyPayMoney(long money) {
        // With no listener set, the selected amount is dropped.
        if (listener != null) {
            listener.onAmountSelected(money);
        }
    }

    public void setPayListener(AmountListener amountListener) {
        this.listener = amountListener;
    }

    public void setExchangeRate(PayOrder payOrder) {
        this.payOrder = payOrder;
    }

    public void setAmounts(List<Long> moneyList, long defaultAmount, long displayAmount) {
        this.mMoneyList = moneyList;
        this.amounts = MoneyUtils.formatCentsList(moneyList);
        this.defaultAmount = defaultAmount;
        this.displayAmount = MoneyUtils.clampAmount(displayAmount);
    }

    public long getAmountAt(int index) {
        // Returns 0 when no list was set; an index past the end of the list throws
        // IndexOutOfBoundsException.
        return mMoneyList == null ? 0 : mMoneyList.get(index);
    }

    /**
     * 兑换公式
     */
    public String getExchangeRatioText() {
        // setExchangeRate must run first; with payOrder still null this throws
        // NullPointerException.
        return String.format(ResourceUtil.getString(getAppContext(), "bdp_paycenter_exchange_ratio"),
                Integer.valueOf(payOrder.getRatio()), payOrder.getProductName());
    }

    @Override
    protected void onPayCancelled() {
        // With amounts set, the flow finishes with a null result; with amounts null, an error tip
        // is shown and back is pressed on the manager.
        if (amounts != null) {
            onPayFinished((Object) null);
        } else {
            PayTips.showChannelErrorTip(getActivity());
            getManager().onBackPressed();
        }
    }

    @Override
    protected void onEnter(boolean restored, Bundle extras) {
        super.onEnter(restored, extras);
        // A restored entry runs the cancel handling above, after the base onEnter.
        if (restored) {
            onPayCancelled();
        }
    }

    public String[] getAmounts() {
        return amounts;
    }

    public String formatDisplayAmount() {
        return MoneyUtils.formatAmount(displayAmount);
    }

}
