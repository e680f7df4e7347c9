/*
 * Device-id listener that starts SDK initialisation when the OAID lookup reports ready. It shares
 * the manager's initDone flag with DelayInitTask, so whichever finds the flag still false goes on
 * to call initSdk.
 */
package com.obvivex.analyticssdk.core;

import android.content.Context;
import android.util.Log;

import com.obvivex.analyticssdk.DeviceIdListener;

class OaidInitCallback implements DeviceIdListener {

    private final SdkManager manager;
    private final Context context;
    private final SdkManager.InitCallback callback;

    OaidInitCallback(SdkManager manager, Context context, SdkManager.InitCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onOaidReady() {
        if (this.manager.initDone) return;

        // Setting the flag first makes a later DelayInitTask run return without calling initSdk
        // again.
        this.manager.initDone = true;
        if (logging.isDebugEnabled()) Log.e("AnalyticsSdk", "initial after oaid callback");

        this.manager.initSdk(this.context, this.callback);
    }
}
