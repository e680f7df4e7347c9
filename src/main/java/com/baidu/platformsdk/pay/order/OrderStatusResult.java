/*
 * Holds an order status code, an optional ParameterResult and a jump info string from an order
 * query.
 */
package com.baidu.platformsdk.pay.order;

/**
 * 查询订单响应
 */
public class OrderStatusResult {

    private int status;

    /**
     * Null until setParameters is called.
     */
    private ParameterResult parameters;
    
    private String jumpInfo;

    /**
     * 获取状态码
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置状态码
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置参数信息
     */
    public void setParameters(ParameterResult parameters) {
        this.parameters = parameters;
    }
    
    public void setJumpInfo(String jumpInfo){
        this.jumpInfo = jumpInfo;
    }

    /**
     * 获取参数信息
     */
    public ParameterResult getParameters() {
        return parameters;
    }
}
