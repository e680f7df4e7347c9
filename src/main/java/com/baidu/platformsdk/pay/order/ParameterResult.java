package com.baidu.platformsdk.pay.order;

/**
 * 参数信息
 */
public class ParameterResult {

    /** 收银台订单号 */
    private String serial;

    /** 参数信息 */
    private String parameter;

    /**
     * Serial and parameter string; from ParameterRequest both are non-empty, from
     * OrderStatusPayRequest either may be null.
     */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
