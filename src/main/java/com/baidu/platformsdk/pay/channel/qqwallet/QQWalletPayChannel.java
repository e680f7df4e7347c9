/*
 * Runs a QQ wallet payment for the "QQWallet" product. doPay charges the order's positive price at
 * once or lets the user pick an amount, then requestOrder asks PayRequests.startQqWalletPayment
 * for the order parameters. payWithApp parses those parameters as JSON into a PayApi, checks that
 * QQ is installed and supports pay, and launches it. The answer arrives later through
 * handleAnswer, which QQWalletResultActivity calls. The static field waiting links the two halves:
 * it holds the flow from launch until the answer arrives, and handleAnswer reads that flow's appId
 * and orderResult, so both must be set before waiting is.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.AmountPayPage;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.ParameterResult;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ wallet flow: pays the order's amount (or one the user picks first), asks the cash server for
 * the QQ wallet pay parameters (QqWalletPayRequest) and opens the QQ wallet app with them. QQ
 * answers through QQWalletResultActivity (scheme "qwallet" + package name).
 */
public class QQWalletPayChannel extends NamedChannelFlow {

    /**
     * Only one flow can wait at a time, and a newer payWithApp overwrites an older one. It is
     * cleared when execApi fails or when a PayResponse is handled. Because it is static, it keeps
     * the flow reachable after its page is gone.
     */
    private static QQWalletPayChannel waiting;

    private AmountPayPage amountPage;
    private ParameterResult orderResult;
    /**
     * Read from the order parameters; handleAnswer needs this same appId to get the OpenApi
     * instance that decodes QQ's answer intent.
     */
    private String appId;

    public QQWalletPayChannel() {
        super("QQWallet");
    }

    @Override
    protected void doPay() {
        amountPage = new AmountPayPage(payHost);
        // Same split as the AliPay flow: a positive price orders at once, otherwise the amount
        // picked sets both the total and the channel amount before ordering.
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
        // A false return means the request was not started. In the callback, code 0 launches QQ,
        // any other code that StatusCodes accepts ends as fail with an empty serial, and anything
        // else only shows a network-error tip.
        if (!PayRequests.startQqWalletPayment(amountPage.getAppContext(), payChannel, payParam, callback,
                paymentInfo, payConfig, new ICallback<ParameterResult>() {
                    @Override
                    public void onCallback(int code, String desc, ParameterResult result) {
                        amountPage.refreshLater();
                        if (code == 0) {
                            orderResult = result;
                            payWithApp(payHost.getActivity());
                        } else if (StatusCodes.isValidCode(code)) {
                            startPayTask(PayResultType.fail, desc, "");
                        } else {
                            PayTips.showNetworkErrorTip(amountPage.getAppContext());
                        }
                    }
                })) {
            amountPage.refreshLater();
            PayTips.showRequestFailedTip(amountPage.getAppContext());
        }
    }

    private void payWithApp(Activity activity) {
        PayApi api = new PayApi();
        try {
            // A JSON parse failure ends the flow as fail with the order serial. Missing keys do
            // not throw: optString gives empty strings, optLong gives 0 for timeStamp, and sigType
            // falls back to HMAC-SHA1.
            JSONObject json = new JSONObject(orderResult.getParameter());
            appId = json.optString("appId");
            api.appId = appId;
            api.tokenId = json.optString("tokenId");
            api.pubAcc = json.optString("pubAcc");
            api.nonce = json.optString("nonce");
            api.timeStamp = json.optLong("timeStamp");
            api.bargainorId = json.optString("bargainorId");
            api.sig = json.optString("sig");
            api.sigType = json.optString("sigType", "HMAC-SHA1");
        } catch (JSONException e) {
            startPayTask(PayResultType.fail, null, orderResult.getSerial());
            return;
        }
        api.serialNumber = orderResult.getSerial();
        api.callbackScheme = callbackScheme(activity);
        IOpenApi openApi = OpenApiFactory.getInstance(activity, appId);
        // A missing QQ app, a QQ app without pay support, or a PayApi that fails its own check
        // ends as notSupport before anything is sent.
        if (!openApi.isMobileQQInstalled() || !openApi.isMobileQQSupportApi("pay")
                || !api.checkParams()) {
            startPayTask(PayResultType.notSupport, null, orderResult.getSerial());
            return;
        }
        // waiting is set before execApi so that an answer arriving at any time after launch finds
        // this flow. If execApi reports failure, it is cleared again and the flow ends as fail.
        waiting = this;
        if (!openApi.execApi(api)) {
            waiting = null;
            startPayTask(PayResultType.fail, null, orderResult.getSerial());
        }
    }

    /**
     * QQ sends its answer to this scheme, for example "qwallet" followed by "com.example.game" for
     * that package, which is where QQWalletResultActivity receives it.
     */
    static String callbackScheme(Activity activity) {
        return "qwallet" + activity.getPackageName();
    }

    /**
     * Hands QQ's answer (the intent QQWalletResultActivity got) to the flow waiting for it.
     */
    static void handleAnswer(Activity activity, android.content.Intent intent) {
        // With no flow waiting, for example on a second delivery after an answer was already
        // handled, the intent is ignored.
        final QQWalletPayChannel flow = waiting;
        if (flow == null) {
            return;
        }
        OpenApiFactory.getInstance(activity, flow.appId).handleIntent(intent, new IOpenApiListener() {
            @Override
            public void onOpenResponse(BaseResponse response) {
                // Responses that are not a PayResponse are ignored and leave waiting set, so a
                // later pay answer can still be handled.
                if (!(response instanceof PayResponse)) {
                    return;
                }
                waiting = null;
                PayResponse payResponse = (PayResponse) response;
                PayResultType type;
                // A retCode of -1 is taken as a user cancel, and any other unsuccessful code
                // becomes fail; retMsg is passed along as the message in both cases.
                if (payResponse.isSuccess()) {
                    type = PayResultType.success;
                } else if (payResponse.retCode == -1) {
                    type = PayResultType.cancel;
                } else {
                    type = PayResultType.fail;
                }
                flow.startPayTask(type, payResponse.retMsg, flow.orderResult.getSerial());
            }
        });
    }
}
