/*
 * Static warm-up hook taking a context and an id, with an empty body.
 */
package com.baidu.platformsdk.message;

import android.content.Context;

public class Tracker {
    public static void warmUp(Context context, int what) {
    }
}
