/*
 * The result that PasswordPayRequest.handleResult returns on success, holding the reply's
 * CashOrderSerial and the PriceDetail it builds from AccountMoney.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PriceDetail;

public class PayOrderResult {

    private String orderSerial;
    private PriceDetail payAmount;

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setPayAmount(PriceDetail payAmount) {
        this.payAmount = payAmount;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }
}
