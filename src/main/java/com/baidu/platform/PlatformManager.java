/*
 * A single process-wide state object reached through getInstance, plus the static currentActivity
 * shared with NativeSdkApi and PlatformSdk. attach registers lifecycle callbacks that count
 * started activities and clear currentActivity on destroy. setConfig stores the settings and, when
 * given an activity, records it. The getters read the config and return null or false until
 * setConfig has run.
 */
package com.baidu.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.platform.container.ContainerManager;

/**
 * The platform layer's state: the app context, the settings it was started with, the activity in
 * front and the container that shows the SDK's pages.
 */
public final class PlatformManager {

    /**
     * The game's activity that the float icon and its timer belong to: the one init ran on, then
     * the one the game reports resumed (BDGameSDK.onResume); null once it is destroyed.
     */
    public static Activity currentActivity;

    /**
     * Always an application context, whether it was set by attach or by setConfig.
     */
    private Context context;
    private PlatformConfig config;
    private final ContainerManager containerManager = new ContainerManager();
    /**
     * Activities between onStart and onStop; a count above zero counts as foreground.
     */
    private int startedActivities;

    private PlatformManager() {
    }

    /**
     * Holder idiom: the instance is created once, when getInstance first loads the Holder class.
     */
    private static class Holder {
        static final PlatformManager instance = new PlatformManager();
    }

    public static PlatformManager getInstance() {
        return Holder.instance;
    }

    /**
     * Without attach the count stays 0, and isAppForeground is always false.
     */
    void attach(Application application) {
        this.context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the recorded activity clears the field; destroying any other activity
                // leaves it as it is.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    void setConfig(Context context, PlatformConfig config) {
        // A context already set by attach is kept; setConfig fills it in only when attach never
        // ran.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        this.config = config;
        // An activity passed to init becomes the float icon's activity right away.
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    boolean isAppForeground() {
        return startedActivities > 0;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        // null before setConfig runs, as is getAppKey.
        return config == null ? null : config.getAppId();
    }

    public String getAppKey() {
        return config == null ? null : config.getAppKey();
    }

    /**
     * True when the game runs in landscape.
     */
    public boolean isHorizontalScreen() {
        // Orientation 1, or any value other than 2, gives false.
        return config != null && config.getOrientation() == PlatformConfig.ORIENTATION_LANDSCAPE;
    }

    boolean isAdsEnabled() {
        return config != null && config.isEnableAds();
    }

    /** No setting of the platform turns the float window's adjustment off. */
    public boolean isFloatAdjustEnabled() {
        return true;
    }

    public ContainerManager getContainerManager() {
        return containerManager;
    }
}
