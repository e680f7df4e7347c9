/*
 * Shows a real-name verification web page inside the SDK's controller host and reports what the
 * page returns to an AuthListener. createView inflates the layout and sets up the WebView with
 * JavaScript and a JsBridge. It also sizes the content below the title on every layout pass and
 * registers a screen on/off receiver. onViewCreated then builds a JSON of user, session and device
 * details, encrypts it, appends it URL-encoded as the param query value and loads the page. The
 * bridge only acts while the loaded URL shares the configured page's scheme and host; the close
 * button reports cancel, and onDestroy unregisters the receiver.
 */
package com.baidu.platformsdk.realname;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platform.resource.AesEncryptor;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platformsdk.widget.LollipopFixedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthH5View extends BaseController implements View.OnClickListener {

    /**
     * Page scripts call these methods on a WebView background thread, not the UI thread, which is
     * why currentUrl, written in onPageStarted, is volatile.
     */
    public class JsBridge {

        @JavascriptInterface
        public boolean isGrayMode() {
            // Gives the page the SDK's log flag under the name isGrayMode.
            return SdkSettings.getInstance().isLogEnabled();
        }

        @JavascriptInterface
        public void onRealNameAuthResult(String json) {
            // Results are ignored unless the current page has the same scheme and host as pageUrl,
            // so a page reached by navigating elsewhere cannot report a verification.
            if (!isAuthPageLoaded()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                String resultCode = jsonObject.getString("ResultCode");
                // Only ResultCode "0" reaches the listener; any other code, or JSON without
                // ResultCode (getString throws), ends silently and the view stays open.
                if (resultCode.equals("0")) {
                    RealNameAuthInfo message = RealNameAuthInfo.parse(json);
                    // The verification version kept in preferences is attached before the listener
                    // sees the info.
                    message.setRealNameAuthVer(PreferenceStore.getAuthenticateVersion(manager.getActivity()));
                    listener.onAuthSuccess(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showToast(String msg) {
            // Empty or null messages show no toast.
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            ToastUtils.showShort(getAppContext(), msg);
        }
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)
                    || "android.intent.action.SCREEN_OFF".equals(action)) {
                // Zeroing lastHeight makes the next landscape layout pass record a fresh baseline
                // instead of comparing against the height from before the screen turned off or on.
                lastHeight = 0;
            }
        }
    }

    public interface AuthListener {
        void onAuthSuccess(RealNameAuthInfo info);

        void onCancel();
    }

    private AuthListener listener;
    private String pageUrl;
    private String accessToken;
    private String sourceId;

    private ImageView closeButton;
    private LollipopFixedWebView webView;

    private String authParams;
    private LinearLayout titleLayout;
    private TextView loadingView;
    private LinearLayout errorLayout;

    /**
     * Baseline visible window height for keyboard detection; 0 means no baseline yet.
     */
    private int lastHeight = 0;
    private ScreenStateReceiver screenReceiver;

    /**
     * Last URL passed to onPageStarted, read by isAuthPageLoaded from the bridge thread.
     */
    private volatile String currentUrl;

    /**
     * Scheme and host are compared ignoring case, while path and query are ignored. A null current
     * URL (before any page starts), a null pageUrl, or a pageUrl without scheme or host returns
     * false.
     */
    private boolean isAuthPageLoaded() {
        String current = currentUrl;
        if (current == null || pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri loaded = Uri.parse(current);
        String scheme = page.getScheme();
        String host = page.getHost();
        return scheme != null && host != null
                && scheme.equalsIgnoreCase(loaded.getScheme())
                && host.equalsIgnoreCase(loaded.getHost());
    }

    /**
     * Works only in landscape. The first call stores the visible window height as baseline, and
     * later calls compare against that same baseline, since lastHeight is only reset by the screen
     * receiver. A smaller height is taken as the keyboard showing, and ll_content is pulled up
     * 88dp with a negative top margin. An equal or larger height restores margin 0.
     */
    private void adjustLayoutForKeyboard(View rootView) {
        LinearLayout layout;
        LinearLayout.LayoutParams params;
        boolean isPortrait = true;
        if (rootView.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;
        }
        // Portrait leaves the layout as it is.
        if (isPortrait) {
        } else {
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.height();
            if (lastHeight == 0) {
                lastHeight = visibleHeight;
            } else {
                //visibleHeight变小，弹出软键盘
                if (lastHeight > visibleHeight) {
                    layout = (LinearLayout) rootView.findViewById(
                            ResourceUtil.getViewId(getActivity(), "ll_content"));
                    params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.topMargin = -OrientationUtils.dpToPx(getAppContext(), 88);
                    layout.setLayoutParams(params);

                    //visibleHeight变大，关闭软键盘
                } else {
                    layout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(getActivity(),
                        "ll_content"));
                    params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.topMargin = 0;
                    layout.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Without an activity nothing is registered and screenReceiver stays null, so
     * unregisterScreenReceiver does nothing.
     */
    private void registerScreenReceiver() {
        if (getActivity() != null) {
            this.screenReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.SCREEN_ON");
            getActivity().registerReceiver(this.screenReceiver, filter);
            return;
        }
    }

    private void unregisterScreenReceiver() {
        // Pairs with registerScreenReceiver; onDestroy calls this before the base teardown.
        if (this.screenReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(this.screenReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; it reports cancel and leaves closing the view to the
        // listener.
        if (v == closeButton) {
            listener.onCancel();
        }
    }

    /**
     * url becomes the page loaded with the param query; tk and from fill the accessToken and from
     * fields of that JSON.
     */
    public AuthH5View(ControllerStack host, String url, String tk, String from,
                      AuthListener listener) {
        super(host);
        this.accessToken = tk;
        this.sourceId = from;
        this.pageUrl = url;
        this.listener = listener;
    }

    @Override
    protected View createView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View rootView = inflater.inflate(
                ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_authenticate_h5"), null);
        closeButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(activity, "imgClose"));

        webView = (LollipopFixedWebView) rootView.findViewById(
                ResourceUtil.getViewId(activity, "webView"));
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        errorLayout = (LinearLayout) rootView.
                findViewById(ResourceUtil.getViewId(activity, "bdp_layout_net_error"));

        titleLayout = (LinearLayout) rootView
                .findViewById(ResourceUtil.getViewId(activity, "auth_h5_title"));
        loadingView = (TextView) rootView
                .findViewById(ResourceUtil.getViewId(activity, "bdp_web_view_loading"));

        // JavaScript must be on for the bridge to work. DOM storage and the app cache let the page
        // keep state, and cache mode -1 is WebSettings.LOAD_DEFAULT. Overview mode with a wide
        // viewport fits the page's width to the view.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(-1);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Page scripts reach the bridge as BaiDuMobileGameJsBridge; renaming it breaks the page's
        // calls.
        webView.addJavascriptInterface(new JsBridge(), "BaiDuMobileGameJsBridge");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading text is hidden once progress passes 85 of 100, not on
                // onPageFinished, which adds nothing here.
                if (newProgress > 85 && loadingView != null
                        && loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                // Recorded before the scheme test so isAuthPageLoaded sees every navigation,
                // including ones that are not https.
                currentUrl = url;
                // Both tests must hold, so only URLs starting with https show the loading text and
                // reach the super call.
                if (url.startsWith("http") && url.startsWith("https")) {
                    super.onPageStarted(view, url, bitmap);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        final String failingUrl) {
                // On a load error the web view and loading text are hidden and the error layout is
                // shown. A new retry listener is set each time, and it reloads the exact failing
                // URL, including the param query when the failure was the first load.
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                Button retry = (Button) errorLayout.findViewById(
                        ResourceUtil.getViewId(activity, "bdp_btn_retry"));
                retry.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        errorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(failingUrl);
                    }
                });
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler,
                                                  String host,
                                                  String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // https URLs are loaded here and return true; others return false, which under
                // default handling also loads them in this WebView.
                if (url.startsWith("http") && url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        // Runs on every layout pass, so sizes are worked out again after rotation or keyboard
        // changes, and it drives adjustLayoutForKeyboard.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int titleheight = titleLayout.getMeasuredHeight();
                        int vWidth = titleLayout.getMeasuredWidthAndState();

                        // available height for the views below the title
                        int height = (OrientationUtils.getScreenHeight(activity))
                                - OrientationUtils
                                .dpToPx(activity, 94);

                        // In portrait, the title's measured width minus 1 replaces the total
                        // height; a 1080px-wide title gives 1079 before the title height is
                        // subtracted.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            height = vWidth - 1;
                        }

                        // The error layout, web view and loading text all get height minus title
                        // height. For example, with a 1080px screen height and 94dp as 282px, a
                        // 100px title leaves 698px.
                        ViewGroup.LayoutParams params = errorLayout.getLayoutParams();
                        params.height = height - titleheight;
                        errorLayout.setLayoutParams(params);
                        errorLayout.setBackgroundColor(Color.TRANSPARENT);

                        params = webView.getLayoutParams();
                        params.height = height - titleheight;
                        webView.setLayoutParams(params);
                        webView.setBackgroundColor(Color.TRANSPARENT);

                        params = loadingView.getLayoutParams();
                        params.height = height - titleheight;
                        loadingView.setLayoutParams(params);
                        loadingView.setBackgroundColor(Color.TRANSPARENT);

                        adjustLayoutForKeyboard(rootView);
                    }
                });

        // One receiver per created view, removed in onDestroy.
        registerScreenReceiver();

        return rootView;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        closeButton.setOnClickListener(this);

        // Parameters are built only for a logged-in user; otherwise authParams stays null.
        try {

            AutoLoginInfo userInfo = LoginManager.getInstance().getLoginUser();
            if (userInfo != null) {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                String bdUid = userInfo.getOauthUid();
                // Guests send guest_ plus their account id in place of an OAuth uid.
                if (userInfo.isGuest()) {
                    bdUid = "guest_" + userInfo.getAccountId();
                }
                // Network and jailbreak flags go as the strings "1" or "0". If any put throws,
                // authParams keeps its earlier value and is not encrypted.
                JSONObject jsonObject = new JSONObject()
                                .put("accessToken", accessToken)
                                .put("bdUid", bdUid)
                                .put("bdUss", userInfo.getBduss())
                                .put("from", sourceId)
                                .put("sessionID", ProtocolContext.getInstance().getSession())
                                .put("appId", ProtocolContext.getInstance().getAppId())
                                .put("sDKVersion", "1.9.0.2")
                                .put("fWVersion", android.os.Build.VERSION.RELEASE)
                                .put("phoneType", android.os.Build.MODEL)
                                .put("resolution",
                                        displayMetrics.widthPixels + "x" + displayMetrics.heightPixels)
                                .put("network",
                                        String.valueOf(
                                        BaseRequest.isWifiConnected(activity) ? 1 : 0))
                                .put("jailbreak", String.valueOf(BaseRequest.isJailbroken() ? 1 : 0))
                                .put("channelID", ProtocolContext.getInstance().getChannelId(activity));
                authParams = jsonObject.toString();
                AesEncryptor encryptor = new AesEncryptor();
                // The plain JSON is replaced by the AesEncryptor output, so only the encrypted
                // form goes into the URL.
                authParams = encryptor.encrypt(authParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The encrypted text is URL-encoded as UTF-8 and added after ?param= on pageUrl.
        StringBuffer buffer = new StringBuffer(pageUrl);
        try {
            buffer.append("?param=" + URLEncoder.encode(authParams, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        webView.loadUrl(buffer.toString());
    }

    @Override
    protected void onDestroy() {
        // Removes the screen receiver registered in createView before the base teardown.
        unregisterScreenReceiver();
        super.onDestroy();
    }
}
