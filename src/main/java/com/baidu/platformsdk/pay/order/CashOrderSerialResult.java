/*
 * Holds the cash-register order serial parsed by CashOrderSerialRequest.
 */
package com.baidu.platformsdk.pay.order;

/**
 * 收银台订单结果
 */
public class CashOrderSerialResult {

    /** 收银台订单号 */
    private String serial;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
