/*
 * Pays an existing order in one request, without any channel page. doPay shows a loading tip and
 * starts an express payment, and the callback hands the outcome to startPayTaskWithSubmit. On
 * success the callback stores the result for its serial, and payMode 0 additionally reports a
 * voucher-success event.
 */
package com.baidu.platformsdk.pay.channel.directpay;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.message.PerformanceTag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.CashOrderSerialResult;
import com.baidu.platformsdk.pay.result.PayResultType;

public class DirectPayChannel extends NamedChannelFlow {
    /**
     * Assigned only on success, so a later failure uses the serial from an earlier success or an
     * empty string.
     */
    private CashOrderSerialResult payResult;
    private PayFlowCenter channelInfo;
    private int payMode;

    public DirectPayChannel(PayFlowCenter channelInfo, int payMode) {
        super(null);
        this.channelInfo = channelInfo;
        this.payMode = payMode;
    }

    @Override
    public void doPay() {
        channelInfo.showLoadingTip();
        PayTips.logOrderRequest(getClass(), payConfig);

        //通过订单号流程发起请求
        if (!PayRequests.startExpressPayment(channelInfo.getAppContext(), callback, paymentInfo, payConfig, new ICallback<CashOrderSerialResult>() {
            @Override
            public void onCallback(int statusCode, String desc, CashOrderSerialResult result) {
                handleResult(statusCode, desc, result);
            }

            public void handleResult(int statusCode, String desc, CashOrderSerialResult result) {
                // Runs before any branch, including the network-error one.
                channelInfo.refreshLater();

                if (statusCode == 0) {
                    if (payMode == 0) {
                        ActionReporter.getInstance(channelInfo.getAppContext()).report(new ActionData().applyEvent(EventTypes.payVoucherSuccess));
                    }

                    payResult = result;
                    startPayTaskWithSubmit(PayResultType.success, desc, payResult != null ? payResult.getSerial() : "", "10001");
                } else if (StatusCodes.isValidCode(statusCode)) {
                    startPayTaskWithSubmit(PayResultType.fail, desc, payResult != null ? payResult.getSerial() : "", "10001");
                } else {
                    // Codes outside StatusCodes' valid set count as network errors and start no
                    // pay task.
                    PayTips.showNetworkErrorTip(channelInfo.getAppContext());
                }
            }
        })) {
            channelInfo.refreshLater();
            PayTips.showRequestFailedTip(channelInfo.getAppContext());
        } else {
            TagManager.reportNow(channelInfo.getAppContext(), PerformanceTag.create(229).withState(true));
        }
    }

    @Override
    protected boolean isChannelReady() {
        // No precondition is checked; this channel is always considered ready.
        return true;
    }
}
