/*
 * Holds only a private static state field initialised to 1.
 */
package com.baidu.gamesdk;

public final class BDGameSDKPushReceiver {
	private static int state = 1;
}
