/*
 * Runs a game card payment. Once the base check finds channel products, doPay shows an input page
 * where the user picks a card type and amount and enters a card number and password. startCardPay
 * receives the selection, writes the amounts into the order, shows loading and submits the card
 * through PayRequests. The callback hides loading, then either starts result polling as a success
 * or failure or shows a network error. payLoading is created in doPay and must exist before
 * showInputPanel or startCardPay runs.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.flow.ChannelCheckFlow;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.BankCardResult;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.Logger;

public class GameCardPayFlow extends ChannelCheckFlow {

    /**
     * Set only when a submission returns code 0; its serial becomes the request id passed to the
     * result presenter.
     */
    protected BankCardResult payResult;
    private GameCardPayMode payLoading;

    private void startCardPay(ChannelProduct< GameCardChannelInfo > payChannel, long payCent, String cardNumber, String cardPwd) {
        if (!payConfig.isPositivePrice()) {
            // 给payconfig设置一个总价, 留给后面用, 如果是正价则总价不要动
            payConfig.setTotalPriceCent(payCent);
        }
        // Stored so that startPayTask can read the selected product's count and icon.
        this.payChannel = payChannel;
        payConfig.setChannelPayCent(payCent);
        payLoading.showLoadingTip();
        PayTips.logOrderRequest(getClass(), payConfig);

        // A false return means the request was not sent, so the loading tip is hidden and the
        // request-failed tip is shown here.
        if (!PayRequests.startBankPayment(payHost.getActivity(), payChannel, payParam, callback,
                paymentInfo, payConfig, cardNumber, cardPwd, new ICallback() {
                    public void handleResult(int code, String message, BankCardResult data) {
                        payLoading.hideLoading();
                        String requestId = "";
                        if (code == 0) {
                            payResult = data;
                            startPayTask(PayResultType.success, message, payResult != null ? payResult.getSerial() : requestId);
                        } else if (StatusCodes.isValidCode(code)) {
                            // Recognized error codes still open the result page as a failure; the
                            // request id is the serial of a kept successful result if there is
                            // one, otherwise empty.
                            startPayTask(PayResultType.fail, message, payResult != null ? payResult.getSerial() : requestId);
                        } else {
                            PayTips.showNetworkErrorTip(payLoading.getContext());
                        }
                    }

                    @Override
                    public void onCallback(int code, String message, Object data) {
                        handleResult(code, message, (BankCardResult) data);
                    }
                })
                ) {
            payLoading.hideLoading();
            PayTips.showRequestFailedTip(payLoading.getContext());
        }
    }

    @Override
    public void doPay() {
        //显示输入界面
        payLoading = new GameCardPayMode( payHost);

        TagManager.reportNow(payLoading.getContext(), Tag.obtain(26));

        showInputPanel();
    }

    public void showInputPanel() {
        // With a positive price the amount is fixed to channelPayCent, as set by the dispatcher; otherwise
        // 0 lets the user choose.
        payLoading.setPayAmount(payConfig.isPositivePrice() ? channelPayCent : 0);
        payLoading.bindData(channelList, payConfig);
        payLoading.setCardMode(payConfig.isPositivePrice());
        payLoading.setListener(new GameCardSelectListener() {
            @Override
            public void onCardSelected(ChannelProduct<GameCardChannelInfo> payChannel, long payCent, String cardNumber, String cardPwd) {
                Logger.debug(this.getClass(), "payChannel name :" + payChannel.getName() + ",money cent :" + payCent);

                TagManager.reportNow(payLoading.getContext(), Tag.obtain(27));
                startCardPay(payChannel, payCent, cardNumber, cardPwd);
            }
        });

        // Swaps the input page in as the current page of the host stack, after the listener is
        // attached.
        payHost.replace(payLoading, null);
    }
}
