package com.baidu.platform.statistics;

import android.content.Context;
import android.util.Log;

import com.baidu.platform.PlatformManager;

import java.util.Hashtable;

/**
 * Records tracked actions only as a log line, and only when debugEnabled is true and
 * PlatformManager has a context.
 */
public class StatisticsTracker {

    private static boolean debugEnabled = false;
    private static StatisticsTracker instance;

    private StatisticsTracker() {
    }

    /**
     * Returns the stored instance when one is set; otherwise it returns a new tracker on each
     * call.
     */
    public static StatisticsTracker getInstance() {
        if (instance != null) {
            return instance;
        }
        return new StatisticsTracker();
    }

    @Deprecated
    public void initialize(Context context, String appId) {
        // Deprecated: no-op
    }

    public void trackAction(String pageName, String actionName, String detail) {
        logAction(pageName, actionName, detail);
    }

    @Deprecated
    public void trackActionTable(String pageName, Hashtable<String, String> params) {
        logActionTable(pageName, params);
    }

    public void trackEvent(String eventName) {
    }

    @Deprecated
    private void logActionTable(String pageName, Hashtable<String, String> params) {
    }

    private void logAction(String pageName, String actionName, String detail) {
        if (PlatformManager.getInstance().getContext() == null || !debugEnabled) {
            return;
        }
        // Only pageName goes into the line, with null written as nothing; actionName and detail
        // are not logged.
        String logLine = "Post: 运营打点 : ACT = statisticsid" + (pageName != null ? pageName : "");
        Log.i("Statistic", logLine);
    }
}
