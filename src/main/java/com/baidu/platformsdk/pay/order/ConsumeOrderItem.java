/*
 * An immutable, serializable record of one consumption history row. Every value is held as a
 * string exactly as passed in, and the status is never interpreted here.
 */
package com.baidu.platformsdk.pay.order;

import java.io.Serializable;

/**
 * One row of the consumption history: the game, the item bought, its amount, time, pay channel
 * and status ("0" submitted, "1" paid, "2" failed).
 */
public class ConsumeOrderItem implements Serializable {

    private final String name;
    private final String orderNo;
    private final String itemName;
    private final String money;
    private final String time;
    private final String status;
    private final String payName;

    /**
     * The stored values are assigned unchanged, nulls included; the status string keeps its raw
     * form, such as "1".
     */
    public ConsumeOrderItem(String name, String orderType, String orderNo, String itemName, String money,
                            String time, String status, String stateMsg, String payName) {
        this.name = name;
        this.orderNo = orderNo;
        this.itemName = itemName;
        this.money = money;
        this.time = time;
        this.status = status;
        this.payName = payName;
    }

    public String getName() {
        return name;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getPayName() {
        return payName;
    }
}
