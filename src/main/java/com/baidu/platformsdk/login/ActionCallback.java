/*
 * Reports a login step's outcome as a result code, a message and optional data.
 */
package com.baidu.platformsdk.login;

public interface ActionCallback {
    void onResult(int resultCode, String message, Object data);
}
