/*
 * Tracks server time by pairing a server timestamp with the SystemClock elapsed reading taken at
 * the same moment. Later reads add the elapsed time since that sync, so changes to the device wall
 * clock do not shift the result. Before any sync serverTime is 0, and both readers fall back to
 * System.currentTimeMillis.
 */
package com.baidu.platformsdk.protocol;

import android.os.SystemClock;

public class ServerClock {

	private static long serverTime;
	
	private static long syncElapsedRealtime;
	
	private static long syncWallTime;
	
	public synchronized static long currentTime() {
		if (0 == serverTime){
			return System.currentTimeMillis();
		}
		long elapsed = SystemClock.elapsedRealtime();
		// Example: setServerTime(1000000) at elapsed 5000, read at elapsed 8000, gives 8000 - 5000
		// + 1000000 = 1003000.
		return elapsed - syncElapsedRealtime + serverTime;
	}
	
	public synchronized static void setServerTime(long serverTime) {
		ServerClock.serverTime = serverTime;
		syncElapsedRealtime = SystemClock.elapsedRealtime();
		syncWallTime = System.currentTimeMillis();
	}
	
	/**
	 * Converts an elapsedRealtime reading into server time; before a sync the argument is ignored
	 * and the current wall time is returned.
	 */
	public synchronized static long elapsedToServerTime(long elapsed) {
		if (0 == serverTime){
			return System.currentTimeMillis();
		}
		return elapsed - syncElapsedRealtime + serverTime;
	}
}
