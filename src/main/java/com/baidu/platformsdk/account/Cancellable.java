/*
 * Single-method contract; each implementation decides how it stops its own work.
 */
package com.baidu.platformsdk.account;

/**
 * A running task that can be stopped; a cancelled task delivers no result.
 */
public interface Cancellable {

    void cancel();
}
