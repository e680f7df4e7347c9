/*
 * Reads the url list from the launching Intent, adds one numbered button per entry to the tabs
 * row, and loads the first entry into a single shared web view at once. Tab clicks and the back
 * key all act on that one web view, so the pages of every tab share one back history. The close
 * button, and an empty or missing list, end the activity.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.platform.resource.ResourceUtil;

/**
 * The float icon's several pages (FloatWindow.openMultiplePages): one tab per URL of the String[]
 * extra "urls" above a web view that shows the chosen one, first the first.
 */
public class BdMultipleActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "bd_multiple"));
        final String[] urls = getIntent().getStringArrayExtra("urls");
        // Finishing here leaves webView null, which onBackPressed checks for.
        if (urls == null || urls.length == 0) {
            finish();
            return;
        }
        webView = (WebView) findViewById(ResourceUtil.getViewId(this, "bd_multiple_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        findViewById(ResourceUtil.getViewId(this, "bd_multiple_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout tabs = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "bd_multiple_tabs"));
        for (int i = 0; i < urls.length; i++) {
            final String url = urls[i];
            Button tab = new Button(this);
            // Labels are 1-based positions. With three urls the row shows 1, 2 and 3, each with
            // width 0 and weight 1, so they split the row into equal thirds.
            tab.setText(String.valueOf(i + 1));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(url);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        webView.loadUrl(urls[0]);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history; the activity closes only when there is no page
        // to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
