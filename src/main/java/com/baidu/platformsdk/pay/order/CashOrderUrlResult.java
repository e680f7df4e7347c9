/*
 * Holds the jump URL and cash-register serial parsed by CashOrderUrlRequest; both are non-empty
 * when it sets them.
 */
package com.baidu.platformsdk.pay.order;

/**
 * 支付链接
 */
public class CashOrderUrlResult {

    /** 跳转URL */
    private String url;

    /** 收银台订单号 */
    private String serial;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
