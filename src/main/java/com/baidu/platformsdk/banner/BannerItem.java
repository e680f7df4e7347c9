package com.baidu.platformsdk.banner;

/**
 * Plain holder: the title, the image url and the url a click opens; all start null and the setters
 * take any value.
 */
public class BannerItem {

    private String title;
    private String url;
    private String clickUrl;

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

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
