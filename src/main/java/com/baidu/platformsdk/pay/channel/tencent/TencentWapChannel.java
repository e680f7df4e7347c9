/*
 * Runs the TencentWap pay flow. doPay builds an AmountPayPage; when the configured price is
 * positive it requests an order straight away, otherwise it shows the amount page and requests the
 * order once the user confirms an amount. A successful response for product TencentWap opens the
 * order URL in a WebPayPage. The web page's result, like an order error, goes through onPayResult
 * and mapResult into either a submit dialog or the parent's pay task. amountPage must exist before
 * requestOrder runs, since that method uses it for the loading tip and the application context.
 */
package com.baidu.platformsdk.pay.channel.tencent;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.AmountPayPage;
import com.baidu.platformsdk.pay.channel.paymode.WebPayPage;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.CashOrderUrlResult;
import com.baidu.platformsdk.pay.result.PayCallback;
import com.baidu.platformsdk.pay.result.PayResultPresenter;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.Logger;

public class TencentWapChannel extends NamedChannelFlow {
    private AmountPayPage amountPage;
    /**
     * Set from each successful order response and read for the web page URL and for serials in
     * later result handling.
     */
    private CashOrderUrlResult orderResult;

    public TencentWapChannel() {
        super("TencentWap");
    }

    private void startPayFlow() {
        // The channel pay amount is applied first so payConfig already holds it when the order is
        // sent.
        applyChannelPayCent();
        requestOrder();
    }

    private void startSdkPay() {
        setupPayCallbacks();
    }

    private void setupPayCallbacks() {
        // 设置金额选择回调
        amountPage.setAmountListener(new AmountListener() {
            // 确认金额事件触发时，发起支付
            @Override
            public void onAmountSelected(long amount) {
                Logger.debug(getClass(), "onPayMoney ." + amount);
                TagManager.reportNow(amountPage.getAppContext(), Tag.obtain(33));
                // The chosen amount overwrites both the total and the channel amount in payConfig
                // before the order is requested.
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

    private void requestOrder() {
        amountPage.showLoadingTip();
        PayTips.logOrderRequest(getClass(), payConfig);

        //通过订单号流程发起请求
        if (!PayRequests.startTencentWapPayment(amountPage.getAppContext(), payChannel, payParam, callback, paymentInfo, payConfig, new ICallback<CashOrderUrlResult>() {
            @Override
            public void onCallback(int statusCode, String desc, CashOrderUrlResult result) {
                handleResult(statusCode, desc, result);
            }

            public void handleResult(int statusCode, String desc, CashOrderUrlResult result) {
                amountPage.refreshLater();

                if (statusCode == 0) {
                    orderResult = result;
                    // Products other than TencentWap stop here with orderResult stored but no page
                    // opened.
                    payIfWap();
                } else if (StatusCodes.isValidCode(statusCode)) {
                    // Code 0 maps to a fail result; the serial comes from the last stored order,
                    // if any.
                    onPayResult(0, desc, orderResult == null ? "" : orderResult.getSerial());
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
     * 渠道为 TencentWap 时跳转 wap 支付页面
     */
    private void payIfWap() {
        if ("TencentWap".equals(payChannel.getProductId())) {
            openWapPage();
        }
    }

    /**
     * wap方式跳转支付页面
     */
    private void openWapPage() {
        WebPayPage webPage = new WebPayPage(payHost);
        webPage.setStartUrl(orderResult.getUrl());

        PayCallback callback = new PayCallback() {
            @Override
            public void onResult(int status, String desc) {
                onPayResult(status, desc, orderResult == null ? "" : orderResult.getSerial());
            }
        };

        webPage.setResultCallback(callback);
        payHost.replace(webPage, null);
    }

    /**
     * 处理支付结果；结果码为 1000 时显示提交结果对话框，其他结果交给父类处理
     */
    protected void onPayResult(int code, String message, String serial) {
        PayResultType result = mapResult(code);

        // Only 1000 shows the submit dialog and sends the result with the channel icon; 0 and 1
        // become fail and success pay tasks, and any other code becomes a submit pay task through
        // the parent.
        if (code == 1000) {
            payTask = new PayResultPresenter(this, payHost, result, payConfig, channelList, payChannel.getCount(), message, serial);
            payTask.showSubmitDialog();
            sendPayResult(result, message, payChannel.getIcon());
        } else {
            super.startPayTask(result, message, serial);
        }
    }

    protected PayResultType mapResult(int code) {
        // Any code other than 0 or 1 maps to submit, so unknown statuses are shown as submitted
        // rather than failed.
        switch (code) {
            case 0:
                return PayResultType.fail;
            case 1:
                return PayResultType.success;
            case 1000:
            default:
                return PayResultType.submit;
        }
    }

    @Override
    public void doPay() {
        amountPage = new AmountPayPage(payHost);
        TagManager.reportNow(amountPage.getAppContext(), Tag.obtain(32));

        // A positive configured price skips amount selection; otherwise the user must choose an
        // amount first.
        if (payConfig.isPositivePrice()) {
            startPayFlow();
        } else {
            startSdkPay();
        }
    }
}
