/*
 * Holds the two values set from the response; only info is read back, through getPhoneNumber, and
 * type has no getter.
 */
package com.baidu.platformsdk.login2;

/**
 * The account's security info from GetSecurityInfoRequest: the text the server gives (the bound
 * phone, masked) and its type (2 = phone).
 */
public class SecurityInfo {
    private String info;
    private int type;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the raw info text whatever type was set.
     */
    public String getPhoneNumber() {
        return info;
    }
}
