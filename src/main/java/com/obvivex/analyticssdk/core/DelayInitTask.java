/*
 * Timer task that runs the delayed SDK initialisation. If the OAID callback has not already set
 * the manager's initDone flag, it sets the flag and calls initSdk with the stored context and
 * callback.
 */
package com.obvivex.analyticssdk.core;

import android.content.Context;
import android.util.Log;

import java.util.TimerTask;

class DelayInitTask extends TimerTask {

    private final SdkManager manager;
    private final Context context;
    private final SdkManager.InitCallback callback;

    DelayInitTask(SdkManager manager, Context context, SdkManager.InitCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.manager.initDone) return;

        // The flag is set before initSdk, so OaidInitCallback returns early if it arrives after
        // this task.
        this.manager.initDone = true;
        if (logging.isDebugEnabled()) Log.e("AnalyticsSdk", "initial after delay time");

        this.manager.initSdk(this.context, this.callback);
    }
}
