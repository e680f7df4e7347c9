/*
 * Order data for one payment. fromOrderInfo copies the serial, product name, ratio, total price in
 * cents and cpUid from a PayOrderInfo, and records whether that total is above zero. The
 * positive-price flag is fixed at creation, so a later setTotalPriceCent does not change
 * isPositivePrice. channelPayCent starts at 0 and changes only through its setter.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.PayOrderInfo;

public class PayOrder {
    private int ratio;
    /**
     * Copied as the raw string from PayOrderInfo, without parsing.
     */
    public String purchaseBaiduGoods;
    /**
     * "true" hides the voucher row of the cashier.
     */
    public String disableVoucher;
    private String cpUid;
    private String orderSerial;
    private String productName;
    private long totalPriceCent;
    private long channelPayCent = 0;
    private boolean positivePrice;

    /**
     * Private, so outside code can only obtain instances through fromOrderInfo.
     */
    private PayOrder() {
    }

    public static PayOrder fromOrderInfo(PayOrderInfo info) {
        PayOrder order = new PayOrder();
        order.setOrderSerial(info.getCooperatorOrderSerial());
        order.setProductName(info.getProductName());
        order.setRatio(info.getRatio());
        order.setTotalPriceCent(info.getTotalPriceCent());
        order.setCpUid(info.getCpUid());
        order.purchaseBaiduGoods = info.isPurchaseBaiduGoods;
        // A zero or negative total makes positivePrice false.
        order.positivePrice = info.getTotalPriceCent() > 0;
        return order;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public boolean isPositivePrice() {
        return positivePrice;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setChannelPayCent(long channelPayCent) {
        this.channelPayCent = channelPayCent;
    }

    public String getProductName() {
        return productName;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public int getRatio() {
        return ratio;
    }

    public long getChannelPayCent() {
        return channelPayCent;
    }

    public String getCpUid() {
        return cpUid;
    }
}
