/*
 * A callback for a session the server reports as invalid; it receives a context and the server's
 * message.
 */
package com.baidu.platformsdk;

import android.content.Context;

/**
 * Told when the server reports the login session invalid.
 */
public interface LoginInvalidListener {

    void onLoginInvalid(Context context, String message);
}
