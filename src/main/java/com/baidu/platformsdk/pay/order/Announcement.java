package com.baidu.platformsdk.pay.order;

/**
 * One timed announcement; times are epoch milliseconds, 0 when parsing failed.
 */
public class Announcement {

    private String id;

    private String content;

    private String url;

    private long beginTime;

    private long endTime;

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param beginTime the beginTime to set
     */
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the beginTime
     */
    public long getBeginTime() {
        return beginTime;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        // Prints an empty string in place of a null url; times are left out.
        return "Announcement [id:" + id + ", content:" + content + ", url:" + (url == null ? "" : url) + "]";
    }

}
