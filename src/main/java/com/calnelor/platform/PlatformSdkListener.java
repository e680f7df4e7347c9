/*
 * A single method through which every channel outcome arrives.
 */
package com.calnelor.platform;

/** Receives the channel's results as a code and a message (JSON text for the login codes). */
public interface PlatformSdkListener {
    void onCallBack(int code, String msg);
}
