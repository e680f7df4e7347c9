/*
 * Shows toasts through one shared Toast, created on the first call with that call's context and
 * reused after that. New text replaces what is shown, and repeated text is shown again only once
 * more than duration has passed since lastShowTime.
 */
package com.baidu.platform.resource;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    protected static Toast toast = null;

    private static long currentTime = 0;
    private static long lastShowTime = 0;
    private static String lastText;


    public static void showToast(Context context, String text, int duration) {
        // The first toast's text is not stored in lastText, so the next call with that same text
        // takes the replace-and-show branch.
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            if (text.equals(lastText)) {
                if (currentTime - lastShowTime > duration) {
                    toast.show();
                }
            } else {
                lastText = text;
                toast.setText(text);
                toast.show();
            }
        }

        lastShowTime = currentTime;
    }

    public static void showLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int textId) {
        showShort(context, context.getString(textId));
    }

}
