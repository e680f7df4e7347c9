/*
 * Drives a prepaid-card recharge screen. setChannelData keeps only channels whose maximum price
 * reaches minAmount, and for each of them only the denominations at or above it. The public
 * getters then serve names, descriptions, amount labels and default selections by index into that
 * filtered list. When the user picks a channel and amount, select either submits straight to the
 * RechargeListener or, in single mode, first shows a confirm or shortfall dialog whose submit
 * button leads to the same listener call. setMinAmount must be called before setChannelData,
 * because the filtering reads minAmount only at that moment.
 */
package com.baidu.platformsdk.pay.channel.card;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.PageController;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterController;
import com.baidu.platformsdk.pay.ui.PayCenterExtendDialog;
import com.baidu.platform.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CardRechargeChannel extends PayCenterController {
    private List<ChannelProduct<?>> sourceChannels;        // 原始通道数据
    private List<ChannelProduct<?>> payChannels;                    // 可充值的通道
    /**
     * Parallel to payChannels: entry i holds the allowed denominations of payChannels.get(i), or
     * an empty list if loading them threw.
     */
    private List<List<Long>> amountsPerChannel;                    // 可充值金额
    /**
     * Floor used both to filter channels and amounts in loadChannels and to choose between the
     * confirm and shortfall dialogs.
     */
    private long minAmount;
    /**
     * Set by setChannelData; being non-null is half of isReady, and getExchangeHint dereferences
     * it.
     */
    private PayOrder priceInfo;
    private RechargeListener listener;
    private boolean singleMode = false;

    public CardRechargeChannel(ControllerStack stack) {
        super(stack);
    }

    /**
     * Copies the boxed list into a primitive array, giving an empty array for null so
     * getDefaultAmountIndex can loop without a null check.
     */
    private long[] toLongArray(List<Long> values) {
        if (values == null)
            return new long[0];

        long[] tmp = new long[values.size()];

        for (int i = 0; i < values.size(); i++)
            tmp[i] = values.get(i);

        return tmp;
    }

    /**
     * Returns 0 when the channel's list is null or amountId is past its end; an out-of-range
     * channelId still throws from the list lookup.
     */
    private long getAmount(int channelId, int amountId) {
        List<Long> amounts = amountsPerChannel.get(channelId);

        if (amounts != null && amountId < amounts.size())
            return amounts.get(amountId);

        return 0L;
    }

    /**
     * 展示 充值确认对话框 或 余额不足提醒对话框
     *
     * @param channelId    充值通道ID
     * @param amountId     充值面额ID
     * @param cardNumber   充值的卡号
     * @param securityCode 充值卡安全码
     */
    private void showRechargeDialog(final int channelId, final int amountId, final String cardNumber, final String securityCode) {
        // Example: rawAmount 10000 with minAmount 6000 shows the confirm dialog with 10000, 6000
        // and a remainder of 4000; rawAmount 3000, or an invalid amountId giving 0, shows the fail
        // dialog labelled with the raw amount.
        long rawAmount = getAmount(channelId, amountId);

        // Both buttons close the dialog first; only the submit button continues on to the
        // listener.
        View.OnClickListener submitTrigger = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissExtendDialog();
                submitAmount(channelId, amountId, cardNumber, securityCode);
            }
        };

        View.OnClickListener cancelTrigger = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissExtendDialog();
            }
        };

        if (rawAmount >= minAmount) {
            String rightLabel = MoneyUtils.formatAmount(rawAmount - minAmount);
            showExtendDialog(PayCenterExtendDialog.CardType.MobileCard, MoneyUtils.formatAmount(rawAmount), MoneyUtils.formatAmount(minAmount), rightLabel, null, submitTrigger, cancelTrigger);
        } else {
            String rightLabel = MoneyUtils.formatAmount(rawAmount);
            showFailDialog(PayCenterExtendDialog.CardType.MobileCard, MoneyUtils.formatAmount(rawAmount), MoneyUtils.formatAmount(minAmount), rightLabel, null, submitTrigger, cancelTrigger);
        }
    }

    /**
     * 确认充值
     *
     * @param channelId    充值通道
     * @param amountId     充值面额
     * @param cardNumber   充值卡卡号
     * @param securityCode 充值卡安全码
     */
    private void submitAmount(int channelId, int amountId, String cardNumber, String securityCode) {
        if (listener != null) {
            // With no listener set the selection is dropped silently; the amount is looked up
            // again, so an invalid amountId arrives as 0.
            listener.onAmountSubmitted(getChannel(channelId), getAmount(channelId, amountId), cardNumber, securityCode);
        }
    }

    /**
     * 根据界面上的索引值获取对应的渠道数据
     */
    private ChannelProduct<CardPayParams> getChannel(int channelId) {
        // Unchecked cast that assumes every filtered entry carries CardPayParams; the index refers
        // to payChannels, not to the unfiltered source list.
        return (ChannelProduct<CardPayParams>) payChannels.get(channelId);
    }

    /**
     * 取得某个渠道所有可用的面额
     *
     * @param channelId 界面上的渠道索引
     */
    private List<Long> loadAmounts(int channelId) {
        List<Long> amounts = new ArrayList<Long>();
        // Denominations below minAmount are dropped, e.g. [1000, 5000, 10000] with minAmount 5000
        // keeps [5000, 10000]; a null payload or amount list throws here and is caught by
        // loadChannels.
        List<Long> tmp = getChannel(channelId).getPayload().getAmounts();

        for (int i = 0; i < tmp.size(); i++) {
            if (tmp.get(i) >= minAmount)
                amounts.add(tmp.get(i));
        }

        return amounts;
    }

    /**
     * 取得所有可用渠道的列表
     */
    private void loadChannels() {
        payChannels = new ArrayList<ChannelProduct<?>>();

        // With a null product list the method stops here, leaving payChannels empty and
        // amountsPerChannel unassigned by this call.
        if (sourceChannels == null)
            return;

        for (int i = 0; i < sourceChannels.size(); i++) {
            // A channel stays only if its maximum price can cover minAmount.
            if (sourceChannels.get(i).getMaxPrice() >= minAmount)
                payChannels.add(sourceChannels.get(i));
        }

        amountsPerChannel = new ArrayList<List<Long>>();

        for (int i = 0; i < payChannels.size(); i++) {
            // Catching per channel keeps amountsPerChannel the same length as payChannels, so
            // index i still lines up when one channel's payload is malformed.
            try {
                amountsPerChannel.add(loadAmounts(i));
            } catch (Exception ex) {
                amountsPerChannel.add(new ArrayList<Long>());
                ex.printStackTrace();
            }
        }
    }

    private boolean isReady() {
        // Ready means setChannelData has run with a non-null order; onPayCancelled uses this to
        // choose between finishing and going back.
        return payChannels != null && priceInfo != null;
    }

    @Override
    protected void onEnter(boolean isReverse, Bundle param) {
        super.onEnter(isReverse, param);

        // Re-entering this page in reverse is handled as a cancellation.
        if (isReverse)
            onPayCancelled();
    }

    @Override
    protected PageController createPortraitPage(ControllerStack stack) {
        CardPayView view = new CardPayView(stack, this);
        // Portrait and landscape pages differ only in the alternate-layout flag and the footer
        // layout; both use the same content layout.
        view.setUseAlternateLayout(false);
        view.setFooterLayout(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_czcard"));
        view.setContentLayout(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_chongzhi"));
        return view;
    }

    @Override
    protected PageController createLandscapePage(ControllerStack stack) {
        CardPayView view = new CardPayView(stack, this);
        view.setUseAlternateLayout(true);
        view.setFooterLayout(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_czcard_land"));
        view.setContentLayout(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_chongzhi"));
        return view;
    }

    public void select(int channelId, int amountId, String cardNumber, String securityCode) {
        if (isSingleMode()) {
            showRechargeDialog(channelId, amountId, cardNumber, securityCode);
        } else {
            submitAmount(channelId, amountId, cardNumber, securityCode);
        }
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setChannelData(ChannelInfo channelInfo, PayOrder priceInfo) {
        this.priceInfo = priceInfo;
        sourceChannels = channelInfo.getProducts();
        loadChannels();
    }

    public void setCallback(RechargeListener listener) {
        this.listener = listener;
    }

    public boolean isAffordable(int channelId, int amountId) {
        // An unknown amountId yields 0 here, so it counts as affordable only when minAmount is
        // zero or negative.
        return getAmount(channelId, amountId) >= minAmount;
    }

    public String getConsumeTip(int position) {
        // Both strings are built regardless of mode, so position must be a valid filtered-channel
        // index even in single mode.
        String pay = ResourceUtil.getString(getAppContext(), "bdp_paycenter_current_consume_pay");
        String tip = String.format(ResourceUtil.getString(getAppContext(), "bdp_paycenter_pay_select_card_amount_tips"), getChannelName(position));
        return isSingleMode() ? pay : tip;
    }

    public String getChannelName(int channelId) {
        return getChannel(channelId).getName();
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public String getChannelDesc(int channelId) {
        return getChannel(channelId).getDescription();
    }

    public String[] getAmountStrings(int channelId) {
        return MoneyUtils.formatCentsList(amountsPerChannel.get(channelId));
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public String getExchangeHint(int position) {
        // Needs priceInfo from setChannelData, since both hint strings are built before the mode
        // is checked.
        String pay = String.format(ResourceUtil.getString(getAppContext(), "bdp_paycenter_pay_money_unit"), MoneyUtils.formatAmount(minAmount));
        String exchange = String.format(ResourceUtil.getString(getAppContext(), "bdp_paycenter_exchange_ratio"), priceInfo.getRatio(), priceInfo.getProductName());
        return isSingleMode() ? pay : exchange;
    }

    public List<Integer> getCardTypes(int position) {
        // Supplies the allowed card-number lengths from the channel's payload.
        return getChannel(position).getPayload().getCardNumberLengths();
    }

    public List<Integer> getCardIds(int position) {
        // Supplies the allowed card-password lengths from the channel's payload.
        return getChannel(position).getPayload().getCardPwdLengths();
    }

    public int getDefaultAmountIndex(int channelId) {
        // 单一模式下取第一个面额，否则取最接近 5000 的面额作为默认值
        long[] amounts = toLongArray(amountsPerChannel.get(channelId));

        // Takes the first amount at or above 5000, and if it overshoots compares it with its
        // predecessor, keeping the higher one on a tie: [3000, 6000] gives 1 (1000 above versus
        // 2000 below), [4500, 8000] gives 0 (3000 above versus 500 below). If the first amount
        // already exceeds 5000 the result is 0, if none reaches 5000 it is the last index, and an
        // empty list gives -1 in either mode.
        for (int i = 0; i < amounts.length; i++) {
            if (isSingleMode())
                return 0;
            if (amounts[i] == 5000)
                return i;
            if (amounts[i] > 5000) {
                long diff = amounts[i] - 5000;

                if (i > 0) {
                    int prev = i - 1;
                    return (diff > 5000 - amounts[prev]) ? prev : i;
                }

                return 0;
            }
        }

        return amounts.length - 1;
    }

    @Override
    protected void onPayCancelled() {
        // With data loaded the flow finishes with a null result; otherwise the user gets a channel
        // error tip and the page is popped.
        if (isReady()) {
            onPayFinished(null);
        } else {
            PayTips.showChannelErrorTip(getActivity());
            getManager().onBackPressed();
        }
    }
}
