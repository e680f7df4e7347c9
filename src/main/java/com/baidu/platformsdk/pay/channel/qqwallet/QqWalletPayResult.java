package com.baidu.platformsdk.pay.channel.qqwallet;

/**
 * The cashier order for a QQ wallet payment: its serial and the pay parameters (JSON) the QQ
 * wallet app needs.
 */
public class QqWalletPayResult {

    private String serial;
    private String parameter;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
