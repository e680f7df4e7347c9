/*
 * Reports whether a window is fullscreen by checking two flags that are set independently; either
 * one alone is enough.
 */
package com.baidu.platformsdk.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tells whether a game window hides the status bar, by its window flag or its system UI flags.
 */
public class WindowUtil {
    /**
     * The instance has no fields, so each call depends only on the window passed in.
     */
    private static final WindowUtil INSTANCE = new WindowUtil();

    public static WindowUtil getInstance() {
        return INSTANCE;
    }

    public boolean isFullScreen(Window window) {
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return true;
        }
        // Catches windows that hide the status bar through the decor view's system UI visibility
        // without setting the window flag.
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }
}
