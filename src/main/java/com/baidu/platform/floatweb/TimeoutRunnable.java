/*
 * Runs 8 seconds after a page start. If that start is still the newest and the page has not
 * finished, it reports the page through onReceivedError with code 540 and a timeout message, then
 * sends a tag report.
 */
package com.baidu.platform.floatweb;

import android.webkit.WebView;

import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;

class TimeoutRunnable implements Runnable {
    final PageWebViewClient client;
    final WebView view;
    final String url;
    final int generation;

    TimeoutRunnable(PageWebViewClient client, WebView view, String url, int generation) {
        this.client = client;
        this.view = view;
        this.url = url;
        this.generation = generation;
    }

    @Override
    public void run() {
        if (generation == client.pageGeneration && !client.pageFinished) {
            client.onReceivedError(view, 540, "请求超时", url);
            TagManager.reportNow(client.floatWebView.hostContext, Tag.obtain(53));
        }
    }
}
