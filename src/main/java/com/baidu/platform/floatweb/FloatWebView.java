/*
 * Shows a web page inside a platform dialog view, wires its header buttons, a keyboard-driven
 * header margin, a network-error screen and file downloads, and exposes a JavaScript bridge
 * through which the page drives account, payment, clipboard, dialer and app-launch actions.
 * setData must run before anything else: it inflates the layout, finds every widget, configures
 * the WebView and loads the referer URL, so the listeners, the handler and the bridge methods all
 * depend on fields it fills. Bridge methods are called by WebView off the UI thread, and some hand
 * their UI work to the handler through message codes 0, 1 and 2 or posted runnables. Downloads go
 * through DownloadManager; the last enqueued id and file name are saved in shared preferences and
 * read back by the completion receiver, registered in the constructor, to open the package
 * installer.
 */
package com.baidu.platform.floatweb;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.UnreadNotifier;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platform.statistics.StatisticsTracker;
import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platform.resource.AesEncryptor;
import com.baidu.platform.resource.GlobalConfig;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.ui.notice.NoticeDialogManager;
import com.baidu.platform.ui2.BaseDialogView;
import com.baidu.platform.ui2.FullScreenDialog;
import com.baidu.platform.container.EventType;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWebView extends BaseDialogView {

    /**
     * Loading overlay, hidden once page progress passes 85 percent.
     */
    private View loadingView;
    private ImageView closeButton;
    private ImageView backButton;
    /**
     * Custom toast layout inflated in setData and reused by every showToast call; toastTextView
     * lives inside it.
     */
    private View toastView;
    /**
     * Layout shown inside progressDialog; inflated once in setData and attached when the dialog is
     * first created.
     */
    private View progressView;
    private TextView progressTextView;
    private LinearLayout headerLayout;
    private Toast toast;
    private TextView toastTextView;
    Context hostContext;
    /**
     * URL passed to setData; it is the first page loaded, the Referer header, and the host that
     * getAccessToken compares against.
     */
    private String referer;
    /**
     * Volatile because it is read from JavaScript bridge calls, which run on a different thread
     * from the UI code that sets it.
     */
    volatile String pageUrl;
    /**
     * Encrypted user JSON computed in setData and handed back to the page by getPublicParameter.
     */
    private String publicParameter;
    /**
     * Callback name stored by uploadImage; nothing in this class reads it back.
     */
    private String uploadCallback;
    WebView webView;
    public ScrollView scrollView;
    TextView titleView;
    /**
     * URL last reported by the page through onNetError; the retry button reloads it and does
     * nothing while it is still null.
     */
    String errorUrl = null;
    View netErrorView = null;
    private Button retryButton;
    private FullScreenDialog progressDialog = null;
    /**
     * Set by onNetError and cleared by retry; while true, a finished load (progress 100) does not
     * make the WebView visible again.
     */
    boolean loadFailed = false;
    /**
     * Despite the name, holds the height of the last visible window frame, not a keyboard height;
     * 0 means no frame has been measured yet.
     */
    private int lastKeyboardHeight;
    DownloadCompleteReceiver downloadReceiver;
    /**
     * Chosen in setData along with the layout; selects which dimension resources the keyboard
     * listener applies to the header.
     */
    private boolean landscape = true;
    /**
     * Finishes the whole platform container rather than just this view; errors are printed and
     * swallowed so a missing container does not crash the click.
     */
    private android.view.View.OnClickListener closeClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                PlatformManager.getInstance().getContainerManager()
                        .getContainer().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Back arrow follows WebView history and falls through to closing when there is none (see
     * goBack).
     */
    private android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    private LayoutInflater inflater;

    /**
     * Message codes: 1 shows the back arrow, 0 makes it INVISIBLE (it keeps its layout space), 2
     * switches to the error screen by clearing the cache, hiding the WebView and showing
     * netErrorView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            } else if (msg.what == 0 && backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            } else if (msg.what == 2) {
                if (webView != null) {
                    webView.clearCache(true);
                    webView.setVisibility(View.GONE);
                }

                if (netErrorView != null
                        && netErrorView.getVisibility() != View.VISIBLE) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
            }
        };
    };

    /**
     * Registers the download-complete receiver right away, so completions are caught before
     * setData has built any views.
     */
    public FloatWebView(Context context) {
        super(context);
        this.hostContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        registerDownloadReceiver();
    }

    @Override
    protected void initView() {
    }

    @Override
    public void setData(Object data) {
        if (data != null) {
            // The cast means callers must pass a String URL; a null keeps the previous referer,
            // and an empty one skips the initial load below.
            referer = (String) data;
        }

        publicParameter = JsonInfoHolder.getBuilder().toUserJson();
        // The encrypted form replaces the plain JSON, so getPublicParameter returns ciphertext
        // once setData has run.
        publicParameter = new AesEncryptor().encrypt(publicParameter);

        // The landscape layout is used only when the platform reports a horizontal game and the
        // recorded orientation is portrait; every other combination gets the standard layout and
        // landscape becomes false.
        if (PlatformManager.getInstance().isHorizontalScreen()
                && GlobalConfig.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            container = (ViewGroup) View.inflate(hostContext, ResourceUtil
                    .getLayoutId(hostContext, "bd_floatview_landscape_h5"), null);
            landscape = true;
        } else {
            container = (ViewGroup) View.inflate(hostContext, ResourceUtil
                    .getLayoutId(hostContext, "bd_floatview_h5"), null);
            landscape = false;
        }
        // Watches the visible window height to detect the soft keyboard and moves the header's top
        // margin so it stays on screen while typing.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        container.getWindowVisibleDisplayFrame(r);
                        int newHeight = r.height();
                        // The first measurement only records the height; later ones compare
                        // against it.
                        if (lastKeyboardHeight != 0) {
                            if (lastKeyboardHeight == newHeight) {
                                return;
                            }

                            // 软键盘弹起
                            if (lastKeyboardHeight - newHeight > 200) {
                                if (landscape && newHeight < 600
                                        || (!landscape && newHeight < 1000)) {
                                    try {
                                        LinearLayout headerLayout = (LinearLayout) container
                                                .findViewById(ResourceUtil
                                                        .getViewId(
                                                                hostContext,
                                                                "bd_layout_prefecture_header"));
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLayout
                                                .getLayoutParams();
                                        if (landscape) {
                                            params.topMargin = (int) hostContext
                                                    .getResources().getDimension(
                                                            ResourceUtil.getDimenId(
                                                                    hostContext, "bd_op_land_margin_keyboard_top"));
                                        } else {
                                            params.topMargin = (int) hostContext
                                                    .getResources()
                                                    .getDimension(
                                                            ResourceUtil.getDimenId(
                                                                    hostContext,
                                                                    "bd_op_portrait_keyboard_top"));
                                        }
                                        headerLayout.setLayoutParams(params);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (newHeight - lastKeyboardHeight > 200) {
                                // 软键盘收起
                                try {
                                    LinearLayout headerLayout = (LinearLayout) container
                                            .findViewById(ResourceUtil
                                                    .getViewId(
                                                            hostContext,
                                                            "bd_layout_prefecture_header"));
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLayout
                                            .getLayoutParams();
                                    if (landscape) {
                                        params.topMargin = (int) hostContext
                                                .getResources().getDimension(
                                                        ResourceUtil.getDimenId(hostContext, "bd_op_land_margin_top"));
                                    } else {
                                        params.topMargin = (int) hostContext
                                                .getResources()
                                                .getDimension(
                                                        ResourceUtil.getDimenId(
                                                                hostContext, "bd_op_portrait_top"));
                                    }
                                    headerLayout.setLayoutParams(params);
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Changes of 200 px or less return without updating the stored
                                // height, so several small steps are still measured against the
                                // last large change.
                                return;
                            }

                        }
                        lastKeyboardHeight = newHeight;

                    }
                });
        // These lookups depend on container having just been inflated above; calling them before
        // that step would find nothing.
        headerLayout = (LinearLayout) findView(ResourceUtil.getViewId(hostContext,
                "bd_layout_prefecture_header"));
        titleView = (TextView) headerLayout.findViewById(ResourceUtil
                .getViewId(hostContext, "bd_tv_title"));
        titleView.setText(getString("bd_float_view_title"));
        closeButton = (ImageView) headerLayout.findViewById(ResourceUtil
                .getViewId(hostContext, "bd_web_iv_close"));
        closeButton.setOnClickListener(closeClickListener);
        backButton = (ImageView) headerLayout.findViewById(ResourceUtil
                .getViewId(hostContext, "bd_iv_web_back"));
        backButton.setOnClickListener(backClickListener);

        loadingView = findView(ResourceUtil.getViewId(hostContext,
                "float_web_view_loading"));

        progressView = inflater.inflate(ResourceUtil.getLayoutId(hostContext,
                "bd_common_progress_small"), null);
        progressTextView = (TextView) progressView.findViewById(ResourceUtil
                .getViewId(hostContext, "tv_progress_small_title"));
        scrollView = (ScrollView) findView(ResourceUtil.getViewId(hostContext,
                "bd_scrollview"));
        toastView = inflater.inflate(ResourceUtil.getLayoutId(hostContext,
                "bd_floatview_custom_toast"), null);
        toastTextView = (TextView) toastView.findViewById(ResourceUtil
                .getViewId(hostContext, "textView"));
        netErrorView = (LinearLayout) findView(ResourceUtil.getViewId(hostContext,
                "bd_layout_net_error"));
        retryButton = (Button) findView(ResourceUtil.getViewId(hostContext,
                "bd_btn_retry"));
        // Retry hides the error screen and clears loadFailed before reloading, so reaching 100
        // percent progress can show the WebView again.
        retryButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                loadFailed = false;
                if (errorUrl != null) {
                    webView.loadUrl(errorUrl);
                }
            }
        });
        webView = (WebView) findView(ResourceUtil.getViewId(hostContext,
                "float_web_view"));

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setTextZoom(100);

        String userAgent = ws.getUserAgentString();

        // Adds an SDK marker to the default user agent so pages can recognise this host;
        // getSDKVersion returns the same version text.
        userAgent = new StringBuffer(userAgent).append(" BaiduMgame/1.9.0.2").toString();
        ws.setUserAgentString(userAgent);
        ws.getUserAgentString();
        JsBridge jsBridge = new JsBridge();
        // Every @JavascriptInterface method of JsBridge becomes callable from page script under
        // this object name.
        webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");
        webView.setDownloadListener(new DownloadStartListener());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Only a non-empty referer triggers a load; the page URL doubles as its own Referer
        // header.
        if (!TextUtils.isEmpty(referer)) {
            try {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", referer);

                // The extra Gray header is sent only when SDK logging is on, which is also what
                // isGrayMode reports to the page.
                if (SdkSettings.getInstance().isLogEnabled()) {
                    headers.put("Gray", "1");
                }

                // pageUrl starts equal to referer, so getAccessToken's host check passes for the
                // first page.
                pageUrl = referer;
                webView.loadUrl(referer, headers);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The chrome client is installed after loadUrl is called; progress and title callbacks are
        // still delivered on the UI thread later, once the load actually runs.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Above 85 percent the loading overlay is hidden; at exactly 100 the WebView is
                // shown unless onNetError has marked the load as failed.
                if (newProgress > 85) {
                    if (loadingView != null
                            && loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                if (newProgress == 100) {
                    if (webView != null
                            && webView.getVisibility() != View.VISIBLE) {
                        if (!loadFailed) {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles overwrite the header title set from the string resource earlier in
                // setData.
                if (title != null) {
                    titleView.setText(title);
                }
            }

        });

        webView.setWebViewClient(new PageWebViewClient(this));


    }

    @Override
    public void bindData(EventType e, Object data) {

    }

    @Override
    public void onShow() {
        // Drops the reference so the next showProgressView creates a new dialog; the old dialog is
        // not dismissed here.
        if (progressDialog != null) {
            progressDialog = null;
        }

        // Unregisters the receiver added in the constructor when the view is shown.
        unregisterDownloadReceiver();
    }

    @Override
    public void onHide() {
        if (webView != null) {
            if (!TextUtils.isEmpty(webView.getUrl())) {
                if (!webView.getUrl().contains("certification")) {
                    super.onHide();
                } else {
                    super.onHide();
                }
            } else {
                super.onHide();
            }
        }
    }

    /**
     * Walks back through WebView history first; with no history left it clicks the close button,
     * which finishes the container.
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

    /**
     * Turns every WebView download into a DownloadManager request for an installable package, or
     * opens the installer directly when the file already exists on disk.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Without a context or URL there is nothing to enqueue, so the download is ignored.
            if (hostContext == null || url == null) {
                return;
            }

            try {
                DownloadManager dm = (DownloadManager) hostContext
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Uri danUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(
                        danUri);

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                if (Build.VERSION.SDK_INT >= 11) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                // The MIME type is forced to a package archive whatever the server reports in
                // mimetype.
                request.setMimeType("application/vnd.android.package-archive");
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                File saveDirFile = new File(ActivityUtils.apkDir);
                if (!saveDirFile.exists() || !saveDirFile.isDirectory()) {
                    saveDirFile.mkdirs();
                }
                String fileName = null;

                int apkIndex = url.lastIndexOf("apk");
                String subUrl = null;
                int slashIndex = 0;
                if (apkIndex != -1) {
                    subUrl = url.substring(0, apkIndex + "apk".length());
                    slashIndex = subUrl.lastIndexOf('/');
                }

                // slashIndex stays 0 and subUrl stays null when the URL has no "apk", which sends
                // control to the guessFileName branch.
                if (slashIndex != -1 && subUrl != null) {
                    if (apkIndex != -1 && apkIndex > slashIndex) {
                        fileName = subUrl.substring(slashIndex + 1, apkIndex + "apk".length());
                    } else {
                        fileName = subUrl.substring(slashIndex + 1);
                    }

                    if (fileName != null) {
                        File apkFile = new File(ActivityUtils.apkDir + fileName);
                        // A file of that name already in apkDir is opened in the installer and no
                        // new download is enqueued.
                        if (apkFile.exists()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile),
                                    "application/vnd.android.package-archive");
                            hostContext.startActivity(intent);
                            return;

                        } else {
                            request.setDestinationInExternalPublicDir(
                                    ActivityUtils.publicDownloadDir, fileName);
                        }
                    }
                } else {
                    // no "apk" in the url: name the file from the url and its headers
                    fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    request.setDestinationInExternalPublicDir(
                            ActivityUtils.publicDownloadDir, fileName);
                }

                // Only the latest id and its "id#fileName" record are kept; a second download
                // overwrites them, so the receiver then acts only on that one. Any exception in
                // this method drops the download silently.
                long downloadId = dm.enqueue(request);
                SharedPreferences sp = hostContext.getSharedPreferences(
                        "download_id_list", Context.MODE_PRIVATE);
                sp.edit().putLong("download_id", downloadId).commit();
                StringBuffer sb = new StringBuffer().append(downloadId)
                        .append("#").append(fileName);
                sp.edit().putString("download_install", sb.toString().trim())
                        .commit();
            } catch (Exception e) {
            }
        }

    }
    /**
     * Returns true as soon as one of the two listed package names appears among the installed
     * packages (case-insensitive), otherwise false.
     */
    public static boolean isQqInstalled(Context context) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite")
                        || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return installed;
    }

    /**
     * Methods page script can call; WebView runs them on its own background thread, so UI changes
     * go through handler where needed.
     */
    public class JsBridge {



        @JavascriptInterface
        public void openQQ(String qq){
            if (isQqInstalled(hostContext)) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                hostContext.startActivity(intent);
            }else {
                String tipNoQq = hostContext.getResources().getString(
                        ResourceUtil
                                .getStringId(hostContext, "bd_opertioan_no_qq"));
                showToast(tipNoQq);
            }
        }
        @JavascriptInterface
        public void bindPhoneNumber() {

            // Each account action logs its own event code and names itself to the statistics
            // tracker before calling into the SDK.
            StatisticsTracker.getInstance().trackEvent("15");
            StatisticsTracker.getInstance().initialize(
                    hostContext,
                    "cp_account_bind_phonenumber");
            // Users who already have a bound number get the change-number flow; everyone else gets
            // the bind flow.
            if (BDGameSDK.hasBindPhoneNum(PlatformManager.getInstance().getContext())) {
                BDGameSDK.changeBindPhoneNum(PlatformManager.getInstance().getContext());
            } else {
                BDGameSDK.bindPhoneNum(PlatformManager.getInstance().getContext());
            }

        }

        @JavascriptInterface
        public void changeAccount() {
            StatisticsTracker.getInstance().trackEvent("16");
            StatisticsTracker.getInstance().initialize(
                    hostContext,
                    "cp_account_change_accountid");

            // The container is finished before the user-state message with code 2005 is
            // dispatched.
            PlatformManager.getInstance().getContainerManager().getContainer()
                    .finish();
            ActionDispatcher.dispatch(JsonInfoHolder
                    .getBuilder()
                    .userStateJson(2005, null, null, null));
        }

        @JavascriptInterface
        public void closeFloatView() {
            PlatformManager.getInstance().getContainerManager().getContainer()
                    .finish();
        }

        @JavascriptInterface
        public void closeProgressView() {
            // Assumes hostContext is an Activity; the dialog is dismissed only while that activity
            // is alive and the dialog is showing, and dismiss errors are ignored.
            Activity activity = (Activity) hostContext;
            if (activity != null && !activity.isFinishing()
                    && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @JavascriptInterface
        public void copy(String s){
            ClipboardManager cmb = (ClipboardManager) hostContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Puts the page-supplied text on the system clipboard as plain text labelled "text".
            cmb.setPrimaryClip(ClipData.newPlainText("text", s));

        }

        @JavascriptInterface
        public void dial(String phone){
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            hostContext.startActivity(intent);
        }

        @JavascriptInterface
        public synchronized void downloadGame(String info, String gameDetailUrl,
                                              String downUrl, String size, String packageName,
                                              String versionName, String androDb) {
        }

        @JavascriptInterface
        public synchronized void enterDownLoadManager() {

        }

        @JavascriptInterface
        public String getAccessToken(){
            // The login token is returned only when the current page's host equals the referer's
            // host; it is null when pageUrl is null or the hosts differ.
            if (pageUrl == null || !TextUtils.equals(Uri.parse(referer).getHost(), Uri.parse(pageUrl).getHost())) {
                return null;
            }
            return BDGameSDK.getLoginAccessToken();
        }

        @JavascriptInterface
        public synchronized int getDownLoadNum() {
            return 0;
        }

        @JavascriptInterface
        public String getPublicParameter() {
            // Falls back to the unencrypted user JSON when setData has not yet set the encrypted
            // value.
            if (publicParameter != null) {
                return publicParameter;
            } else {
                return JsonInfoHolder.getBuilder().toUserJson();
            }
        }

        @JavascriptInterface
        public void getRechargeHistory() {
            if (PlatformManager.getInstance().getContext() != null) {
                BDGameSDK.enterRechargeHistory(PlatformManager.getInstance().getContext());
            }
        }

        @JavascriptInterface
        public String getSDKVersion(){return "1.9.0.2";}

        @JavascriptInterface
        public void h5GuideInstall() {
            showInstallGuide();
        }

        @JavascriptInterface
        public boolean hasBindPhoneNum() {
            // Any SDK exception is reported to the page as not bound.
            try {
                return BDGameSDK.hasBindPhoneNum(PlatformManager.getInstance().getContext());
            } catch (Exception e) {
                return false;
            }
        }

        @JavascriptInterface
        public boolean isGrayMode(){
            return SdkSettings.getInstance().isLogEnabled();
        }

        @JavascriptInterface
        public boolean isHorizontalScreen() {
            return PlatformManager.getInstance().isHorizontalScreen();
        }

        @JavascriptInterface
        public synchronized boolean isInstall(String packageName) {
            // getPackageInfo throws NameNotFoundException for missing packages; the exception is
            // swallowed and leaves info null, so the result is false.
            boolean flag = false;
            PackageInfo info = null;
            try {
                info = hostContext.getPackageManager().getPackageInfo(packageName,
                        0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            if (info != null) {
                flag = true;
            }

            return flag;
        }

        @JavascriptInterface
        public void modifyPassword() {
            StatisticsTracker.getInstance().trackEvent("14");
            StatisticsTracker.getInstance().initialize(
                    hostContext,
                    "cp_account_modify_password");
            BDGameSDK.modifyPassword(PlatformManager.getInstance().getContext());
        }

        @JavascriptInterface
        public void onNetError(String url) {
            errorUrl = url;
            // Only http and https URLs switch to the error screen; any other scheme is still
            // stored as errorUrl for retry but changes nothing on screen.
            if (errorUrl.startsWith("http") || errorUrl.startsWith("https")) {
                loadFailed = true;
                handler.sendEmptyMessage(2);
            }
        }

        @JavascriptInterface
        public void onRealNameAuthResult(String json) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                String resultCode = jsonObject.getString("ResultCode");
                // Only ResultCode "0" is acted on. The stored JSON gets the current auth version
                // added and is saved under the BaiduOauthID, and the logged-in user's login source
                // and expiry come from the parsed response.
                if (resultCode.equals("0")) {
                    String id = jsonObject.getString("BaiduOauthID");
                    jsonObject.put("realNameAuthVer", PreferenceStore.getAuthenticateVersion(hostContext));
                    PreferenceStore.saveAuthenticateState(hostContext, id, jsonObject.toString());

                    RealNameAuthInfo authInfo = RealNameAuthInfo.parse(json);
                    AutoLoginInfo loginInfo = LoginManager.getInstance().getLoginUser();
                    if (loginInfo != null) {
                        // The login source comes from the real-name flag parsed as an int; an
                        // expiry is set only when an anti-addiction time is present.
                        loginInfo.setLoginSource(Integer.parseInt(authInfo.getIsRealNameAuth()));
                        if (!TextUtils.isEmpty(authInfo.getAntiAddictionTime())) {
                            loginInfo.setExpireTime(Long.parseLong(authInfo.getAntiAddictionTime()));
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Deprecated
        @JavascriptInterface
        public void onTag(String s){}

        @JavascriptInterface
        public void openFullPortraitWebView(String url) {
            FullWebViewActivity.show(hostContext, url, true);
        }

        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.show(hostContext, url);
        }

        @JavascriptInterface
        public synchronized void pay(final String orderId, final String orderGoodsName,
                        final String orderTotalAmount, final String ext,
                        boolean isOneStepPaying) {

            try {

                final PayOrderInfo orderInfo = new PayOrderInfo();
                orderInfo.setCooperatorOrderSerial(orderId);
                orderInfo.setProductName(orderGoodsName);
                // The amount is parsed as whole cents with a ratio of 1; a non-numeric amount
                // throws, is caught below, and no payment starts.
                orderInfo.setTotalPriceCent(Long.parseLong(orderTotalAmount));
                orderInfo.setRatio(1);
                orderInfo.setExtInfo(ext);
                orderInfo.setCpUid(BDGameSDK.getLoginUid());
                if (isOneStepPaying) {
                    orderInfo.isPurchaseBaiduGoods = "true";
                }

                BDGameSDK.pay((Activity) hostContext, orderInfo, null,
                        new IResponse<PayOrderInfo>() {
                            @Override
                            public void onResponse(int resultCode,
                                                   String resultDesc, PayOrderInfo orderInfo) {
                                String payDesc;
                                // Result 0 means success, -31 failure, -30 cancelled; any other
                                // code means the order was submitted with an unknown outcome.
                                switch (resultCode) {
                                    case 0: {
                                        payDesc = "支付成功:" + resultDesc;
                                    }
                                    break;
                                    case -31: {
                                        payDesc = "支付失败：" + resultDesc;
                                    }
                                    break;
                                    case -30: {
                                        payDesc = "取消支付";
                                    }
                                    break;
                                    default: {
                                        payDesc = "订单已经提交，支付结果未知";
                                    }
                                    break;
                                }
                                Toast.makeText(hostContext, payDesc,
                                        Toast.LENGTH_LONG).show();

                                // Passes the raw result code back to the page through its
                                // androidPayCallback script function.
                                webView.loadUrl("javascript:androidPayCallback("
                                        + resultCode + ")");
                            }
                        });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void refreshUnReadMessage(int number) {
            UnreadNotifier.updateUnread(number);
        }

        @JavascriptInterface
        public void sessionFailedCallBack(){
            // The notice manager is pointed at the container activity before exitGame so that it
            // has a host to act on.
            NoticeDialogManager.getInstance().setActivity(PlatformManager.getInstance().getContainerManager()
                    .getContainer());
            NoticeDialogManager.getInstance().exitGame();
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            // Posted to handler because the title view may only be changed on the thread that
            // created it; empty titles are ignored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(title)) {
                        if (titleView != null) {
                            titleView.setText(title);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void showBackButton(boolean flag) {
            // true maps to message 1 (show the back arrow), false to 0 (hide it).
            handler.sendEmptyMessage(flag ? 1 : 0);
        }

        @JavascriptInterface
        public void showProgressView(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created once with progressView and reused; onShow clears the
                    // reference so the next call builds a new one.
                    if (progressDialog == null) {
                        progressDialog = new FullScreenDialog(hostContext);
                        progressDialog.setContentView(progressView);
                    }

                    if (progressTextView != null) {
                        // An empty message leaves the previous progress text in place.
                        if (!TextUtils.isEmpty(message)) {
                            progressTextView.setText(message);
                        }

                    }
                    progressDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void showToast(String message) {

            if (TextUtils.isEmpty(message)) {
                return;
            }

            // One Toast is created with the custom view and reused; later calls only replace the
            // text and show it again.
            if (toast == null) {
                toast = new Toast(hostContext);
                toastTextView.setText(message);
                toast.setView(toastView);
            } else {
                toastTextView.setText(message);
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @JavascriptInterface
        public void startApp(String packageName) {
            // Returns null for packages that have no launcher activity or are not installed, in
            // which case nothing happens.
            Intent intent = hostContext.getPackageManager().getLaunchIntentForPackage(packageName);

            if (intent != null) {
                hostContext.startActivity(intent);
            }
        }

        @JavascriptInterface
        public synchronized void startH5Game(String url) {
            // Hands the URL to whatever app handles ACTION_VIEW rather than loading it in this
            // WebView.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                hostContext.startActivity(intent);
            }
        }

        @JavascriptInterface
        public synchronized void uploadImage(String json, String array,
                                             String callback) {
            uploadCallback = callback;

            Intent intent = new Intent();
            // The "upload_url" extra carries the json argument and "json" carries the array
            // argument, sent as a broadcast through the platform context.
            intent.setAction("com.duoku.uploadimg");
            intent.putExtra("upload_url", json);
            intent.putExtra("json", array);
            PlatformManager.getInstance().getContext().sendBroadcast(intent);
        }

    }

    public void showInstallGuide() {

    }

    /**
     * Listens for every DownloadManager completion; the receiver itself filters for the id saved
     * by DownloadStartListener.
     */
    private void registerDownloadReceiver() {
        if (hostContext != null) {
            downloadReceiver = new DownloadCompleteReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            hostContext.registerReceiver(downloadReceiver, intent);
        }
    }

    private void unregisterDownloadReceiver() {
        // Safe to call with no receiver registered yet; it is skipped when downloadReceiver is
        // null.
        if (downloadReceiver != null && hostContext != null) {
            hostContext.unregisterReceiver(downloadReceiver);
        }

    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1 and a missing preference gives 0, so a broadcast without an
            // id never matches an empty store.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences sp = context.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
            long lastId = sp.getLong("download_id", 0);
            if (lastId == downloadId) {
                try {
                    String download_install = sp.getString("download_install", null);
                    if (download_install != null) {
                        // Expects the "id#fileName" record written by DownloadStartListener; the
                        // stored id must match as text before the file in apkDir is opened.
                        String[] parts = download_install.split("#");
                        if (parts != null && parts.length == 2) {
                            String psId = parts[0];
                            String fileName = parts[1];

                            if (fileName != null && psId.equals(String.valueOf(lastId))) {
                                File apkFile = new File(ActivityUtils.apkDir + fileName);
                                if (apkFile.exists()) {
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                    hostContext.startActivity(i);
                                    return;

                                }
                            }
                        }
                    }


                    // Used when the record does not parse or the file is not in apkDir: the
                    // installer gets DownloadManager's own URI for the id, with NEW_TASK because
                    // the receiving context may not be an Activity.
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(downloadManager.getUriForDownloadedFile(lastId),
                            "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
