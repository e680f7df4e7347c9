/*
 * Opens the shared full-window web view on a given page with a title. show() puts the title and
 * the built URL into the Intent, and onCreate applies the title after the base class has set
 * itself up.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.utils.UrlUtils;

/**
 * Full-window web page with a title, for the SDK's own pages (password, security, pay notices).
 */
public class WebActivity extends FullWebViewActivity {

    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("TITLE", title);
        // The URL is passed through UrlUtils.buildUrl before it is stored, so the page loads that
        // built form rather than the raw argument.
        intent.putExtra("URL", UrlUtils.buildUrl(context, url));
        // NEW_TASK lets callers pass any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base screen exists when the title is set; a missing
        // extra gives a null title.
        setTitle(getIntent().getStringExtra("TITLE"));
    }
}
