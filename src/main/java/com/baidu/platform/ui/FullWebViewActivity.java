/*
 * Shows one web page full screen inside the SDK and links it to the host app through a JavaScript
 * bridge. The static show methods put the URL, after UrlUtils.buildUrl, and the display flags into
 * an intent. onCreate reads them, sets orientation and window flags, then initViews sets up the
 * WebView, its clients and the bridge before loading the URL. Bridge calls post message codes to
 * messageHandler so that view changes happen on the main thread. The clients and the bridge share
 * loadingFailed, failedUrl and currentUrl, which control the error layout, the retry button and
 * the access-token host check.
 */
package com.baidu.platform.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.BaseActivity;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platformsdk.utils.CompatUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.UrlUtils;
import com.baidu.platformsdk.widget.LollipopFixedWebView;

import java.util.HashMap;
import java.util.Map;

public class FullWebViewActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * * 需要打开的url
     */
    private String url = null;

    /**
     * Its visibility is set by the close-offset flag and by bridge messages 0 and 1. Pressing it
     * goes back in history, or finishes the activity when there is no history.
     */
    private ImageView backButton;

    private ImageView closeButton;

    /**
     * Hidden once load progress passes 85 and never shown again in this class.
     */
    private View loadingView;

    /**
     * 网络异常提示的view
     */
    View netErrorLayout = null;

    /**
     * 是否连接失败
     */
    boolean loadingFailed = false;

    /**
     * 出错的url
     */
    String failedUrl = null;

    /**
     * 重试按钮
     */
    private Button retryButton;

    /**
     * Found in the layout by initViews and destroyed in onPause only when the activity is
     * finishing.
     */
    LollipopFixedWebView webView;

    private LayoutInflater inflater;

    /**
     * Set to this activity in onCreate before initViews runs, because initViews uses it to resolve
     * the loading view id and later to start external apps.
     */
    Context context;

    private TextView toastText;

    private View toastView;

    /**
     * 隐藏后退按钮
     */
    boolean hiddenPassBack = false;

    /**
     * 当前页面的url
     */
    private volatile String currentUrl = null;

    /**
     * This activity keeps no controller stack, so callers always get null.
     */
    @Override
    public ControllerStack getViewControllerManager() {
        return null;
    }

    private boolean isTrustedPage()
    {
        // Reads the volatile field once, because bridge calls run off the main thread while
        // onPageStarted can replace it between the null check and the parse.
        String page = currentUrl;
        if (page == null || url == null)
        {
            return false;
        }
        Uri pageUri = Uri.parse(page);
        Uri baseUri = Uri.parse(url);
        return baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && TextUtils.equals(baseUri.getScheme(), pageUri.getScheme());
    }

    /**
     * Registered as BaiduMobileGameJsBridge. Its methods run on a WebView background thread, so
     * any view change is sent to messageHandler instead of touching views directly.
     */
    public class JsBridge
    {

        /**
         * Can still be called by pages but does nothing.
         */
        @JavascriptInterface
        @Deprecated
        public void onTag(String data)
        {
        }

        /**
         * Sends code 1 to show the back button or code 0 to hide it.
         */
        @JavascriptInterface
        public void showBackButton(boolean show)
        {
            messageHandler.sendEmptyMessage(show ? 1 : 0);
        }

        /**
         * Gives the login access token only to a page whose host and scheme match the launch url.
         * Any other page receives null.
         */
        @JavascriptInterface
        public String getAccessToken() {
            if (!isTrustedPage()) {
                return null;
            }
            return BDGameSDK.getLoginAccessToken();
        }

        /**
         * Always returns the same fixed version string.
         */
        @JavascriptInterface
        public String getSDKVersion() {
            return "1.9.0.2";
        }

        /**
         * Reports the same SdkSettings log flag that adds the Gray header in
         * shouldOverrideUrlLoading.
         */
        @JavascriptInterface
        public boolean isGrayMode() {
            return SdkSettings.getInstance().isLogEnabled();
        }

        /**
         * Lets a page report a network failure itself. Like onReceivedError, it stores failedUrl
         * for the retry button, then sends code 2 so the error layout replaces the page.
         */
        @JavascriptInterface
        public void onNetError(String url) {
            failedUrl = url;
            if (!failedUrl.startsWith("http")
                        && !failedUrl.startsWith("https")) {
                return;
            }

            loadingFailed = true;
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Created with the no-argument Handler constructor during activity construction, so it is
     * bound to the main looper. Code 1 shows and code 0 hides the back button, both ignored until
     * initViews has set backButton. Code 2 swaps the page for the error layout.
     */
    Handler messageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what == 1 && backButton != null)
            {
                backButton.setVisibility(View.VISIBLE);
            }
            else if (msg.what == 0 && backButton != null)
            {
                backButton.setVisibility(View.INVISIBLE);
            }
            else if (msg.what == 2)
            {
                // Clears the cache, including disk files, and hides the page so that only the
                // error layout is visible.
                if (webView != null)
                {
                    webView.clearCache(true);
                    webView.setVisibility(View.GONE);
                }

                if (netErrorLayout != null)
                {
                    if (netErrorLayout.getVisibility() != View.VISIBLE)
                    {
                        netErrorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Passes isPortrait false, so the orientation is not locked.
     */
    public static void show(Context context, String url)
    {
        show(context, url, false);
    }

    /**
     * A null url puts no URL extra in the intent, and onCreate then leaves the url field null.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
     */
    public static void show(Context context, String url, boolean isPortrait)
    {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        if (null != url)
        {
            url = UrlUtils.buildUrl(context, url);
            intent.putExtra("URL", url);
        }
        intent.putExtra("PORTRAIT", isPortrait);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the extras for a close button replaced by the back button and for hiding the page's
     * #goBack element.
     */
    public static void show(Context context, String url, boolean isPortrait, boolean btnCloseOffset, boolean hiddenPassBack)
    {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        if (null != url)
        {
            url = UrlUtils.buildUrl(context, url);
            intent.putExtra("URL", url);
        }
        intent.putExtra("PORTRAIT", isPortrait);
        intent.putExtra("BTN_CLOSE_LEFT_OFFSET", btnCloseOffset);
        intent.putExtra("HIDDEN_PASS_BACK", hiddenPassBack);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Destroys the WebView only when the activity is finishing. A pause for another screen
     * therefore keeps the loaded page.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (isFinishing())
        {
            webView.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // An empty or missing extra leaves the url field at null.
        String url = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(url))
        {
            this.url = url;
        }
        boolean isPortrait = getIntent().getBooleanExtra("PORTRAIT", false);
        boolean btnCloseOffset = getIntent().getBooleanExtra("BTN_CLOSE_LEFT_OFFSET", false);
        hiddenPassBack = getIntent().getBooleanExtra("HIDDEN_PASS_BACK", false);
        // Android 8.0 (API 26) throws when a translucent or floating activity requests a fixed
        // orientation, so the portrait lock is skipped in that case.
        if (isPortrait && (Build.VERSION.SDK_INT != 26 || !CompatUtils.isTranslucentOrFloating(this))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Immersive sticky mode hides both system bars and lets content lay out under
                // them. A swipe shows the bars only briefly.
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        // Lets the page extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getBaseContext(), "bdp_transparent"));
        setContentView(ResourceUtil.getLayoutId(getBaseContext(), "bd_fullweb"));
        ActivityUtils.setupWindow(this);
        inflater = LayoutInflater.from(this);
        context = this;
        // Must follow setContentView and the context assignment, because initViews looks up views
        // in this layout and uses context.
        initViews(btnCloseOffset);

    }

    /**
     * Refreshes the cached screen metrics after a rotation or other configuration change handled
     * by this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DeviceUtils.refreshScreenInfo(getBaseContext());
    }

    @SuppressLint("SetJavaScriptEnabled") private void initViews(boolean btnCloseOffset)
    {
        closeButton = (ImageView) findViewById(ResourceUtil.getViewId(this, "bd_web_iv_close"));

        backButton = (ImageView) findViewById(ResourceUtil.getViewId(this, "bd_iv_web_back"));

        // With the offset flag, the back button takes the place of the close button. onClick then
        // finishes the activity when there is no history left.
        if(btnCloseOffset)
        {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }

        loadingView = FullWebViewActivity.this.findViewById(ResourceUtil.getViewId(FullWebViewActivity.this.context, "float_web_view_loading"));

        toastView = inflater.inflate(ResourceUtil.getLayoutId(this, "bd_floatview_custom_toast"), null);
        toastText = (TextView) toastView.findViewById(ResourceUtil.getViewId(this, "textView"));

        netErrorLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "bd_layout_net_error"));
        retryButton = (Button) findViewById(ResourceUtil.getViewId(this, "bd_btn_retry"));
        retryButton.setOnClickListener(new View.OnClickListener()
        {

            // Hides the error layout and reloads failedUrl. The WebView stays GONE until
            // onProgressChanged reaches 100 with loadingFailed cleared here.
            @Override
            public void onClick(View v)
            {
                //设置layout为不可见
                netErrorLayout.setVisibility(View.GONE);
                //设置加载状态为false
                loadingFailed = false;
                if (failedUrl != null)
                {
                    webView.loadUrl(failedUrl);
                }
            }
        });
        webView = (LollipopFixedWebView) FullWebViewActivity.this.findViewById(ResourceUtil.getViewId(FullWebViewActivity.this, "float_web_view"));
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the bridge and for the #goBack style injection.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // A fixed zoom of 100 keeps page text from scaling with the system font size.
        webSettings.setTextZoom(100);

        JsBridge jsBridge = new JsBridge();
        // Pages call the bridge methods through this global name.
        webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The spinner is hidden above 85. The page is shown only at 100 and only when no
                // failure has been recorded, so a failed load stays hidden behind the error
                // layout.
                if (newProgress > 85
                                    && loadingView != null
                                    && loadingView.getVisibility() != View.GONE)
                {
                    loadingView.setVisibility(View.GONE);
                }
                if (newProgress == 100)
                {
                    if (webView != null)
                    {
                        if (webView.getVisibility() != View.VISIBLE)
                        {
                            if (!loadingFailed)
                            {
                                webView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            // Shared by the page callbacks and the timeout task. The generation counter increases
            // on every page start, so a timer from an earlier load can see that it is outdated.
            // Example: start A takes generation 1 and start B takes generation 2 at 3 s; A's timer
            // fires at 8 s, sees 1 != 2 and does nothing.
            private boolean pageFinished = false;
            private int pageGeneration = 0;
            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (hiddenPassBack) {
                    // Appends a style that hides #goBack. The same injection also runs in
                    // onPageStarted, and each run adds another style element.
                    webView.evaluateJavascript("var style = document.createElement('style'); style.innerHTML = '#goBack{display:none;}'; document.head.appendChild(style);", null);
                }
                super.onPageFinished(view, url);
                pageFinished = true;
                view.getTitle();
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon)
            {
                if (hiddenPassBack) {
                    webView.evaluateJavascript("var style = document.createElement('style'); style.innerHTML = '#goBack{display:none;}'; document.head.appendChild(style);", null);
                }
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);

                super.onPageStarted(view, url, favicon);

                // Reports tag 76 on every page start, including redirects and retries.
                TagManager.reportNow(context, Tag.obtain(76));
                pageFinished = false;
                currentUrl = url;
                // Captures this load's generation so the delayed task can check whether it is
                // still the current load.
                final int generation = ++pageGeneration;
                // 开启8s定时，8s后未加载完成的页面，需要认为是加载超时
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == pageGeneration && !pageFinished) {
                            // Sends the timeout through onReceivedError with code 540, which
                            // stores the URL for retry and shows the error layout, then reports
                            // tag 53. This runs only when no newer load has started and this one
                            // has not finished.
                            onReceivedError(view, 540, "请求超时", url);

                            TagManager.reportNow(FullWebViewActivity.this.context, Tag.obtain(53));
                        }
                    }
                }, 8000);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
            {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }


            // Reached from WebView load errors and from the 8 second timeout. Setting
            // loadingFailed keeps the page hidden even after progress reaches 100, until retry
            // clears it.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url)
            {
                failedUrl = url;
                if (!failedUrl.startsWith("http")
                                    && !failedUrl.startsWith("https"))
                {
                    return;
                }
                loadingFailed = true;
                if (webView != null)
                {
                    webView.clearCache(true);
                }

                view.setVisibility(View.GONE);
                if (netErrorLayout != null)
                {
                    if (netErrorLayout.getVisibility() != View.VISIBLE)
                    {
                        netErrorLayout.setVisibility(View.VISIBLE);
                    }
                }

                super.onReceivedError(view, errorCode, description, url);
            }

            // Every certificate error cancels the load, so a page with an SSL error is never
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                if (handler != null)
                {
                    handler.cancel();
                }
            }

            // Reloads http and https links directly with a Referer header set to the target URL,
            // plus a Gray header when logging is enabled. It returns true so the WebView does not
            // load them a second time. For other schemes, an app is started only if one resolves
            // the intent and the URL starts with an allowed prefix. If no app resolves, a toast is
            // shown. Any other case, including an exception, returns false and the WebView handles
            // the link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url)
            {
                if(!(url.startsWith("http") || url.startsWith("https")))
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if(intent.resolveActivity(getPackageManager()) != null)
                        {
                            // 只有以配置中"#"分隔的前缀开头的链接才拉起外部应用
                            String schemes = AccountManager.getInstance().getAllowedSchemes(context);
                            if (!TextUtils.isEmpty(schemes)) {
                                String[] prefixes = schemes.split("#");
                                for (String prefix : prefixes) {
                                    if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        return true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Posted to the view's thread so the toast is created on the main
                            // thread. The link is still consumed.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
                else
                {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url);
                    if (SdkSettings.getInstance().isLogEnabled()) {
                        extraHeaders.put("Gray", "1");
                    }
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                return false;
            }
        });

        // Both buttons go through onClick, which tells them apart by reference.
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // 加载需要显示的网页
        webView.loadUrl(url);
        // Stretches the window to full size, and overridePendingTransition(0, 0) removes the
        // opening animation.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        overridePendingTransition(0, 0);
    }


    /**
     * The close button always finishes the activity. The back button goes back in history and
     * finishes only when there is nothing to go back to.
     */
    @Override
    public void onClick(View view)
    {
        if (view == closeButton
                            || (view == backButton && !webView.canGoBack()))
        {
            finish();
        }
        else if (view == backButton)
        {
            webView.goBack();
        }
    }
}
