/*
 * Finishes a payment by polling the order status, showing a result dialog and reporting a code and
 * message through ControllerStack.setResult. startPolling first reports a pending -3003.
 * PollHandler then shows a loading dialog and sends queries, with a delay that doubles from 2 s
 * and is capped by the time left. Status 1 goes to handleResult and other non-zero statuses end as
 * fail. A timeout or a failed request ends as submit, unless the handler was given a preset
 * status. The presenter and handler share timeoutMs, tipMessage, loadingDialog and host.
 */
package com.baidu.platformsdk.pay.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platform.ui.BdPayResultActivity;
import com.baidu.platformsdk.Disposable;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.LoadingDialog;

public class PayResultPresenter {
    /**
     * A preset fail, cancel or notSupport overrides whatever type showResult receives.
     */
    public PayResultType status;
    private ChannelInfo channel;
    private PayFlow channelResult;
    private PollHandler pollHandler;
    private ControllerStack host;
    private String tipMessage;
    private long timeoutMs;
    private PayOrder order;
    private LoadingDialog loadingDialog;
    /**
     * Read only in recordPaymentEvent; the eight-argument constructor leaves it at 0.
     */
    private int payType;

    public PayResultPresenter( PayFlow flow, ControllerStack host, PayResultType type, PayOrder order,
                               ChannelInfo channel, int timeoutMs, String tipMessage, String pollTipMessage, int payType) {
        this.host = host;
        // The parameter is in seconds. Capping before multiplying by 1000 turns 300 into 180000
        // ms, while zero or negative values pass through unchanged.
        timeoutMs = timeoutMs > 180 ? 180 : timeoutMs;
        this.status = type;
        this.order = order;
        this.timeoutMs = timeoutMs * 1000;
        this.tipMessage = tipMessage;
        this.channel = channel;
        // The handler keeps this presenter and reads its timeoutMs, tipMessage, loadingDialog and
        // host while polling.
        this.pollHandler = new PollHandler(PayResultPresenter.this, pollTipMessage);
        this.loadingDialog = new LoadingDialog(host.getActivity());
        this.channelResult = flow;
        this.payType = payType;
    }

    /**
     * Same setup as the other constructor, but payType stays 0.
     */
    public PayResultPresenter( PayFlow flow, ControllerStack host, PayResultType type, PayOrder order,
                               ChannelInfo channel, int timeoutMs, String tipMessage, String pollTipMessage) {
        this.host = host;
        timeoutMs = timeoutMs > 180 ? 180 : timeoutMs;
        this.status = type;
        this.order = order;
        this.timeoutMs = timeoutMs * 1000;
        this.tipMessage = tipMessage;
        this.channel = channel;
        this.pollHandler = new PollHandler(PayResultPresenter.this, pollTipMessage);
        this.loadingDialog = new LoadingDialog(host.getActivity());
        this.channelResult = flow;
    }

    private void handleResult(PayResultType type, com.baidu.platformsdk.pay.order.PayOrder result) {
        // With no order details, the outcome is reported as submitted.
        if (result == null) {
            showResult(PayResultType.submit, null, null, null);
            return;
        }
        final String token = result.getToken();
        String urls = result.getSignature();
        String pid = result.getChannelCode();
        String channelUrl = result.getNotifyUrl();

        // A non-empty signature starts a separate result activity that receives it as a
        // one-element "urls" array. The presenter then reports code 0 and closes every controller
        // instead of showing its own dialog.
        if(!TextUtils.isEmpty(urls)){
            Intent intent = new Intent(host.getActivity(), BdPayResultActivity.class);
            intent.putExtra("urls", new String[] {urls});

            String productName = order.getProductName();
            if (!TextUtils.isEmpty(productName)) {
                String message = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(),"bdp_paycenter_pay_result_notify_success_tip"), productName) + ", " + pid;
                // Added only with a product name: the token, then the formatted success tip, then
                // ", " and the channel code.
                intent.putExtra("toast", token + message);
            }
            host.getActivity().startActivity(intent);
            // The order is read back from the hosting activity's "order" extra so setResult can
            // return it.
            PayOrderInfo payOrderInfo = host.getActivity().getIntent().getParcelableExtra("order");
            host.setResult(0, pid, payOrderInfo);
            host.finishAll();
        } else {
            showResult(type, pid, channelUrl,token);
        }
    }

    private void showResult(PayResultType type, String pid, String url, final String token) {
        final Activity activity = host.getActivity();

        int resultCode;
        String message;
        // A preset failure-type status replaces the passed type and uses tipMessage. Otherwise,
        // the pid argument serves as the message text.
        if (status == PayResultType.fail || status == PayResultType.cancel || status == PayResultType.notSupport) {
            type = status;
            message = tipMessage;
        } else {
            message = pid;
        }
        final SpannableString tip;
        // Each branch falls back to a string resource when the message is empty, then sets the
        // code for setResult. Success gives 0, fail, cancel and notSupport give -3002, and submit
        // or any other type gives -3003.
        switch (type) {
            case success:
                recordPaymentEvent();
                if (TextUtils.isEmpty(message)) {
                    message = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_passport_pay"));
                }

                String productName = order.getProductName();
                if (!TextUtils.isEmpty(productName)) {
                    // The resource is a format string that takes the product name; the message
                    // follows after ", ".
                    String messageTip = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(),"bdp_paycenter_pay_result_notify_success_tip"), productName) + ", " + message;
                    tip = new SpannableString(messageTip);
                } else {
                    tip = new SpannableString(message);
                }
                resultCode = 0;
                break;

            case fail:
            case cancel:
            case notSupport:
                if (TextUtils.isEmpty(message)) {
                    message = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_passport_pay_fail"));
                }
                tip = new SpannableString(message);
                resultCode = -3002;
                break;

            case submit:
            default:
                if (TextUtils.isEmpty(message)) {
                    message = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
                }
                tip = new SpannableString(message);
                resultCode = -3003;
                break;
        }

        final PayResultDialog resultDialog = new PayResultDialog(
                activity,
                type,
                token,
                tip,
                url,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing the dialog's button closes every controller on the host stack.
                        host.finishAll();
                    }
                }
        );

        resultDialog.show();
        PayOrderInfo payOrderInfo = (PayOrderInfo) host.getActivity().getIntent().getParcelableExtra("order");
        // setResult gets the message after any fallback but without the product-name prefix that
        // the success dialog shows.
        host.setResult(resultCode, message, payOrderInfo);
    }

    private void reportPending() {
        // Reported before any poll answer is known; showResult, if reached later, calls setResult
        // again with the final code.
        int resultCode = -3003;
        PayOrderInfo payOrderInfo = (PayOrderInfo) host.getActivity().getIntent().getParcelableExtra("order");
        String message = tipMessage;
        if (TextUtils.isEmpty(message)) {
            message = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
        }
        host.setResult(resultCode, message, payOrderInfo);
    }

    private void recordPaymentEvent() {
        // Without a channel, no event is sent, not even the generic success event.
        if (channel == null) {
            return;
        }
        ActionReporter.getInstance(host.getActivity()).report(new ActionData().applyEvent(EventTypes.paySuccess));
        // Events are chosen by exact channel name. For the first name, payType 1 and 0 pick
        // different events, and any other value adds none.
        if ("AliPay".equals(channel.getName())){
            if (payType == 1){
                ActionReporter.getInstance(host.getActivity()).report(new ActionData().applyEvent(EventTypes.payAliFastPaySuccess));
            } else if (payType == 0) {
                ActionReporter.getInstance(host.getActivity()).report(new ActionData().applyEvent(EventTypes.payAliKuaiPaySuccess));
            }
        } else if ("WeixinWallet".equals(channel.getName())) {
            ActionReporter.getInstance(host.getActivity()).report(new ActionData().applyEvent(EventTypes.payWxSuccess));
        } else if ("VoucherPay".equals(channel.getName())) {
            ActionReporter.getInstance(host.getActivity()).report(new ActionData().applyEvent(EventTypes.payVoucherSuccess));
        }
        PayFlow flow = channelResult;
        if (flow != null) {
            // When the flow carries payment info, the voucher success event is also sent,
            // independent of the channel branch above.
            if (flow.getPaymentInfo()!= null) {
                ActionReporter.getInstance(host.getActivity()).report(new ActionData().applyEvent(EventTypes.payVoucherSuccess));
            }
        }
    }

    public void startPolling() {
        // With a zero budget or a preset failure-type status, the budget becomes 3000 ms and the
        // handler gets the status. A timeout then ends with that status and tipMessage when it is
        // non-null.
        if (timeoutMs == 0
                || status == PayResultType.fail
                || status == PayResultType.cancel
                || status == PayResultType.notSupport) {
            reportPending();
            timeoutMs = 3 * 1000;
            pollHandler.status = status;
        } else {
            reportPending();
        }
        pollHandler.startPolling();
    }

    /**
     * Skips polling and reports -3003 directly. An empty tipMessage is replaced in the field
     * itself, so later uses see the resource text.
     */
    public void showSubmitDialog() {
        if (TextUtils.isEmpty(tipMessage)) {
            tipMessage = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
        }

        PayResultDialog resultDialog = new PayResultDialog(
                host.getActivity(),
                PayResultType.submit,
                new SpannableString(tipMessage),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.finishAll();
                    }
                });
        resultDialog.show();
        PayOrderInfo payOrderInfo = (PayOrderInfo) host.getActivity().getIntent().getParcelableExtra("order");
        host.setResult(-3003, tipMessage, payOrderInfo);
    }

    /**
     * 轮询支付结果
     */
    private static class PollHandler extends Handler {
        /**
         * Taken from elapsedRealtime, so wall-clock changes do not affect the timeout.
         */
        private long startTime;
        /**
         * Delay before the next query; it doubles after each pending answer and is reset by
         * startPolling.
         */
        private long interval = 2000;
        public PayResultType status;
        private PayResultPresenter presenter;
        private String tipMessage;

        public PollHandler(PayResultPresenter presenter, String message) {
            this.presenter = presenter;
            tipMessage = message;
        }

        private void handlePollResponse(int resultCode, String gameTip, com.baidu.platformsdk.pay.order.PayOrder liteOrder) {
            // Only a zero code with an order is examined; any other response ends polling as
            // submitted.
            if (resultCode == 0 && liteOrder != null) {
                int orderStatus = liteOrder.getStatus();
                String token = liteOrder.getToken();
                // Status 0 means pending and 1 means success. Any other value ends as fail, with
                // the channel code as the message.
                if (orderStatus == 0) {
                    // With a 10000 ms budget and request time ignored, queries run at about 0, 2,
                    // 6 and 10 s; the last delay is capped to the 4000 ms left. A pending answer
                    // after that ends the run.
                    long remainTime = presenter.timeoutMs - (SystemClock.elapsedRealtime() - startTime);
                    Logger.debug(getClass().getSimpleName(), "remainingTime:" + remainTime);
                    if (remainTime > 0) {
                        sendEmptyMessageDelayed(0, remainTime > interval ? interval : remainTime);
                        interval *= 2;
                    } else {
                        if (status == null) {
                            deliverResultText(PayResultType.submit, null, liteOrder.getNotifyUrl(), token);
                        } else {
                            deliverResultText(status, presenter.tipMessage, null, token);
                        }
                    }
                } else if (orderStatus == 1) {
                    deliverResult(PayResultType.success, liteOrder);
                } else {
                    deliverResultText(PayResultType.fail, liteOrder.getChannelCode(), null,token);
                }
            } else {
                deliverResultText(PayResultType.submit, null, null, null);
            }
        }

        /**
         * Both deliver methods hand the outcome to the presenter, then hide the loading dialog
         * shown by startPolling.
         */
        private void deliverResult(PayResultType resultType, com.baidu.platformsdk.pay.order.PayOrder liteOrder) {
            presenter.handleResult(resultType, liteOrder);
            presenter.loadingDialog.loadStatusHide();
        }

        private void deliverResultText(PayResultType resultType, String message, String url, String token) {
            presenter.showResult(resultType, message, url, token);
            presenter.loadingDialog.loadStatusHide();
        }

        public void startPolling() {
            int loadText = ResourceUtil.getStringId(presenter.host.getActivity(), "bdp_dialog_loading_pay_result");
            presenter.loadingDialog.loadStatusShow(loadText);
            // Resetting interval and start time gives a repeat call a fresh run with the full
            // budget.
            interval = 2 * 1000;
            startTime = SystemClock.elapsedRealtime();
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // The callback's Object result is cast to the order type before handlePollResponse
            // reads it.
            Disposable disposable = Disposable.create(new ICallback() {
                public void onPollResult(int code, String message, com.baidu.platformsdk.pay.order.PayOrder result) {
                    handlePollResponse(code, message, result);
                }

                @Override
                public void onCallback(int code, String message, Object result) {
                    onPollResult(code, message, (com.baidu.platformsdk.pay.order.PayOrder) result);
                }
            });

            // A false return means no request was started, so the run ends at once as submitted.
            // Otherwise the Disposable is registered with the host.
            boolean succ = PayRequests.queryCoupons(presenter.host.getActivity(), tipMessage, disposable);
            if (!succ) {
                deliverResultText(PayResultType.submit, null, null, null);
            } else {
                presenter.host.addDisposable(disposable);
            }
        }
    }
}
