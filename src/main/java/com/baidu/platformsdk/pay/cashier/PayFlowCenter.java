/*
 * Runs the cashier pay flow for one order. On first entry it reports a cashier event, builds a
 * VoucherPayHelper, and starts channel and notice loading; on later entries it clears the
 * dispatcher's channels and signals page index 9998. Other code fills in the order, order info,
 * pay info and balance through setters, and the helper reads them back when it starts a flow on
 * the PayFlowDispatcher. The dispatcher is created only in onPayCancelled and is cleared and
 * dropped in onDestroy.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.Context;
import android.os.Bundle;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.PageController;
import com.baidu.platformsdk.pay.flow.balance.VoucherPayHelper;
import com.baidu.platformsdk.pay.channellist.ChannelSelector;
import com.baidu.platformsdk.pay.notice.NoticeLoader;
import com.baidu.platformsdk.pay.channel.balance.PayPasswordDialog;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.ChannelManager;
import com.baidu.platformsdk.pay.channel.flow.PayFlowDispatcher;
import com.baidu.platformsdk.pay.ui.PayCenterController;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.KeyValuePair;
import com.baidu.platformsdk.pay.model.PayChannelInfo;
import com.baidu.platformsdk.pay.model.PriceDetail;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platform.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付流程中心
 */
public class PayFlowCenter extends PayCenterController {

    /**
     * Every registered listener is told onDismiss when the configuration changes.
     */
    public interface PayFlowListener {
        void onDismiss();
    }

    /**
     * Stays null until onPayCancelled runs, so getPayChannel can return null before then.
     */
    private PayFlowDispatcher payChannel;

    private PriceDetail balanceInfo;

    /**
     * The order being paid. checkGuard treats null as false, but getOrderNo, getFormattedTime and
     * the helper dereference it directly.
     */
    private PayOrder guard;

    private PayActionList payInfo;

    private ControllerStack request;

    private KeyValuePair orderInfo;

    /**
     * Starts at 1. isInProgress reports false for states 1, 3 and 4.
     */
    private int state = 1;

    private PayPasswordDialog dialog;

    private List<PayFlowListener> listeners;

    private PayChannelInfo productInfo;

    private ChannelSelector presenter;

    private NoticeLoader tracker;

    private VoucherPayHelper voucherHelper;

    private boolean loading = false;

    private boolean pending = false;

    public PayFlowCenter(ControllerStack caller) {
        super(caller);
        this.request = caller;
    }

    @Override
    protected PageController createLandscapePage(ControllerStack stack) {
        // Landscape and portrait both build the same cashier page.
        return createPayFlowPage(stack);
    }

    @Override
    protected PageController createPortraitPage(ControllerStack stack) {
        return createPayFlowPage(stack);
    }

    @Override
    protected void onEnter(boolean isFirst, Bundle extras) {
        super.onEnter(isFirst, extras);
        if (isFirst) {
            ActionReporter.getInstance(getAppContext()).report(
                    new ActionData().applyEvent(EventTypes.payCashier));

            // The helper's constructor reads the account info and the order at once, so
            // setBalanceInfo and setGuard must be called before the first entry.
            voucherHelper = new VoucherPayHelper(this, request);
            presenter = (new ChannelSelector(this));
            presenter.loadChannels();

            tracker = new NoticeLoader(this);
            tracker.loadNotices();
        } else {
            // Re-entry path. Any existing dispatcher drops its channels before the pages are told
            // to refresh.
            if (payChannel != null) {
                payChannel.clearChannels();
            }
            finishWithCode(9998);
        }
    }

    @Override
    protected void onConfigurationChanged() {
        super.onConfigurationChanged();
        // The list is null until addListener is first called.
        if (listeners != null) {
            for (PayFlowListener listener : listeners) {
                listener.onDismiss();
            }
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void finishWithCode(int code) {
        // The code selects a page index (9998 re-entered, 9999 notices arrived) that the pages
        // use to refresh their notices.
        notifyPageSelected(code);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void addListener(PayFlowListener listener) {
        // The list is created even for a null listener. Nulls are ignored, but duplicates are kept
        // and are each notified.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void selectChannel(ChannelInfo channel) {
        // The helper pays only when interceptChannel returns false. A true result ends the call
        // here.
        if (!ChannelManager.interceptChannel(getAppContext(), channel)) {
            voucherHelper.payWithChannel(channel);
        }
    }

    /**
     * A fixed-price order may be paid through every channel, game cards included.
     */
    public boolean allowsAllChannels() {
        // True only when an order is set and its price is positive.
        return checkGuard();
    }

    public void cancelPay() {
        onPayCancelled();
    }

    @Override
    protected void onDestroy() {
        // presenter and tracker are created only on first entry, so that entry must have happened
        // before destruction.
        super.onDestroy();
        if (payChannel != null) {
            Logger.debug(getClass(), "onDestory mPayFlowCenter " + payChannel);
            payChannel.clearChannels();
            payChannel = null;
        }
        guard = null;
        orderInfo = null;
        payInfo = null;
        productInfo = null;
        balanceInfo = null;
        presenter.reset();
        tracker.clearNotices();
    }

    @Override
    protected void onPayCancelled() {
        // Finishes with a null result, then creates a dispatcher if there is none and hands it
        // this controller through setChannelList.
        onPayFinished(null);

        if (payChannel == null) {
            payChannel = new PayFlowDispatcher();
            payChannel.setChannelList(this);
        }
    }


    @Override
    public void onRetry() {
        // A retry reloads both channels and notices, the same way first entry does.
        presenter.loadChannels();
        tracker.loadNotices();
    }

    public boolean checkGuard() {
        return guard == null ? false : guard.isPositivePrice();
    }

    /**
     * Returns the order's total price in cents, so the order must be set.
     */
    private long currentTime() {
        return guard.getTotalPriceCent();
    }

    private PageController createPayFlowPage(ControllerStack stack) {
        CashierPage cashierPage = new CashierPage(stack, this);
        cashierPage.setUseAlternateLayout(true);
        Context context = getAppContext();
        checkGuard();
        // The footer and the content use the same layout, found by name at runtime.
        cashierPage.setFooterLayout(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_view_fix_account_new"));
        cashierPage.setContentLayout(ResourceUtil.getLayoutId(getAppContext(),
                "bdp_paycenter_view_fix_account_new"));

        cashierPage.setPayMode(1);
        return cashierPage;
    }

    public ChannelSelector getPresenter() {
        return presenter;
    }

    public VoucherPayHelper getVoucherHelper() {
        return voucherHelper;
    }

    public NoticeLoader getTracker() {
        return tracker;
    }

    public PayFlowDispatcher getPayChannel() {
        return payChannel;
    }

    public String getOrderNo() {
        // Returns the order's product name.
        return guard.getProductName();
    }

    public String getFormattedTime() {
        // Formats the order total, which is held in cents, with MoneyUtils.
        return MoneyUtils.formatAmount(currentTime());
    }

    public PayOrder getGuard() {
        return guard;
    }

    public void setProductInfo(PayChannelInfo productInfo) {
        this.productInfo = productInfo;
    }

    public PriceDetail getAccountInfo() {
        return balanceInfo;
    }

    public boolean isInProgress() {
        // This value is passed as the locked flag when the helper builds its VoucherBalance.
        return state != 1
                && state != 3
                && state != 4;
    }

    public void setBalanceInfo(PriceDetail bInfo) {
        balanceInfo = bInfo;
    }

    public KeyValuePair getOrderInfo() {
        return orderInfo;
    }

    public PayActionList getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayActionList payInfo) {
        this.payInfo = payInfo;
    }

    public void setGuard(PayOrder guard) {
        this.guard = guard;
    }

    public void setOrderInfo(KeyValuePair orderInfo) {
        this.orderInfo = orderInfo;
    }
}
