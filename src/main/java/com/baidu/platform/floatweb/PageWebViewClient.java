/*
 * Drives page loading for FloatWebView. It tracks the current URL and title, turns load failures
 * and slow page starts into the shared error state, and decides where clicked links go. Each page
 * start increments pageGeneration and schedules a TimeoutRunnable, which reports only if its
 * generation is still current and pageFinished is still false.
 */
package com.baidu.platform.floatweb;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.protocol.SdkSettings;

import java.util.HashMap;
import java.util.Map;

class PageWebViewClient extends WebViewClient {
    final FloatWebView floatWebView;
    /**
     * Cleared on each page start and set on finish; TimeoutRunnable reads it.
     */
    boolean pageFinished = false;
    /**
     * Counts page starts so that a timeout from an earlier load can tell it is stale.
     */
    int pageGeneration = 0;

    PageWebViewClient(FloatWebView jsBridge) {
        this.floatWebView = jsBridge;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished = true;
        String title = view.getTitle();
        if (title == null) {
            title = "";
        }
        floatWebView.titleView.setText(title);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CookieManager.getInstance().getCookie(url);
        super.onPageStarted(view, url, favicon);
        // Keeps FloatWebView.pageUrl current for getAccessToken.
        floatWebView.pageUrl = url;
        Handler handler;
        TagManager.reportNow(floatWebView.hostContext, Tag.obtain(76));

        pageFinished = false;
        handler = new Handler(Looper.getMainLooper());
        // Example: starts numbered 1 and 2 come close together. When the first runnable fires 8000
        // ms later, 1 != 2, so only the second can report a timeout.
        handler.postDelayed(new TimeoutRunnable(this,view,url,++pageGeneration), 8000);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // An http(s) failure marks loadFailed, clears the cache, hides the page and shows the
        // error panel. Other URLs are recorded but return before the base class is called.
        floatWebView.errorUrl = failingUrl;
        if (floatWebView.errorUrl.startsWith("http")
                || floatWebView.errorUrl.startsWith("https")) {
            floatWebView.loadFailed = true;
            if (floatWebView.webView != null) {
                floatWebView.webView.clearCache(true);
            }
            view.setVisibility(View.GONE);
            if (floatWebView.netErrorView != null
                    && floatWebView.netErrorView.getVisibility() != View.VISIBLE) {
                floatWebView.netErrorView.setVisibility(View.VISIBLE);
            }

        } else {
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        // The returned flag is ignored, and the request goes on to the base class.
        handler.useHttpAuthUsernamePassword();
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Every certificate error cancels the request, so pages with such errors do not load.
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web links reload in this view with the link itself as Referer, plus the Gray flag when
        // logging is on. It returns true because the load has already been started here.
        if (url.startsWith("http") || url.startsWith("https")) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", url);

            if (SdkSettings.getInstance().isLogEnabled()) {
                headers.put("Gray", "1");
            }

            view.loadUrl(url, headers);
            return true;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager packManager = floatWebView.hostContext.getPackageManager();
                if (intent.resolveActivity(packManager) == null) {
                    view.post(new AppNotInstalledToast(this));
                    return true;
                } else {
                    boolean startDefaltApp = false;
                    String whiteList = AccountManager.getInstance().getAllowedSchemes(floatWebView.hostContext);
                    if (!TextUtils.isEmpty(whiteList)) {
                        String[] arrWhiteList = whiteList.split("#");
                        if (arrWhiteList != null && arrWhiteList.length > 0) {
                            for (int i = 0; i < arrWhiteList.length; i++) {
                                String prefix = arrWhiteList[i];
                                if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    floatWebView.hostContext.startActivity(intent);
                                    startDefaltApp = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (startDefaltApp) {
                        return true;
                    } else {
                        return false;
                    }
                }


            } catch (Exception e) {
                // Any failure while parsing or launching leaves the URL to the WebView.
                return false;
            }

        }
    }
}
