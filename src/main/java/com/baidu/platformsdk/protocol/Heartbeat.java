/*
 * Schedules and cancels a one-shot alarm that starts BDPlatformService with a tick action after
 * heartbeatInterval milliseconds, and reports whether this app owns the top running task.
 * scheduleTick and cancelTick build the same PendingIntent from tickIntent with request code 0, so
 * a cancel matches the alarm that a schedule set. The interval is a shared static field that
 * InitRequest overwrites from the server's KeepAliveTime.
 */
package com.baidu.platformsdk.protocol;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformService;

import java.util.List;

public class Heartbeat {

    /**
     * The default is 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes; the long cast keeps the
     * product in long arithmetic.
     */
    public static long heartbeatInterval = 30 * 60 * (long)1000;

	public static void stop(Context context) {
		cancelTick(context);
	}

	public static void start(Context context) {
		scheduleTick(context);
	}

	public static void scheduleTick(Context context) {
		Log.d("BDGameSDKLog", "启动心跳");
		// FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating a fresh one, so a
		// tick scheduled by an earlier call no longer delivers.
		PendingIntent pendingIntent = PendingIntent.getService(
				context,
				0,
				tickIntent(context),
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManger = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot, including sleep, but does not wake the device; the
		// alarm fires once, at now plus heartbeatInterval.
		alarmManger.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + heartbeatInterval, pendingIntent);
	}

	public static boolean isAppForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is requested, and the package of its top activity is compared
		// with this app's package name.
		List<RunningTaskInfo> appProcessInfos = activityManager.getRunningTasks(1);
		ComponentName componentInfo =appProcessInfos.get(0).topActivity;
		if(context.getPackageName().equals(componentInfo.getPackageName())){
			return true;
		}else{
			return false;
		}
	}

	private static void cancelTick(Context context) {
		PendingIntent pendingIntent = PendingIntent.getService(
				context,
				0,
				tickIntent(context),
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The freshly built PendingIntent is cancelled and also passed to AlarmManager.cancel,
		// which removes alarms whose intent matches tickIntent.
		pendingIntent.cancel();
		AlarmManager alarmManger = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManger.cancel(pendingIntent);
	}

	private static Intent tickIntent(Context context) {
		Intent intent = new Intent();
		// The action and the explicit class must stay identical for scheduling and cancelling,
		// because PendingIntent matching depends on them.
		intent.setAction("com.baidu.platformsdk.BDPlatformService.tick");
		intent.setClass(context, BDPlatformService.class);
		return intent;
	}
}
