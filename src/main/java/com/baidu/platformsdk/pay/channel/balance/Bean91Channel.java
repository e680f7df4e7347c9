/*
 * Runs a balance payment flow through a BeanPayChannel page host. doPay creates the host and
 * queries the balance. A successful query stores balanceInfo and either pushes the pay page, when
 * the balance covers the total, or shows an exchange dialog. When the page reports an amount, the
 * prices in payConfig are set and dispatchPay either prompts for a payment password or submits the
 * payment directly. A verified password also leads to submitBeanPay, whose result is handed to
 * startPayTask. Each step uses the pageHost and balanceInfo fields set by the earlier steps, so
 * the calls must follow this order.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayChannelInfo;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.PayInfoHolder;
import com.baidu.platformsdk.pay.order.PayOrderResult;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;

/**
 * 91豆渠道
 */
public class Bean91Channel extends NamedChannelFlow {

    /**
     * Set only when a payment returns code 0; the failure branch of submitBeanPay also reads it,
     * so a failed attempt reports the serial of an earlier success, or an empty string if there
     * was none.
     */
    private PayOrderResult payResult;//支付结果
    /**
     * Assigned only after a successful balance query; handleBalance, hasEnoughBalance, goRecharge
     * and dispatchPay dereference it, so they may only run after that point.
     */
    private PayInfoHolder balanceInfo;//余额信息
    /**
     * Filled by fetchFindPwdUrl; it stays empty until a lookup returns code 0, and promptPassword
     * retries the lookup while it is empty.
     */
    private String findPwdUrl;//找回密码网址

    /**
     * Replaced on every doPay; all later dialogs, tips and the pushed page go through this
     * instance.
     */
    private BeanPayChannel pageHost;

    public Bean91Channel() {
        super("Bean91");
    }

    @Override
    public void doPay() {
        // The assignment inside the argument must happen before queryBalance, because that method
        // and its callback use pageHost right away.
        TagManager.reportNow((pageHost = new BeanPayChannel(payHost)).getContext(), Tag.obtain(38));
        queryBalance();
    }

    /**
     * 验证支付密码
     */
    private void verifyPassword(String pwdText) {
        // The password dialog is closed and the loading tip shown before the request; every
        // failure path below shows the dialog again, so the user can retry.
        pageHost.dismissPwdDialog();
        pageHost.showLoadingTip();
        boolean invoked = PayRequests.submitCode(
                payHost.getActivity(), pwdText, new ICallback<Void>() {
                    @Override
                    public void onCallback(final int resultCode,
                                           final String desc,
                                           final Void e) {
                        handleResult(resultCode, desc, e);
                    }

                    public void handleResult(final int resultCode,
                                             final String desc,
                                             final Void e) {
                        // Called on every outcome, before the branch, so the page is refreshed
                        // whether the check passes or fails.
                        pageHost.refreshLater();
                        if (resultCode == 0) {//校验pin成功，则发起支付
                            submitBeanPay();
                        } else {
                            pageHost.showPwdDialog();
                            // A recognised status code means the server rejected the password, so
                            // only an error tip is shown. Any other code is treated as a network
                            // failure, and the typed password is restored first.
                            if (StatusCodes.isValidCode(resultCode)) {
                                PayTips.showTip(pageHost.getContext(),
                                        "bdp_paycenter_tips_pwd_error");
                            } else {
                                pageHost.restorePwd();
                                PayTips.showNetworkErrorTip(pageHost.getContext());
                            }
                        }
                    }
                });
        // When submitCode reports that it did not issue the request, the failure handling is done
        // here: refresh, show the password dialog again and show a request-failed tip.
        if (!invoked) {
            pageHost.refreshLater();
            pageHost.showPwdDialog();
            PayTips.showRequestFailedTip(pageHost.getContext());
        }
    }

    /**
     * 查询余额
     */
    private void queryBalance() {
        ICallback<PayInfoHolder> callback = new ICallback<PayInfoHolder>() {
            @Override
            public void onCallback(final int resultCode,
                                   final String desc,
                                   final PayInfoHolder info) {
                handleResult(resultCode, desc, info);
            }

            public void handleResult(final int resultCode,
                                     final String desc,
                                     final PayInfoHolder info) {
                pageHost.refreshLater();
                // Both conditions are required; a zero code with a null info falls through to the
                // status-code check instead of reaching handleBalance.
                if (resultCode == 0 && info != null) {
                    balanceInfo = info;
                    handleBalance();//查询余额成功，则处理余额
                } else if (StatusCodes.isValidCode(resultCode)) {//查询余额失败
                    PayTips.showToast(pageHost.getContext(), desc);
                } else {
                    PayTips.showNetworkErrorTip(pageHost.getContext());
                }
            }
        };
        // The query message is shown before the request is issued, and each outcome then calls
        // refreshLater.
        pageHost.showMessage(ResourceUtil.getString(pageHost.getContext(),
                "bdp_paycenter_tips_query_balance"));
        // The total price in cents goes with the query.
        boolean invoked = PayRequests.queryOrderStatus(
                pageHost.getContext(), payConfig.getTotalPriceCent(), callback);
        if (!invoked) {
            pageHost.refreshLater();
            PayTips.showRequestFailedTip(pageHost.getContext());
        }
    }

    /**
     * 处理余额
     */
    private void handleBalance() {
        // A covering balance leads to the pay page; otherwise the user is offered the exchange
        // dialog.
        if (hasEnoughBalance()) {// 余额足够则进入支付页面
            goRecharge();
        } else {
            String productName = ResourceUtil.getString(
                    pageHost.getContext(), "bdp_paycenter_91_bean");
            PayFlowCenter flowCenter = null;
            if (flowManager != null) {
                flowCenter = flowManager.getChannelList();
            }
            // Without a manager or a channel list the method returns, and no dialog is shown.
            if (flowCenter == null) return;
            // The page's dismiss callback is added as a listener on the flow center before the
            // dialog opens.
            flowCenter.addListener(pageHost.getDismissCallback());
            String titleText = String.format(ResourceUtil.getString(pageHost.getContext(),
                    "bdp_paycenter_tip_bean_pay_title"), productName);
            // The message is built from the product name and the current balance, formatted with
            // formatPriceCents.
            String messageText = String.format(ResourceUtil.getString(pageHost.getContext(),
                    "bdp_paycenter_tip_balance_can_not_pay"), productName,
                    MoneyUtils.formatPriceCents(balanceInfo.getPayInfo()));
            pageHost.showExchangeDialog(titleText, messageText);
        }
    }

    /**
     * 判断余额足够支付当前产品
     */
    private boolean hasEnoughBalance() {
        // The balance must cover the total and also be above zero cents, so a zero balance still
        // goes to the exchange dialog even when isCovered accepts it, for example against a total
        // of zero.
        return MoneyUtils.isCovered(balanceInfo.getPayInfo(), payConfig.getTotalPriceCent())
                && MoneyUtils.priceToCents(balanceInfo.getPayInfo()) > 0;
    }

    /**
     * 使用91豆购买游戏币
     */
    private void goRecharge() {
        // The listener is installed before the page is pushed, so it is in place by the time the
        // page reports an amount.
        pageHost.setPayMoneyListener(new PayMoneyListener() {
            @Override
            public void onPayMoney(final long amount) {
                Logger.debug(getClass(), "money cent :" + amount);
                TagManager.reportNow(pageHost.getContext(), Tag.obtain(39));
                // With a positive fixed price the channel pays the configured total, and the
                // reported amount is only logged. Otherwise the amount picked on the page becomes
                // both the total and the channel amount; for example, 1000 sets both to 1000.
                if (payConfig.isPositivePrice()) {
                    payConfig.setChannelPayCent(payConfig.getTotalPriceCent());
                } else {
                    payConfig.setTotalPriceCent(amount);
                    payConfig.setChannelPayCent(amount);
                }
                dispatchPay();
            }
        });
        PayChannelInfo payChannelInfo = PayRequests.getPayInfo(pageHost.getContext());
        // A null pay info is handled as not logged in. A toast is shown and the page is not
        // pushed, although the money listener set above stays installed.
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
        pageHost.setBalance(balanceInfo.getPayInfo());
        // Type 1 is passed here, while the Kubi flow passes 2 to the same page class.
        pageHost.setChannelType(1);
        payHost.push(pageHost, null);
    }

    /**
     * 支付分发
     */
    private void dispatchPay() {
        // Only the product id Bean91 leads to payment; any other id makes this a no-op.
        if ("Bean91".equals(payChannel.getProductId())) {//91豆支付
            // When the balance info's success flag is set, the password must be verified first,
            // and submitBeanPay runs from verifyPassword's callback. When the flag is not set,
            // payment is submitted at once.
            if (balanceInfo.getSuccess()) {//需要输入支付密码
                promptPassword();
            } else {
                submitBeanPay();
            }
        }
    }

    /**
     * 执行91豆支付
     */
    private void submitBeanPay() {
        pageHost.showLoadingTip();
        PayTips.logOrderRequest(getClass(), payConfig);
        boolean invoked = PayRequests.startBean91Payment(payHost.getActivity(),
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
                        if (resultCode == 0) {
                            payResult = e;
                            // The order number defaults to an empty string when the result object
                            // is null.
                            String orderNo = "";
                            if(payResult != null){
                                orderNo = payResult.getOrderSerial();
                            }
                            startPayTask(PayResultType.success,
                                    desc, orderNo);
                        } else {
                            // A recognised failure code is reported to startPayTask as a failure
                            // with the server's description. Any other code only shows a network
                            // tip, and no pay task is started.
                            if (StatusCodes.isValidCode(resultCode)) {
                                String orderNo = "";
                                if(payResult != null){
                                    orderNo = payResult.getOrderSerial();
                                }
                                startPayTask(PayResultType.fail, desc,
                                        orderNo);
                            } else {
                                PayTips.showNetworkErrorTip(
                                        pageHost.getContext());
                            }
                        }
                    }
                });
        // If the request was not issued, no result handling follows, so the page is refreshed and
        // a request-failed tip is shown here.
        if (!invoked) {
            pageHost.refreshLater();
            PayTips.showRequestFailedTip(pageHost.getContext());
        }
    }

    /**
     * 提示用户输入支付密码
     */
    private void promptPassword() {
        // Opening the find-password page uses whatever findPwdUrl holds at click time, which can
        // still be empty if the lookup has not returned yet.
        pageHost.setPayCallback(new PayCallback() {
            @Override
            public void onFindPassword() {
                WebActivity.show(pageHost.getActivity(),
                        ResourceUtil.getString(pageHost.getContext(),
                                "bdp_account_login_find_pass"),
                        findPwdUrl);// 点击[找回密码]
            }

            @Override
            public void onPasswordConfirmed(final String value) {
                verifyPassword(value);
            }
        });
        pageHost.showPwdDialog();
        // The URL is fetched at most once per successful lookup; a failed lookup leaves it empty,
        // so the next prompt tries again.
        if (TextUtils.isEmpty(findPwdUrl)) {
            fetchFindPwdUrl();
        }
    }

    /**
     * 获取忘记支付密码的跳转地址
     */
    private void fetchFindPwdUrl() {
        PayRequests.queryFindPwdUrl(
                pageHost.getContext(), 0, new ICallback<String>() {
                    @Override
                    public void onCallback(final int resultCode,
                                           final String desc,
                                           final String url) {
                        handleResult(resultCode, desc, url);
                    }

                    public void handleResult(final int resultCode,
                                             final String desc,
                                             final String url) {
                        Logger.debug(getClass(),
                                "getFindPwdUrl 91bean resultCode:" +
                                        resultCode + ", url :" + url);
                        // Non-zero results are only logged, and the find-password link is shown
                        // only after a URL has arrived.
                        if (resultCode == 0) {
                            findPwdUrl = url;
                            pageHost.showFindPwdLink();
                        }
                    }
                });
    }

}
