/*
 * Callback through which a module reports that the current session became invalid.
 */
package com.baidu.gamesdk.flow;

import android.content.Context;

public abstract interface SessionListener {
    public abstract void onSessionInvalid(Context context, PlatformModule module);
}
