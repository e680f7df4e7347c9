/*
 * An immutable, serializable record of one bean history row. Every value is kept exactly as given:
 * the amount, money and time stay strings, and nothing is parsed or checked.
 */
package com.baidu.platformsdk.pay.order;

import java.io.Serializable;

/**
 * One row of the bean (platform coin) history: a recharge (type 1 or 8) or a consumption (type 2
 * or 4).
 */
public class BeanOrder implements Serializable {

    /**
     * The numeric code that separates recharges from consumptions; this class stores it but never
     * checks it against the listed values.
     */
    private final int type;
    private final String orderNo;
    private final String beanAmount;
    private final String time;
    private final String name;
    private final String money;
    private final String consumeContent;

    /**
     * All arguments are stored unchanged, so nulls pass straight through to the getters.
     */
    public BeanOrder(int type, String orderNo, String beanAmount, String time, String name, String money,
                     String consumeContent) {
        this.type = type;
        this.orderNo = orderNo;
        this.beanAmount = beanAmount;
        this.time = time;
        this.name = name;
        this.money = money;
        this.consumeContent = consumeContent;
    }

    public int getType() {
        return type;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getBeanAmount() {
        return beanAmount;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getConsumeContent() {
        return consumeContent;
    }
}
