package com.calnelor.platform.plugin;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Hands the game Activity's lifecycle on to the framework's added plugins, in the order added. */
public class PluginManager {
    private static PluginManager sInstance;
    private final List<Plugin> mPlugins = new ArrayList<>();

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public void addPlugin(Plugin plugin) {
        mPlugins.add(plugin);
    }

    public void init(Activity activity) {
        for (Plugin p : mPlugins) {
            p.init(activity);
        }
    }

    public void onStart() {
        for (Plugin p : mPlugins) {
            p.onStart();
        }
    }

    public void onPause() {
        for (Plugin p : mPlugins) {
            p.onPause();
        }
    }

    public void onResume() {
        for (Plugin p : mPlugins) {
            p.onResume();
        }
    }

    public void onStop() {
        for (Plugin p : mPlugins) {
            p.onStop();
        }
    }

    public void onRelease() {
        for (Plugin p : mPlugins) {
            p.onRelease();
        }
    }

    public void onNewIntent(Intent intent) {
        for (Plugin p : mPlugins) {
            p.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugin p : mPlugins) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A plugin: each step does nothing unless the plugin overrides it. */
    public abstract static class Plugin {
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
}
