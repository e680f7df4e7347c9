/*
 * Shows a payment web page in a WebView and reports its outcome to a PayCallback. setStartUrl and
 * setResultCallback are set before the view is created. onViewCreated configures the WebView,
 * wires retry and loads the start URL through UrlUtils.buildUrl. Navigations whose URL contains
 * BDP_91_SDK_ACTION= are intercepted, and a BDPPayResult action passes its Result code and Message
 * to the callback. Load errors replace the WebView with an error view whose retry reloads the last
 * URL; progress events drive the loading indicator. Pressing back reports code 1000 with a cancel
 * message.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.result.PayCallback;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.UrlUtils;
import com.baidu.platformsdk.widget.LollipopFixedWebView;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 网页充值界面
 *  
 * 
 */
public class WebPayPage extends BaseController {

    /**
     * First URL to load; it must be set before onViewCreated runs.
     */
    private String startUrl;
    private LollipopFixedWebView webView;
    /**
     * Last URL after UrlUtils.buildUrl, used by reload, which passes it through buildUrl again.
     */
    private String currentUrl;
    private PayCallback resultCallback;
    private PayCenterLoadingView loadingView;

    public WebPayPage(ControllerStack controllerStack) {
        super(controllerStack);
    }

    public void setResultCallback(PayCallback callback) {
        resultCallback = callback;
    }

    /**
     * Enables JavaScript and zoom and uses smaller text. Downloads go to DownloadUtils instead of
     * the WebView. The two clients set below handle result interception and loading progress.
     */
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(
                    String url,
                    String userAgent,
                    String contentDisposition,
                    String mimetype,
                    long contentLength) {
                DownloadUtils.startDownload(getActivity(), url);
            }
        });
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebChromeClient(new PayWebChromeClient());
        webView.setWebViewClient(new PayResultWebViewClient());
        webView.requestFocus();
    }

    private void reload() {
        loadWebUrl(currentUrl);
    }

    @Override
    protected View createView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View root = inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_paycenter_layout_webpay"), null);
        webView = (LollipopFixedWebView) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_web"));
        loadingView = (PayCenterLoadingView) root.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_loading_bar"));
        return root;
    }

    @Override
    protected void onViewCreated(Activity activity, View rootView) {
        super.onViewCreated(activity, rootView);
        configureWebView();
        // Retry reloads the last URL and swaps the error view back for the WebView.
        loadingView.setOnRetryListener(new PayCenterLoadingView.RetryListener() {
            @Override
            public void onRetry() {
                reload();
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        loadWebUrl(startUrl);
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed by returning true; the callback, if set, is told the payment was
        // cancelled.
        if (resultCallback != null) {
            resultCallback.onResult(1000, ResourceUtil.getString(getAppContext(), "bdp_passport_pay_cancel"));
        }
        return true;
    }

    protected void loadWebUrl(String url) {
        url = UrlUtils.buildUrl(getAppContext(),url);
        Logger.debug(getClass().getSimpleName(), "loadWebUrl :" + url);
        // Before createView the WebView is null, so the load is skipped and currentUrl is not
        // updated.
        if (webView != null) {
            currentUrl = url;
            webView.loadUrl(url);
        }
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    /**
     * WebView拦截充值结果url,返回结果给调用者
     */
    private class PayResultWebViewClient extends WebViewClient {
        /**
         * Everything from the marker onward is treated as the command string, so the scheme and
         * host before it are ignored. Every URL containing the marker is consumed, even when the
         * action differs or Result is missing or not a number; in that case the callback is not
         * called. Example: "...?BDP_91_SDK_ACTION=BDPPayResult&Result=0&Message=ok" leads to
         * onResult(0, "ok").
         */
        private boolean interceptPayResult(String url) {
            if (url.indexOf("BDP_91_SDK_ACTION=") != -1) {
                String queryString = url.substring(url.indexOf("BDP_91_SDK_ACTION="));
                Pair<String, HashMap<String, String>> cmdMap = parseQuery(queryString);
                if (cmdMap.first.equals("BDPPayResult")) {
                    String resultCode = cmdMap.second.get("Result");
                    String message = cmdMap.second.get("Message");
                    try {
                        Logger.debug(getClass().getSimpleName(), "interceptResult url:" + queryString);
                        int retCode = Integer.valueOf(resultCode);
                        if (resultCallback != null) {
                            resultCallback.onResult(retCode, message);
                        }
                    } catch (NumberFormatException nfe) {
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Removes the 18-character marker and splits the rest on "&". The first piece is the
         * action. Each later piece is split at its first "=" into a URL-decoded key and value, so
         * a value may itself contain "=". Pieces without "=" are skipped, and a repeated key keeps
         * its last value. Example: "BDP_91_SDK_ACTION=BDPPayResult&Result=0&Message=a%20b" gives
         * action "BDPPayResult" and {Result=0, Message=a b}.
         */
        private Pair<String, HashMap<String, String>> parseQuery(String url) {
            StringBuffer query = new StringBuffer(url);
            query.delete(0, 18); // "BDP_91_SDK_ACTION=" delete it
            String[] params = query.toString().split("&");
            String action = "";
            HashMap<String, String> paramsSet = new HashMap<String, String>(2);
            if (params.length > 0) {
                action = params[0];
                for (int i = 1; i < params.length; i++) {
                    String[] pair = params[i].split("=", 2);
                    if (pair.length == 2) {
                        paramsSet.put(URLDecoder.decode(pair [ 0 ]), URLDecoder.decode(pair [ 1 ]));
                    }
                }
            }
            return new Pair<String, HashMap<String, String>>(action, paramsSet);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the error view, hides the WebView and loads about:blank so the failed page is
            // not left behind it.
            loadingView.showError();
            webView.setVisibility(View.GONE);
            webView.clearView();
            webView.loadUrl("about:blank");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors cancel the load rather than proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Intercepted URLs are never loaded; all others get the default handling.
            if (interceptPayResult(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class PayWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // While the error view is showing, progress is ignored so the loading state cannot
            // replace it; at 100 the indicator hides and the WebView becomes visible.
            if (loadingView.isError()) {
                return;
            } else if (newProgress > 0 && newProgress < 100) {
                loadingView.showLoading();
            } else if (newProgress == 100) {
                loadingView.hideLoading();
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }
}
