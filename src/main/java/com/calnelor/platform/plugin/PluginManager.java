/*
 * A lazily created, process-wide singleton whose lifecycle methods the game Activity calls; every
 * body is empty, so the calls have no effect and need no particular order.
 */
package com.calnelor.platform.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * Where the game Activity's lifecycle goes on to the framework's plugins; this program bundles no
 * plugin, so each step has nothing to hand on.
 */
public class PluginManager {
    private static PluginManager sInstance;

    /**
     * Synchronized, so two threads asking at the same moment still share one instance.
     */
    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public void init(Activity activity) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onRelease() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
