/*
 * Holds the fields that OperateRequest parses from an operation reply and only stores and returns
 * them. OperateRequest also copies screenFlag into GlobalConfig.screenOrientation once it has
 * filled this object.
 */
package com.baidu.platform.model;

public class OperateInfo {
    private String operateUrl;
    private int screenFlag;
    /**
     * Stays null when the reply had no MultipleUrls or an empty array; the getter returns this
     * same array, not a copy.
     */
    private String[] multipleUrls;
    /**
     * 0 when the reply omitted UnRead.
     */
    private int unreadCount;
    private String announceUrl;

    public String getOperateUrl() {
        return operateUrl;
    }

    public void setScreenFlag(int value) {
        screenFlag = value;
    }

    public void setOperateUrl(String url) {
        operateUrl = url;
    }

    public void setMultipleUrls(String[] urls) {
        multipleUrls = urls;
    }

    public int getScreenFlag() {
        return screenFlag;
    }

    public void setUnreadCount(int value) {
        unreadCount = value;
    }

    public void setAnnounceUrl(String url) {
        announceUrl = url;
    }

    public String getAnnounceUrl() {
        return announceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String[] getMultipleUrls() {
        return multipleUrls;
    }
}
