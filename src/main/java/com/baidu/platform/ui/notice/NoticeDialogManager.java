/*
 * Shows the post-login notice dialogs and the exit-confirmation dialog, and lets script in a
 * hosted page control the web notice. showNotice reads a stored notice type from PreferenceStore
 * and sends "1" to the text dialog and "2" to the web dialog. Every path ends with the
 * InitCallback's onComplete, called either at once or from a dialog's dismiss listener. Both
 * notice dialogs remove the same six "bdp_actionanno_*" keys, so a stored notice is shown only
 * until it is closed. The web dialog is kept in a field so the inner NoticeJsBridge can dismiss
 * it, and closeDialog finishes the activity passed to setActivity.
 */
package com.baidu.platform.ui.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.ExitAction;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.floatweb.FloatWindow.InitCallback;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platform.statistics.StatisticsTracker;
import com.baidu.platform.resource.GlobalConfig;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.protocol.SdkSettings;

/**
 * Extends ScreenOrientation only to inherit isLandscape for choosing layouts; the private
 * constructor plus getInstance make it a singleton, and its static getInstance hides the parent's.
 */
public class NoticeDialogManager extends ScreenOrientation {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile NoticeDialogManager instance;
    /**
     * Created by the no-argument Handler constructor, so it binds to the Looper of whichever
     * thread first calls getInstance, and that thread must have a Looper.
     */
    private Handler handler;
    boolean shown = false;
    /**
     * Set through setActivity; when it is null, closeDialog only sends its broadcast.
     */
    private Activity activity;
    /**
     * Holds only the web notice dialog, because the text dialog uses a local variable;
     * closeLoginAdDialog dismisses this one and clears it back to null.
     */
    private Dialog dialog;

    /**
     * Builds the web notice dialog, loads the stored notice URL with JavaScript and a
     * NoticeJsBridge named BaiDuMobileGameJsBridge, then shows it. Key removal and the callback
     * live in the dismiss listener, so a bridge call and a back press both use up the notice the
     * same way.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebNotice(final Context context, final InitCallback callback) {

        // Assigned to the field rather than a local so the bridge can reach it; each call replaces
        // the previous reference.
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "bd_dialog_style_actionnotice"));
        //设置全屏
        if (!isLandscape()) { //竖屏
            dialog.setContentView(ResourceUtil.getLayoutId(context, "bd_dialog_actionnotice_h5_port"));
        } else { //横屏
            dialog.setContentView(ResourceUtil.getLayoutId(context, "bd_dialog_actionnotice_h5_land"));
        }

        WebView wv = (WebView) dialog.findViewById(ResourceUtil.getViewId(context, "wv_actionnotice_content"));
        String noticeUrl = PreferenceStore.getInstance(context).getString("bdp_actionanno_actionnoticeurl");
        // Only outside touches are blocked; setCancelable is not called, so the back key still
        // cancels, and a cancel also fires the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceStore.getInstance(context).remove("bdp_actionanno_time");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_title");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_content");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_link");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_actionnoticeurl");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_actiontype");
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A fully transparent page background lets the dialog style's background show through.
        wv.setBackgroundColor(Color.parseColor("#00000000"));
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        wv.addJavascriptInterface(
                new NoticeJsBridge(context), "BaiDuMobileGameJsBridge");

        // With no URL, the callback completes at once and the dialog is never shown, so the
        // dismiss listener never runs and the stored keys are not removed here.
        if (TextUtils.isEmpty(noticeUrl)) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        wv.loadUrl(noticeUrl);
        dialog.show();
    }


    /**
     * Only reachable through getInstance.
     */
    private NoticeDialogManager() {
        handler = new Handler();
    }

    /**
     * Takes the lock only while the instance is still null; the second check stops two racing
     * threads from each creating one.
     */
    public static NoticeDialogManager getInstance() {
        if (instance == null) {
            synchronized (NoticeDialogManager.class) {
                if (instance == null) {
                    instance = new NoticeDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 展示文本公告
     */
    private void showTextNotice(final Context context, final InitCallback callback) {
        // A local dialog, not the field, so closeLoginAdDialog cannot dismiss it;
        // setCancelable(false) leaves the close layout as the only way out.
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "bd_dialog_style_actionnotice"));
        dialog.setCancelable(false);
        // Only completes the callback; the stored keys are removed in the close-button handler
        // instead.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        //设置全屏
        if (!isLandscape()) { //竖屏
            dialog.setContentView(ResourceUtil.getLayoutId(context, "bd_dialog_actionnotice_port"));

        } else { //横屏
            dialog.setContentView(ResourceUtil.getLayoutId(context, "bd_dialog_actionnotice_land"));
        }
        TextView TVTitle = (TextView) dialog.findViewById(ResourceUtil.getViewId(context, "bd_actionnotice_toptitle"));
        TextView TVTime = (TextView) dialog.findViewById(ResourceUtil.getViewId(context, "bd_actionnotice_actiontime"));
        final WebView TVContent = (WebView) dialog.findViewById(ResourceUtil.getViewId(context, "bd_actionnotice_actioncontent"));
        LinearLayout LLClose = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(context, "bd_ll_actionnotice_close"));
        Button BTLink = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "bd_bt_actionnotice_link"));

        String title = PreferenceStore.getInstance(context).getString("bdp_actionanno_title");
        String content = PreferenceStore.getInstance(context).getString("bdp_actionanno_content");
        String time = PreferenceStore.getInstance(context).getString("bdp_actionanno_time");
        final String link = PreferenceStore.getInstance(context).getString("bdp_actionanno_link");

        TVTitle.setText(title);
        // Turns '#' separators into '-', so a stored "a#b#c" is displayed as "a-b-c" after the
        // time label string.
        String changeTime = time.replace("#", "-");
        TVTime.setText(context.getResources().getString(ResourceUtil.getStringId(context, "bd_actionnotice_time")) + changeTime);
        // Removes every backslash so escaped markup renders, e.g. <p class=\"x\"> becomes <p
        // class="x">.
        String changeContent = content.replace("\\", "");
        TVContent.getSettings().setDefaultTextEncodingName("UTF-8");
        TVContent.setBackgroundColor(Color.parseColor("#00000000"));
        TVContent.loadData(changeContent, "text/html; charset=UTF-8", null);
        // The link button is set visible and wired only when the link is non-empty and starts with
        // "http", which also covers "https".
        if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
            BTLink.setVisibility(View.VISIBLE);
            BTLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the click statistics, then opens the link with an ACTION_VIEW
                    // intent; the dialog stays open behind it.
                    StatisticsTracker.getInstance().trackEvent("72");
                    StatisticsTracker.getInstance().initialize(context, "cp_login_ad_click");
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
        }
        // Removes all six stored notice keys before dismissing, and the dismiss then fires the
        // callback, so the notice is not shown again.
        LLClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.getInstance(context).remove("bdp_actionanno_time");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_title");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_content");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_link");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_actionnoticeurl");
                PreferenceStore.getInstance(context).remove("bdp_actionanno_actiontype");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stores the activity that closeDialog will later finish.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a confirm-exit dialog. isFirstShow only controls whether the close icon appears.
     * Cancel and the close icon just dismiss. Exit dismisses and then calls exitAction.onExit.
     */
    public void showExitDialog(final Activity activity, final ExitAction exitAction, final boolean isFirstShow) {

        final Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "bd_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(ResourceUtil.getLayoutId(activity, "bd_dialog_back_default"));
        TextView tv_cancel = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "bd_tv_cancel"));
        TextView tv_exit = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "bd_tv_exit"));
        TextView tv_hot = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "bd_tv_hot"));
        RelativeLayout rl_hot = (RelativeLayout) dialog.findViewById(ResourceUtil.getViewId(activity, "bd_rl_hot"));
        ImageView iv_close = (ImageView) dialog.findViewById(ResourceUtil.getViewId(activity, "bd_iv_back_close"));


        if (isFirstShow) {
            iv_close.setVisibility(View.VISIBLE);
        } else {
            iv_close.setVisibility(View.GONE);
        }
        // The hot-games row is hidden while the cancel text is forced visible, whatever the
        // layout's defaults are.
        rl_hot.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismisses first, then acts only if GlobalConfig.pendingUrl is non-null. With a game
        // service it opens a float view. Without one it opens BDContainerActivity and broadcasts
        // ACTION_JUMP_HOTGAME. An empty non-null URL does nothing on the service path but still
        // opens the container without the URL extra.
        tv_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (GlobalConfig.pendingUrl != null) {
                    StatisticsTracker.getInstance().trackEvent("66");
                    StatisticsTracker.getInstance().initialize(activity, "bd_exit_hot");
                    if (BDGameSDK.mIService != null) {
                        Log.i("GameService", "start showFloatView:" + GlobalConfig.pendingUrl);
                        try {
                            if (!TextUtils.isEmpty(GlobalConfig.pendingUrl)) {
                                // Float-view type is 1 once GlobalConfig.sdkInitialized is true
                                // and 2 before that.
                                int type = 2;
                                if (GlobalConfig.sdkInitialized) {
                                    type = 1;
                                } else {
                                    type = 2;
                                }
                                BDGameSDK.showFloatView(activity, type, GlobalConfig.pendingUrl, JsonInfoHolder.getBuilder().toUserJson());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Intent intentJump = new Intent(activity, BDContainerActivity.class);
                        intentJump.putExtra("function_code", 10001);
                        if (!TextUtils.isEmpty(GlobalConfig.pendingUrl)) {
                            intentJump.putExtra("bdp_operate_url", GlobalConfig.pendingUrl);
                        }
                        PlatformManager.getInstance().getContainerManager().open(activity, intentJump, null);
                        Intent intent = new Intent("com.baidu.platform.ACTION_JUMP_HOTGAME");
                        activity.sendBroadcast(intent);
                    }

                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitAction.onExit();
            }
        });
        // The dialog is built regardless, but it is shown only on a live activity, because showing
        // a dialog on a finishing activity fails to attach its window.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Entry point for the login notice. A null context returns without calling the callback. Every
     * other path calls onComplete exactly once, either here or when a shown dialog is dismissed.
     */
    public void showNotice(Context context, InitCallback callback) {
        if (context == null) {
            return;
        }
        // An empty type means no pending notice; "1" picks the text dialog, "2" the web dialog,
        // and any other value just completes.
        String type = PreferenceStore.getInstance(context).getString("bdp_actionanno_actiontype");
        if (TextUtils.isEmpty(type)) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        if (type.equals("1")) {
            showTextNotice(context, callback);
        } else if (type.equals("2")) {
            showWebNotice(context, callback);
        } else {
            if (callback != null) {
                callback.onComplete();
            }
        }
        // Show statistics are recorded whenever the type is non-empty, including unknown types and
        // a web notice whose URL is empty.
        StatisticsTracker.getInstance().trackEvent("73");
        StatisticsTracker.getInstance().initialize(context, "cp_login_ad_show");
    }


    /**
     * Dispatches a user-state JSON built with code 1004 before closeDialog finishes the activity
     * and broadcasts the close action.
     */
    public void exitGame() {
        ActionDispatcher.dispatch(JsonInfoHolder.getBuilder().userStateJson(1004, null, null, null));
        closeDialog();
    }

    /**
     * Finishes the stored activity if there is one, then broadcasts the "com.baidu.platform.close"
     * action through PlatformManager's context.
     */
    public void closeDialog() {
        if (activity != null) {
            activity.finish();
        }

        Intent mIntent = new Intent();
        mIntent.setAction("com.baidu.platform.close");
        PlatformManager.getInstance().getContext().sendBroadcast(mIntent);
    }

    public class NoticeJsBridge {
        private Context context;

        public NoticeJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public synchronized void downloadGame(final String downloadUrl,
                                              final String apkName, final String version, final String apkSize, final String apkMd5, String isAutoInstall, String gamePName) {

        }

        /**
         * 判断是否是灰度模式
         */
        @JavascriptInterface
        public boolean isGrayMode() {
            // Returns SdkSettings' log-enabled flag as the page's gray-mode answer.
            return SdkSettings.getInstance().isLogEnabled();
        }

        /**
         * 是否是横屏
         */
        @JavascriptInterface
        public boolean isHorizontalScreen() {
            // Reads orientation straight from PlatformManager instead of the inherited
            // isLandscape, though both use the same source.
            return PlatformManager.getInstance().isHorizontalScreen();
        }


        /**
         * 跳转到h5界面页面
         */
        @JavascriptInterface
        public void jumpToH5(String url) {
            // Records click statistics, then opens the page-supplied URL with the same float-view
            // or container branch as the exit dialog's hot-games action. No broadcast is sent, and
            // the notice dialog is always closed afterwards.
            StatisticsTracker.getInstance().trackEvent("72");
            StatisticsTracker.getInstance().initialize(context, "cp_login_ad_click");
            if (BDGameSDK.mIService != null) {
                Log.i("GameService", "start showFloatView:" + url);
                try {
                    if (!TextUtils.isEmpty(url)) {
                        int type = 2;
                        if (GlobalConfig.sdkInitialized) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                        // The cast requires that the bridge's context be an Activity; any
                        // exception is caught below and only printed.
                        BDGameSDK.showFloatView((Activity) context, type, url, JsonInfoHolder.getBuilder().toUserJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Intent intentJump = new Intent(context, BDContainerActivity.class);
                intentJump.putExtra("function_code", 10001);
                if (!TextUtils.isEmpty(url)) {
                    intentJump.putExtra("bdp_operate_url", url);
                }
                PlatformManager.getInstance().getContainerManager().open(context, intentJump, null);
            }
            // Dismissing runs showWebNotice's dismiss listener, which removes the stored keys and
            // completes the init callback.
            closeLoginAdDialog();

        }

        @JavascriptInterface
        public void openBrowser(String url) {
            StatisticsTracker.getInstance().trackEvent("72");
            StatisticsTracker.getInstance().initialize(context, "cp_login_ad_click");
            // Parses the page-supplied URL into an ACTION_VIEW intent, then closes the notice.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            closeLoginAdDialog();
        }

        /**
         * 关闭弹窗
         */
        @JavascriptInterface
        public void closeLoginAdDialog() {
            // The null and isShowing checks, plus clearing the field, make a repeated call do
            // nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

    } //END JsBridge
}
