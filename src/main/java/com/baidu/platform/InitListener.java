/*
 * The result is a plain int; PlatformSdk.init passes it on as init_state.
 */
package com.baidu.platform;

/**
 * Told the platform layer's init result (1 is success).
 */
public interface InitListener {

    void onInitResult(int result);
}
