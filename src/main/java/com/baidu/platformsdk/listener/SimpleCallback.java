/*
 * Callback without arguments; the implementer decides what the event means.
 */
package com.baidu.platformsdk.listener;

/**
 * A bare event without data (e.g. the user asked to retry).
 */
public interface SimpleCallback {

    void onEvent();
}
