/*
 * A plain mutable holder for a key string and a value string, with no checks on either; both start
 * as null.
 */
package com.baidu.platformsdk.pay.order;

public class OrderSerialPair {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
