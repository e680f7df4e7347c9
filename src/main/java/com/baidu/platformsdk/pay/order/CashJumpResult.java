/*
 * Holds the jump URL and cash order serial that CashJumpUrlRequest.handleResult fills in, and only
 * after it has checked that both are non-empty.
 */
package com.baidu.platformsdk.pay.order;

public class CashJumpResult {

    private String jumpUrl;
    private String cashOrderSerial;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
