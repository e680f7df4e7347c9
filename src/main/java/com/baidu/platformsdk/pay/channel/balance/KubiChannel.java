/*
 * Runs a coin balance payment through a BeanPayChannel page host. It follows the same query,
 * check, page and submit sequence as the Bean91 flow, but without a password step. doPay creates
 * the host and queries the balance into coinInfo. A sufficient balance pushes the pay page with
 * channel type 2; otherwise an exchange dialog is shown. When the page reports an amount,
 * payConfig is updated and submitKubiPay sends the order, reporting performance tags for a sent
 * request and for a network failure, and passing any server verdict to startPayTask.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.PerformanceTag;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayChannelInfo;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PriceDetail;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.PayOrderResult;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;

/**
 * 酷币支付
 */
public class KubiChannel extends NamedChannelFlow {

    /**
     * Set only on a zero result code and read again when a later attempt fails, so a failed
     * attempt can report an earlier order serial or an empty string.
     */
    private PayOrderResult payResult;
    /**
     * The balance returned by the query. handleBalance, hasEnoughBalance and goRecharge read it,
     * so they run only after a successful query.
     */
    private PriceDetail coinInfo;

    /**
     * Created anew in each doPay and used for every dialog, tip and page push that follows.
     */
    private BeanPayChannel pageHost;

    public KubiChannel() {
        super("Kubi");
    }

    @Override
    public void doPay() {
        // pageHost is assigned inside the argument so it exists before queryBalance uses it.
        TagManager.reportNow((pageHost = new BeanPayChannel(payHost)).getContext(), Tag.obtain(36));
        queryBalance();
    }

    /**
     * 查询余额
     */
    private void queryBalance() {
        ICallback<PriceDetail> callback = new ICallback<PriceDetail>() {
            @Override
            public void onCallback(final int resultCode,
                                   final String desc,
                                   final PriceDetail info) {
                handleResult(resultCode, desc, info);
            }

            public void handleResult(final int resultCode,
                                     final String desc,
                                     final PriceDetail info) {
                pageHost.refreshLater();
                // A zero code with no detail is not treated as success; it falls to the
                // status-code check.
                if (resultCode == 0 && info != null) {
                    coinInfo = info;
                    handleBalance();//查询余额成功，则处理余额
                } else if (StatusCodes.isValidCode(resultCode)) {//查询余额失败
                    PayTips.showToast(pageHost.getContext(), desc);
                } else {
                    PayTips.showNetworkErrorTip(pageHost.getContext());
                }
            }
        };
        pageHost.showMessage(ResourceUtil.getString(pageHost.getContext(),
                "bdp_paycenter_tips_query_balance"));
        // This flow uses queryOrderDetail, which returns the PriceDetail directly, and passes the
        // total price in cents.
        boolean invoked = PayRequests.queryOrderDetail(
                pageHost.getContext(), payConfig.getTotalPriceCent(), callback);
        // An unissued request gets no callback handling, so the page refresh and the failure tip
        // happen here.
        if (!invoked) {
            pageHost.refreshLater();
            PayTips.showRequestFailedTip(pageHost.getContext());
        }
    }

    /**
     * 处理余额
     */
    private void handleBalance() {
        if (hasEnoughBalance()) {// 余额足够则进入支付页面
            goRecharge();
        } else {
            String productName = ResourceUtil.getString(
                    pageHost.getContext(), "bdp_paycenter_ku_coin");
            PayFlowCenter flowCenter = null;
            if (flowManager != null) {
                flowCenter = flowManager.getChannelList();
            }
            // Without a flow manager or channel list the flow stops here and nothing is shown.
            if (flowCenter == null) return;
            flowCenter.addListener(pageHost.getDismissCallback());
            String titleText = String.format(ResourceUtil.getString(pageHost.getContext(),
                    "bdp_paycenter_tip_bean_pay_title"), productName);
            String messageText = String.format(ResourceUtil.getString(pageHost.getContext(),
                    "bdp_paycenter_tip_balance_can_not_pay"), productName,
                    MoneyUtils.formatPriceCents(coinInfo));
            // The message shows the coin name and the current balance, formatted with
            // formatPriceCents.
            pageHost.showExchangeDialog(titleText, messageText);
        }
    }

    /**
     * 判断余额足够支付当前产品
     */
    private boolean hasEnoughBalance() {
        // The balance must both cover the total and be strictly positive; a zero balance always
        // falls to the exchange dialog.
        return MoneyUtils.isCovered(coinInfo, payConfig.getTotalPriceCent())
                && MoneyUtils.priceToCents(coinInfo) > 0;
    }

    /**
     * 使用酷币购买游戏币
     */
    private void goRecharge() {
        pageHost.setPayMoneyListener(new PayMoneyListener() {
            @Override
            public void onPayMoney(final long amount) {
                Logger.debug(getClass(), "onPayMoney ." + amount);
                // A positive fixed price makes the channel pay the configured total. Otherwise the
                // amount chosen on the page, say 2000, becomes both the total and the channel
                // amount, and tag 37 is reported only in this branch.
                if (payConfig.isPositivePrice()) {
                    payConfig.setChannelPayCent(payConfig.getTotalPriceCent());
                } else {
                    TagManager.reportNow(pageHost.getContext(), Tag.obtain(37));
                    payConfig.setTotalPriceCent(amount);
                    payConfig.setChannelPayCent(amount);
                }
                submitKubiPay();
            }
        });
        PayChannelInfo payChannelInfo = PayRequests.getPayInfo(pageHost.getContext());
        // A missing pay info is handled as not logged in: a toast is shown and the page is not
        // pushed.
        if (payChannelInfo == null) {//未登录
            Toast.makeText(
                    pageHost.getContext(),
                    ResourceUtil.getString(
                            pageHost.getContext(),
                            "bdp_paycenter_tips_unlogin"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        pageHost.setBannerText(payChannelInfo.getDisplayName());
        pageHost.setPayParams(payConfig);
        pageHost.setBalance(coinInfo);
        // Type 2 is passed here, where the Bean91 flow passes 1 to the same page class.
        pageHost.setChannelType(2);
        payHost.push(pageHost, null);
    }

    /**
     * 执行酷币支付
     */
    private void submitKubiPay() {
        // Only the product id Kubi submits anything; there is no password step, unlike the Bean91
        // flow.
        if ("Kubi".equals(payChannel.getProductId())) {
            pageHost.showLoadingTip();
            PayTips.logOrderRequest(getClass(), payConfig);
            boolean invoked = PayRequests.startKubiPayment(payHost.getActivity(),
                    payChannel, payConfig, callback, paymentInfo,
                    new ICallback<PayOrderResult>() {
                        @Override
                        public void onCallback(final int resultCode,
                                               final String desc,
                                               final PayOrderResult e) {
                            handleResult(resultCode, desc, e);
                        }

                        public void handleResult(final int resultCode,
                                                 final String desc,
                                                 final PayOrderResult e) {
                            pageHost.refreshLater();
                            // On success the serial of the returned result, or an empty string if
                            // the result is null, goes to startPayTask.
                            if (resultCode == 0) {
                                payResult = e;

                                String orderNo = "";
                                if(payResult != null){
                                    orderNo = payResult.getOrderSerial();
                                }
                                startPayTask(PayResultType.success, desc, orderNo);

                            } else {
                                // A recognised code is reported as a payment failure. Other codes
                                // show a network tip and report performance tag 224 with state
                                // false, without starting a pay task.
                                if (StatusCodes.isValidCode(resultCode)) {
                                    String orderNo = "";
                                    if(payResult != null){
                                        orderNo = payResult.getOrderSerial();
                                    }
                                    startPayTask(PayResultType.fail, desc,
                                             orderNo);
                                } else {
                                    PayTips.showNetworkErrorTip(pageHost.getContext());
                                    TagManager.reportNow(pageHost.getContext(),
                                            PerformanceTag.create(224)
                                                    .withState(false));
                                }
                            }
                        }
                    });
            // Tag 223 with state true is reported as soon as the request is issued, before any
            // result arrives.
            if (!invoked) {
                pageHost.refreshLater();
                PayTips.showRequestFailedTip(pageHost.getContext());
            } else {
                TagManager.reportNow(pageHost.getContext(), PerformanceTag.create(
                        223).withState(true));
            }
        }
    }

}
