/*
 * Holds one order's state as four mutable fields with a getter and setter each; nothing here
 * checks or computes a value, so the fields are whatever the last setter stored.
 */
package com.baidu.platformsdk;

/**
 * An order's state as the server reports it: title, amount, pay channel and status.
 */
public class PayResult {

    public enum Status {
        Unknown, Submit, Success, Fail
    }

    private String title;
    private long amount;
    private String channelCode;
    /**
     * Starts at Unknown rather than null, so getStatus gives a value before any setter runs, and a
     * caller can tell "not reported" apart from Submit, Success and Fail.
     */
    private Status status = Status.Unknown;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
