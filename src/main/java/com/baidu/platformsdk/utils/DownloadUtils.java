/*
 * Opens a URL with whichever app handles a view of it, usually the browser. A failure to start
 * one, such as no app for the address or a null URL, is printed and otherwise ignored, and the
 * user sees nothing.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A download a pay page starts is handed to the browser, which saves the file.
 */
public class DownloadUtils {

    public static void startDownload(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
