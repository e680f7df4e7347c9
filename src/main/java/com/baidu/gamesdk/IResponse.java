/*
 * Generic answer to the game; code 0 means success in the callers shown.
 */
package com.baidu.gamesdk;

/**
 * Result handed back to the game: a result code, its text and the data.
 */
public interface IResponse<T> {

    void onResponse(int resultCode, String resultDesc, T extraData);
}
