/*
 * A single-method callback that receives an event code and its description.
 */
package com.baidu.platformsdk;

/**
 * Told of login state changes (LoginManager.onStateChanged).
 */
public interface LoginStateListener {

    void onStateChanged(int event, String desc);
}
