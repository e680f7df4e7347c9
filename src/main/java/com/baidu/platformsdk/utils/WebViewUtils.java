/*
 * Turns on JavaScript and DOM storage for a WebView and fits the page to the view's width. It also
 * installs a client that decides, link by link, whether the WebView or another app opens it.
 */
package com.baidu.platformsdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up the SDK's in-dialog web pages (exit ads, H5 pay): scripts and page storage on, web
 * links opened in the view itself, and any other scheme (an app's pay or store link) handed to
 * the app that handles it.
 */
public class WebViewUtils {

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(final Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together these two lay the page out at its viewport width and zoom out so that the whole
        // width fits the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // false lets the WebView load http and https links itself.
                    return false;
                }
                try {
                    // Any other scheme goes to whichever app handles ACTION_VIEW for it. With no
                    // such app the exception is printed and the page stays where it is.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // true in both outcomes, so the WebView never tries to load a scheme it cannot
                // open itself.
                return true;
            }
        });
    }
}
