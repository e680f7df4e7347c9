/*
 * Builds a full-screen web view in code, loads the first url from the Intent and shows the
 * optional toast text on top of it.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Shows the page the pay server gives for a paid order (extra "urls", the first one is loaded) and
 * the success text (extra "toast").
 */
public class BdPayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String[] urls = getIntent().getStringArrayExtra("urls");
        if (urls != null && urls.length > 0 && !TextUtils.isEmpty(urls[0])) {
            webView.loadUrl(urls[0]);
        } else {
            // finish does not end onCreate, so the toast below is still shown even when there is
            // no page to load.
            finish();
        }
        String toast = getIntent().getStringExtra("toast");
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        }
    }
}
