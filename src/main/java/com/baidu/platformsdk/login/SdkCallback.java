/*
 * Receives the final outcome of a login: a result code, a message and optional data, as forwarded
 * by the bind and register panels.
 */
package com.baidu.platformsdk.login;

public interface SdkCallback {
    public void onResult(int resultCode, String message, Object data);
}
