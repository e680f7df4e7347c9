/*
 * Carries the data for one submitted payment and converts it into a PayResult; only title, amount,
 * channel code and status reach that result.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.PayResult;

public class PayOrder {

    /**
     * Starts at -1, so an order whose status was never set maps to Unknown in toPayResult.
     */
    private int status = -1; //0：已提交，1：成功，2：失败，其它：未知状态

    private String token;
    private String signature;
    private String orderId;
    private String notifyUrl;
    private String title;
    /**
     * Amount and title have setters but no getters; only toPayResult reads them.
     */
    private long amount;
    private String channelCode;

    public String getSignature() {
        return signature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getToken() {
        return token;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public PayResult toPayResult() {
        PayResult payResult = new PayResult();
        payResult.setTitle(title);
        payResult.setAmount(amount);
        payResult.setChannelCode(channelCode);

        // Unknown is the fallback for every code other than 0, 1 and 2. Example: status 2 gives
        // Fail, while -1 or 5 gives Unknown.
        PayResult.Status status = PayResult.Status.Unknown;
        if (this.status == 0) {
            status = PayResult.Status.Submit;
        } else if (this.status == 1) {
            status = PayResult.Status.Success;
        } else if (this.status == 2) {
            status = PayResult.Status.Fail;
        }
        payResult.setStatus(status);
        return payResult;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
