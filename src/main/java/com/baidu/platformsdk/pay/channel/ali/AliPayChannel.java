/*
 * Runs an AliPay payment. isChannelReady picks the AliKuai product, falls back to AliFast, and
 * records which one it chose in payType. doPay then either charges the order's positive price at
 * once or shows an amount page whose choice sets the price first. requestOrder asks
 * PayRequests.startPayment for the order parameters, and on code 0 payWithApp passes them to
 * PayTask on a worker thread. toPayResult turns AliPay's status string into a PayResultType, which
 * the dispatcher reports through startPayTaskWithCode together with payType. orderResult must be
 * set before payWithApp runs, because the result handler reads its serial later.
 */
package com.baidu.platformsdk.pay.channel.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.AmountPayPage;
import com.baidu.platformsdk.pay.channel.paymode.MainThreadDispatcher;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.ParameterResult;
import com.baidu.platformsdk.pay.result.PayResultType;

import java.util.Map;

/**
 * AliPay flow: pays the order's amount (or one the user picks first), asks the cash server for an
 * AliPay order string (ParameterRequest) and hands it to the AliPay app. Products "AliKuai" and
 * "AliFast" are both served; the one present is used.
 */
public class AliPayChannel extends PayFlow {

    private AmountPayPage amountPage;
    /**
     * Set from the order reply just before payWithApp is called; the dispatcher's handler reads
     * its serial when AliPay answers.
     */
    private ParameterResult orderResult;

    /**
     * 0 for AliKuai, 1 for AliFast, as PayResultPresenter tells their success events apart.
     */
    private int payType;

    @Override
    protected boolean isChannelReady() {
        ChannelProduct<?> product = findChannel("AliKuai");
        // payType is set before each lookup, so it always matches the product that is kept. If
        // neither product exists, false is returned and payChannel is left as it was.
        payType = 0;
        if (product == null) {
            product = findChannel("AliFast");
            payType = 1;
        }
        if (product == null) {
            return false;
        }
        payChannel = product;
        return true;
    }

    @Override
    protected void doPay() {
        amountPage = new AmountPayPage(payHost);
        ActionReporter.getInstance(amountPage.getAppContext()).report(new ActionData().applyEvent(
                payType == 1 ? EventTypes.payAliFastPay : EventTypes.payAliKuaiPay));
        // With a positive configured price, the amount page only supplies the loading tip and the
        // context. Otherwise the user's pick sets both the total and the channel amount; for
        // example, choosing 600 cents sets both to 600 before the order is requested.
        if (payConfig.isPositivePrice()) {
            applyChannelPayCent();
            requestOrder();
        } else {
            amountPage.setAmountListener(new AmountListener() {
                @Override
                public void onAmountSelected(long amount) {
                    payConfig.setTotalPriceCent(amount);
                    payConfig.setChannelPayCent(amount);
                    requestOrder();
                }
            });
            amountPage.setAmounts(payChannel.getIds(), payChannel.getPrice(), payChannel.getMaxPrice());
            amountPage.setExchangeRate(payConfig);
            amountPage.setUnitName(channelList.getCode());
            payHost.replace(amountPage, null);
        }
    }

    private void requestOrder() {
        amountPage.showLoadingTip();
        PayTips.logOrderRequest(getClass(), payConfig);
        // A false return means the request was not started, so the loading tip is cleared and a
        // request-failure tip is shown. Otherwise the callback decides: code 0 goes on to pay, any
        // other code that StatusCodes accepts ends the flow as fail with the server's text and an
        // empty serial, and anything else only shows a network-error tip.
        if (!PayRequests.startPayment(amountPage.getAppContext(), payChannel, payParam, callback, paymentInfo,
                payConfig, new ICallback<ParameterResult>() {
                    @Override
                    public void onCallback(int code, String desc, ParameterResult result) {
                        amountPage.refreshLater();
                        if (code == 0) {
                            orderResult = result;
                            payWithApp(payHost.getActivity(), result.getParameter());
                        } else if (StatusCodes.isValidCode(code)) {
                            startPayTaskWithCode(PayResultType.fail, desc, "", payType);
                        } else {
                            PayTips.showNetworkErrorTip(amountPage.getAppContext());
                        }
                    }
                })) {
            amountPage.refreshLater();
            PayTips.showRequestFailedTip(amountPage.getAppContext());
        }
    }

    /**
     * The AliPay app blocks while the user pays, so it runs off the main thread and its answer
     * comes back on it.
     */
    private void payWithApp(final Activity activity, final String orderInfo) {
        final MainThreadDispatcher<Map<String, String>> dispatcher = new MainThreadDispatcher<Map<String, String>>() {
            @Override
            protected void onResult(PayResultType type, Map<String, String> result) {
                // memo is the message text from AliPay's result map; a null map gives a null
                // message.
                startPayTaskWithCode(type, result == null ? null : result.get("memo"),
                        orderResult.getSerial(), payType);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the AliPay app returns. The resultStatus entry selects the
                // result type, and the whole map is passed along so that memo can be read on the
                // other side.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                dispatcher.dispatchResult(toPayResult(result.get("resultStatus")), result);
            }
        }).start();
    }

    /**
     * AliPay's resultStatus: 9000 paid, 6001 cancelled, 8000 and 6004 still being processed, any
     * other failed.
     */
    static PayResultType toPayResult(String resultStatus) {
        // A null or empty status counts as fail, the same as any code not listed below, such as
        // "4000".
        if (TextUtils.isEmpty(resultStatus)) {
            return PayResultType.fail;
        }
        switch (resultStatus) {
            case "9000":
                return PayResultType.success;
            case "6001":
                return PayResultType.cancel;
            case "8000":
            case "6004":
                return PayResultType.submit;
            default:
                return PayResultType.fail;
        }
    }
}
