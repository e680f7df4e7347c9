/*
 * One method receives every result, successes and failures alike.
 */
package com.baidu.platformsdk;

/**
 * Result of an SDK call: a result code (0 is success), its text and the data.
 */
public interface ICallback<T> {

    void onCallback(int code, String msg, T data);
}
