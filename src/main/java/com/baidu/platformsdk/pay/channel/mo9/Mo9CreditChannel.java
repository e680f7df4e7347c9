/*
 * Drives the Mo9 credit payment. With a positive price, doPay applies the channel amount and
 * requests an order at once. Otherwise it pushes Mo9CreditController so the user picks an amount,
 * which sets the total and channel amount and then requests the order. A successful order with
 * product id Mo9Credit opens WebPayPage at the returned jump URL. Its result code, like an order
 * failure, goes through onPayResult, which maps the code to a PayResultType and either shows a
 * submit dialog for 1000 or passes it to the base result task.
 */
package com.baidu.platformsdk.pay.channel.mo9;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.WebPayPage;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.CashJumpResult;
import com.baidu.platformsdk.pay.result.PayCallback;
import com.baidu.platformsdk.pay.result.PayResultPresenter;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.Logger;

public class Mo9CreditChannel extends NamedChannelFlow {

    private Mo9CreditController controller;
    /**
     * Last order response; its serial goes with every result, as an empty string when it is null.
     */
    private CashJumpResult response;

    public Mo9CreditChannel() {
        // onOrderCreated compares the product id with this same string.
        super("Mo9Credit");
    }

    @Override
    public void doPay() {
        controller = new Mo9CreditController(payHost);
        TagManager.reportNow(controller.getAppContext(), Tag.obtain(30));

        if (payConfig.isPositivePrice()) {
            startAmountFlow();
        } else {
            startWithoutAmountFlow();
        }
    }

    private void startAmountFlow() {
        applyChannelPayCent();
        requestOrder();
    }

    private void startWithoutAmountFlow() {
        registerListeners();
    }

    private void requestOrder() {
        controller.showLoadingTip();
        PayTips.logOrderRequest(getClass(), payConfig);
        // Code 0 keeps the response and continues the flow; other codes that StatusCodes accepts
        // are reported as failure by passing 0 into onPayResult; anything else shows a network
        // error tip.
        boolean order = PayRequests.startCreditPayment(controller.getAppContext(), payChannel, payParam, callback, paymentInfo, payConfig, new ICallback() {

            public void onResult(int resultCode, String resultMsg, CashJumpResult result) {
                controller.refreshLater();
                if (resultCode == 0) {
                    response = result;
                    onOrderCreated();
                } else if (StatusCodes.isValidCode(resultCode)) {
                    onPayResult(0, resultMsg, response == null ? "" : response.getCashOrderSerial());
                } else {
                    PayTips.showNetworkErrorTip(controller.getAppContext());
                }
            }

            @Override
            public void onCallback(int code, String msg, Object extra) {
                onResult(code, msg, (CashJumpResult) extra);
            }
        });
        // On a false return no callback branch applies, so the page is refreshed and a
        // request-failed tip is shown.
        if (!order) {
            controller.refreshLater();
            PayTips.showRequestFailedTip(controller.getAppContext());
        }
    }

    private void registerListeners() {
        controller.setPayListener(new AmountListener() {

            @Override
            public void onAmountSelected(long money) {
                Logger.debug(getClass(), "onPayMoney ." + money);
                TagManager.reportNow(controller.getAppContext(), Tag.obtain(31));
                // The chosen amount becomes both the total and the channel amount before
                // requestOrder reads payConfig.
                payConfig.setTotalPriceCent(money);
                payConfig.setChannelPayCent(money);
                requestOrder();
            }
        });

        // Must come before the push, because the amount page reads the exchange ratio from this
        // PayOrder when its content is inflated.
        controller.setExchangeRate(payConfig);
        // getIds supplies the amount list, getPrice the default amount and getMaxPrice the display
        // amount.
        controller.setAmounts(payChannel.getIds(), payChannel.getPrice(), payChannel.getMaxPrice());
        payHost.push(controller, null);
    }

    private void onOrderCreated() {
        // Only the Mo9Credit product opens the web page; any other product id stops here with no
        // result shown.
        if ("Mo9Credit".equals(payChannel.getProductId())) {
            startMo9CreditPay();
        }
    }

    private void startMo9CreditPay() {
        WebPayPage webPage = new WebPayPage(payHost);
        webPage.setStartUrl(response.getJumpUrl());
        webPage.setResultCallback(new PayCallback() {

            @Override
            public void onResult(int code, String msg) {
                onPayResult(code, msg, response == null ? "" : response.getCashOrderSerial());
            }
        });

        payHost.push(webPage, null);
    }

    protected void onPayResult(int statusCode, String message, String serial) {
        PayResultType payStatus = toPayStatus(statusCode);
        // Code 1000 creates a PayResultPresenter, shows its submit dialog and sends the result
        // with the channel icon; every other code goes to the base startPayTask.
        if (statusCode == 1000) {
            payTask = new PayResultPresenter(this, payHost, payStatus, payConfig, channelList, payChannel.getCount(),
                    message, serial);
            payTask.showSubmitDialog();
            sendPayResult(payStatus, message, payChannel.getIcon());
        } else {
            super.startPayTask(payStatus, message, serial);
        }
    }

    protected PayResultType toPayStatus(int resultCode) {
        PayResultType status = null;
        // For example, 1 maps to success, 0 to fail, and 1000 or any unlisted code such as -1 to
        // submit.
        switch (resultCode) {
            case 1:
                status = PayResultType.success;
                break;
            case 0:
                status = PayResultType.fail;
                break;
            case 1000:
                status = PayResultType.submit;
                break;
            default:
                status = PayResultType.submit;
                break;

        }
        return status;
    }

}
