package com.baidu.platformsdk.banner;

/**
 * Plain holder; both fields start null and the setters take any value.
 */
public class BannerItem {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
