package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.protocol.RequestExecutor;

import java.util.concurrent.Callable;

/**
 * Runs a Callable on the shared async executor and reports its result to an optional callback.
 */
public class AsyncCallTask<T> {

    private Callable<T> callable;

    private ICallback<T> callback;

    public AsyncCallTask(Callable<T> callable, ICallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    /**
     * A result, null included (a Void callable's only one), reports 0 and "ok". A thrown exception
     * is only printed, and the callback is not called.
     */
    private void runCallable() {
        try {
            T result = callable.call();
            if (this.callback == null) {
                return;
            }

            this.callback.onCallback(0, "ok", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void execute() {
        RequestExecutor.getAsyncExecutor().submit(new Runnable() {

            @Override
            public void run() {
                runCallable();
            }
        });
    }
}
