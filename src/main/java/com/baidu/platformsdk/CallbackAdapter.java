/*
 * Wraps a callback so its results arrive on the main thread. wrap always returns a new adapter,
 * even for a null callback.
 */
package com.baidu.platformsdk;

import com.baidu.platform.resource.ThreadUtil;

/**
 * Hands a result on to the wrapped callback on the UI thread, whatever thread it comes from. A
 * null callback is allowed: the result is then dropped.
 */
public class CallbackAdapter<T> implements ICallback<T> {

    private final ICallback<T> callback;

    private CallbackAdapter(ICallback<T> callback) {
        this.callback = callback;
    }

    public static <T> ICallback<T> wrap(ICallback<T> callback) {
        return new CallbackAdapter<T>(callback);
    }

    @Override
    public void onCallback(final int code, final String msg, final T data) {
        if (callback == null) {
            return;
        }
        // On the main thread the call is made directly, so the wrapped callback runs before
        // onCallback returns.
        if (ThreadUtil.isMainThread()) {
            callback.onCallback(code, msg, data);
            return;
        }
        // From any other thread the call is posted and runs later, with the final parameters
        // captured for it.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(code, msg, data);
            }
        });
    }
}
