/*
 * Shows a fixed short toast on the host context of the client's float view. PageWebViewClient
 * posts it to the web view when a non-web link resolves to no activity.
 */
package com.baidu.platform.floatweb;

import android.widget.Toast;

class AppNotInstalledToast implements Runnable {
    final PageWebViewClient client;

    AppNotInstalledToast(PageWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        Toast.makeText(client.floatWebView.hostContext, "应用未安装", Toast.LENGTH_SHORT).show();
    }
}
