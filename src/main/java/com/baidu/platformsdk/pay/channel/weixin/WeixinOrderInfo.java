/*
 * A plain holder for a WeChat pay order reply: the cash order serial, the pay parameter string, an
 * upgrade link and version, and an h5 flag. The setters store what they are given without checks.
 */
package com.baidu.platformsdk.pay.channel.weixin;

/**
 * 支付订单信息
 *
 */
public class WeixinOrderInfo {

    private String cashOrderSerial;
    private String parameter;
    private String upgradeUrl;
    private int upgradeVersion;
    /**
     * A boxed Boolean that defaults to false; setH5(null) makes getH5 return null, so unboxing
     * that value would throw.
     */
    private Boolean h5 = false;

    public WeixinOrderInfo() {

    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String serial) {
        cashOrderSerial = serial;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String value) {
        parameter = value;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String url) {
        upgradeUrl = url;
    }

    public int getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(int version) {
        upgradeVersion = version;
    }

    public Boolean getH5() {
        return h5;
    }

    public void setH5(Boolean h5) {
        this.h5 = h5;
    }
}
