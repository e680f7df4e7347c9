/*
 * Swaps the context given to every WebView constructor on API levels 21 and 22 for one built from
 * a fresh default Configuration; on all other levels the caller's context passes through
 * unchanged.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that can be inflated on Android 5.0/5.1, where a WebView built from an
 * AppCompat/overridden-configuration context crashes while loading its resources: there it is
 * built from a context with the plain configuration.
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(fixContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(fixContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(fixContext(context), attrs, defStyleAttr);
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists; all three
     * constructors go through it, so every inflation path behaves alike.
     */
    private static Context fixContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
