package com.baidu.platformsdk.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Makes a page address loadable: one the server sends without a scheme ("www.a.com/x") gets
 * "http://"; a full one is kept as it is.
 */
public class UrlUtils {

    public static String buildUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
}
