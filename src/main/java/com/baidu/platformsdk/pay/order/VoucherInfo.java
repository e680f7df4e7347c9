/*
 * Holds one voucher: its code, title, type, face amount, condition, rule, notice and usage texts,
 * expiry string, an attached pay action list and a selection flag. All fields are filled through
 * setters. setChannel is package-private, so only code in this package can attach the action list.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PayActionList;

public class VoucherInfo {

    /** 优惠券类型 */
    public enum VoucherType {
        /** 原始优惠券 */
        Original_Voucher,
        /** 余额优惠券 */
        Balance_Voucher,
        /** 普通优惠券 */
        Normal_Voucher,
        /** 折扣券 */
        DisCount_Voucher,
        /** 百度币优惠券 */
        Baidu_coin_Voucher;

    };

    /** 优惠券编号 */
    private String code;

    /** 优惠券标题 */
    private String title;

    /** 优惠券类型 */
    private VoucherType type;

    /** 优惠券面值 */
    private double amount;

    /** 优惠券描述 */
    private String description;

    /** 使用条件 */
    private String condition;

    /** 使用规则 */
    private String rule;

    /** 优惠券说明 */
    private String notice;

    /** 使用说明 */
    private String usage;

    /** 过期时间 */
    private String expiry;

    /**
     * The action list tied to this voucher; it stays null until setChannel runs.
     */
    private PayActionList channel;

    /**
     * A boxed Boolean that starts as false; after setSelected(null), getSelected returns null, and
     * unboxing that value throws NullPointerException.
     */
    private Boolean selected = false;

    public VoucherType getType() {
        return type;
    }

    /**
     * Stored as a double with no rounding or range check.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setType(VoucherType type) {
        this.type = type;
    }

    /**
     * Package-private, unlike the other setters.
     */
    void setChannel(PayActionList channel) {
        this.channel = channel;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public PayActionList getChannel() {
        return channel;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getDescription() {
        return description;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getRule() {
        return rule;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getCondition() {
        return condition;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNotice() {
        return notice;
    }

    public String getUsage() {
        return usage;
    }

    public String getCode() {
        return code;
    }

    public Boolean getSelected() {
        return selected;
    }

}
