/*
 * A single eagerly created instance keeps the context from the latest init call.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * Holds the game's application context from SDK start on.
 */
public class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Stores the application context rather than the one passed in, so no activity is held.
        // The argument must be non-null.
        this.context = context.getApplicationContext();
    }
}
