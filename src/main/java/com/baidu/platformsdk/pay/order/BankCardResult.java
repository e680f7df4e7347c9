/*
 * Carries the cash-register order serial returned by the debit-card and credit-card pay requests.
 */
package com.baidu.platformsdk.pay.order;

/**
 * 借记卡和信用卡结果
 */
public class BankCardResult {

    /** 收银台订单号 */
    private String serial;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
