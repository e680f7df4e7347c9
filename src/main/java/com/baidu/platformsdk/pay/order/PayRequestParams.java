/*
 * Collects an amount, a description, a KudianType and an action list through setters only, and
 * nothing in these files reads them back. The fields stay at their defaults, 0.0 and null, until
 * set.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PayActionList;

public class PayRequestParams {

    private double amount;
    private String description;
    private KudianType kudianType;
    private PayActionList actionInfo;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setKudianType(KudianType kudianType) {
        this.kudianType = kudianType;
    }

    public void setActionInfo(PayActionList actionInfo) {
        this.actionInfo = actionInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public enum KudianType {
        Original_Kudian, Balance_Kudian,
    }
}
