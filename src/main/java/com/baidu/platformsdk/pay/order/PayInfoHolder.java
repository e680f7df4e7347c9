/*
 * Pairs a PriceDetail with a success flag so both can be passed together; the flag defaults to
 * false and payInfo to null.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PriceDetail;

public class PayInfoHolder{
    private PriceDetail payInfo;
    private boolean success;

    public PriceDetail getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PriceDetail payInfo) {
        this.payInfo = payInfo;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }
}
