/*
 * Shows an announcement page inside a dialog view: setData inflates the layout, sets up a WebView
 * and loads the announce URL taken from FloatWindow.bubbleInfo. The WebView clients, the retry
 * button and JsBridge share loadFailed, failedUrl and the error and loading views. A failure
 * reported by either the WebView or page script therefore hides the page and shows the error
 * panel, and retry reverses this. pageUrl, updated on each page start, lets the bridge give out
 * the login access token only while the current page is on the announce host. Closing finishes the
 * container activity and reports a close event.
 */
package com.baidu.platform.floatweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.container.EventType;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.ui2.BaseDialogView;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platformsdk.widget.LollipopFixedWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceView extends BaseDialogView {

    private LollipopFixedWebView webView;
    private ImageView closeButton;
    /**
     * Used for resource lookup, for starting activities and for toasts.
     */
    private Context hostContext;
    private LayoutInflater inflater;
    private Button retryButton;
    /**
     * Last URL reported as failing, either by the WebView or by page script; retry reloads it.
     */
    private String failedUrl = null;
    private View errorView = null;
    /**
     * Set on a failure and cleared by retry; while it is true, reaching 100% progress does not
     * reveal the WebView.
     */
    private boolean loadFailed = false;
    private View loadingView;
    /**
     * Host of the announce URL, captured in setData and compared by isAnnouncePage.
     */
    private String announceHost = null;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while the bridge methods that
     * WebView calls on its own thread read it.
     */
    private volatile String pageUrl = null;

    public AnnounceView(Context context) {
        super(context);
        hostContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void initView() {
    }

    /**
     * Walks back through the WebView history first. With no history left it fires the close
     * button's handler, finishing the container. It does nothing before setData has created the
     * WebView.
     */
    public void goBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
               webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }

    @Override
    public void bindData(EventType event, Object data) {
    }

    @Override
    public void setData(Object data) {
        // Without bubble info or with an empty announce URL nothing is inflated. The container and
        // all views stay null, so goBack does nothing.
        if (FloatWindow.bubbleInfo == null ||
                TextUtils.isEmpty(FloatWindow.bubbleInfo.getAnnounceUrl())) {
            return;
        }
        container = (ViewGroup) View.inflate(
                hostContext, ResourceUtil.getLayoutId(hostContext, "bd_announce_view"), null);

        // The host is parsed once here. A URL without a host gives null, after which
        // isAnnouncePage is always false and getAccessToken returns null.
        announceHost = Uri.parse(FloatWindow.bubbleInfo.getAnnounceUrl()).getHost();
        closeButton = (ImageView) findView(ResourceUtil.getViewId(hostContext, "bd_web_iv_close"));

        //关闭按钮
        closeButton.setOnClickListener(closeListener);

        //加载
        loadingView = findView(ResourceUtil.getViewId(hostContext,"float_web_view_loading"));

        //加载错误
        errorView = (LinearLayout) findView(ResourceUtil.getViewId(hostContext,"bd_layout_net_error"));

        //重试
        retryButton = (Button) findView(ResourceUtil.getViewId(hostContext,"bd_btn_retry"));
        // Retry hides the error panel and clears loadFailed before reloading, so onProgressChanged
        // can show the WebView again when the reload reaches 100%. If no failure was recorded,
        // failedUrl is null and nothing loads.
        retryButton.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v){
                //重新加载
                errorView.setVisibility(View.GONE);
                loadFailed = false;
                if (failedUrl != null) {
                    webView.loadUrl(failedUrl);
                }
            }
        });

        webView = (LollipopFixedWebView) findView(ResourceUtil.getViewId(
                hostContext, "float_web_view"));
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are needed by the page scripts and by the bridge registered
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        String ua = webSettings.getUserAgentString();
        // Appends a fixed SDK token to the stock user agent, so every request from this view
        // carries it.
        ua = new StringBuffer(ua).append(" BaiduMgame/1.9.0.2").toString();
        webSettings.setUserAgentString(ua);
        webSettings.getUserAgentString();
        JsBridge jsBridge = new JsBridge();
        // Exposed to page script under this name; every method marked @JavascriptInterface can be
        // called by any page loaded in this view.
        webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        try {
            // Referer is the announce URL itself. The Gray header is added only when SDK logging
            // is on, the same condition isGrayMode reports to the page.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", FloatWindow.bubbleInfo.getAnnounceUrl());
            if (SdkSettings.getInstance().isLogEnabled()) {
                extraHeaders.put("Gray", "1");
            }
            webView.loadUrl(FloatWindow.bubbleInfo.getAnnounceUrl(), extraHeaders);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading view hides once progress passes 85, before the page fully loads: 86
                // hides it, 85 does not.
                if (newProgress > 85) {
                    if (loadingView != null && loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                // The page is shown only at 100 and only if no failure was recorded, so a failed
                // load stays hidden behind the error panel.
                if (newProgress == 100 && webView != null
                        && webView.getVisibility() != View.VISIBLE
                        && !loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each page URL as it starts; isAnnouncePage reads it to decide whether
                // the token may be returned.
                pageUrl = url;
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.getCookie(url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                failedUrl = failingUrl;
                // Failing URLs that do not start with "http" are kept in failedUrl, but the page
                // stays visible and the error panel hidden.
                if (!failedUrl.startsWith("http") && !failedUrl.startsWith("https")) {
                    return;
                }
                // Marks the failure and clears the cache so a retry fetches fresh content, then
                // swaps the page for the error panel.
                loadFailed = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
                view.setVisibility(View.GONE);
                if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                    errorView.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Any SSL error cancels the load, so the page is not shown.
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links reload in this same view, with the link itself as Referer;
                // returning true tells the WebView the navigation was handled here.
                if (url.startsWith("http") || url.startsWith("https")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", url);
                    if (SdkSettings.getInstance().isLogEnabled()) {
                        extraHeaders.put("Gray", "1");
                    }
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                try {
                    // Other schemes become an ACTION_VIEW intent. If no installed app resolves it,
                    // a toast is posted and the link is consumed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(hostContext.getPackageManager()) == null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(hostContext, "应用未安装", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return true;
                    }
                    String linkUrl = AccountManager.getInstance().getAllowedSchemes(hostContext);
                    boolean openUrl = false;
                    if (!TextUtils.isEmpty(linkUrl)) {
                        String[] linkUrlArr = linkUrl.split("#");
                        if (linkUrlArr != null && linkUrlArr.length > 0) {
                            for (int i = 0; i < linkUrlArr.length; i++) {
                                String link = linkUrlArr[i];
                                if (!TextUtils.isEmpty(link) && url.startsWith(link)) {
                                    openUrl = true;
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    break;
                                }
                            }
                        }
                    }
                    // Unmatched schemes, and any exception thrown above, return false, so the
                    // WebView handles the URL itself.
                    if (openUrl) {
                        hostContext.startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }

            }

        });
    }

    public class JsBridge { // for getAccessToken getSDKVersion
        /**
         * Created with the bridge in setData and bound to that thread's looper. Bridge methods run
         * on a WebView thread, so their view changes are sent here as message 2.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Message 2 is a network error reported by page script; it clears the cache, hides
                // the page and shows the error panel, as onReceivedError does.
                if (msg.what == 2) {
                    if (webView != null) {
                        webView.clearCache(true);
                        webView.setVisibility(View.GONE);
                    }
                    if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        @JavascriptInterface
        public boolean isHorizontalScreen() {
            return PlatformManager.getInstance().isHorizontalScreen();
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return SdkSettings.getInstance().isLogEnabled();
        }

        @JavascriptInterface
        @Deprecated
        public void onTag(String info) {

        }

        @JavascriptInterface
        public String getAccessToken() {
            // The token is returned only while the current page's host equals the announce host;
            // navigating to any other host yields null.
            if (!isAnnouncePage()) {
                return null;
            }
            return BDGameSDK.getLoginAccessToken();

        }

        @JavascriptInterface
        public String getSDKVersion() {
            return "1.9.0.2";

        }

        @JavascriptInterface
        public void onNetError(String url) {
            // Same filter as onReceivedError: only URLs starting with "http" mark the view failed,
            // and others are only stored in failedUrl.
            failedUrl = url;
            if (!failedUrl.startsWith("http") && !failedUrl.startsWith("https")) {
                return;
            }
            loadFailed = true;
            // loadFailed is set at once, while the view change waits for the handler.
            handler.sendEmptyMessage(2);
        }

        @JavascriptInterface
        public void openFullPortraitWebView(String url) {
            FullWebViewActivity.show(hostContext, url, true);
        }

        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.show(hostContext, url);
        }
    }

    private boolean isAnnouncePage() {
        String current = pageUrl;
        if (current == null || announceHost == null) {
            return false;
        }
        return announceHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * handle announce view close
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The container is finished first. If none is attached this throws and the catch
                // below swallows it, so neither report is sent.
                PlatformManager.getInstance().getContainerManager().getContainer().finish();
                JSONObject extendJson = new JSONObject();
                try {
                    extendJson.put("event", "close");
                } catch (JSONException e) {

                }
                // The close is reported twice: as a tag whose extend JSON carries event "close",
                // and as an action record.
                TagManager.reportNow(hostContext, Tag.obtain(78).setExtendJson(extendJson));
                ActionReporter.getInstance(hostContext).report(
                        new ActionData().applyAction("15", "closeAnnounce"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
