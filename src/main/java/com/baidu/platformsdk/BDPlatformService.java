/*
 * Each tick is one start command, and the service is stopped right after handling it, so it runs
 * only for the length of one tick. A tick that finds the user logged out schedules no next tick,
 * which ends the chain.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.Heartbeat;

/**
 * Runs the heartbeat tick that protocol.Heartbeat schedules (action
 * com.baidu.platformsdk.BDPlatformService.tick): while a user is logged in it sends the heartbeat and
 * schedules the next tick; once logged out the ticks stop.
 */
public class BDPlatformService extends Service {

    public static final String ACTION_TICK = "com.baidu.platformsdk.BDPlatformService.tick";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TICK.equals(intent.getAction())
                && LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().startHeartbeat(getApplicationContext());
            Heartbeat.scheduleTick(getApplicationContext());
        }
        // stopSelf with a startId stops the service only if no newer start has arrived in the
        // meantime.
        stopSelf(startId);
        // Not sticky: if the process is killed, the system does not restart the service, so the
        // next tick has to come from a new schedule.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
