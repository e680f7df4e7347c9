/*
 * Runs one BaseRequest through the ContextTask lifecycle: onInit creates a RequestExecutor and
 * sends the request asynchronously to the stored callback, cancel stops that executor, and
 * onResult reports a status and message with a null payload.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.RequestExecutor;

public class CallbackTask<T> extends ContextTask {
    private BaseRequest<T> request;
    private RequestExecutor client;
    private ICallback<T> callback;

    public CallbackTask(Context context, BaseRequest<T> request, ICallback<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        // client is set only in onInit, so a cancel before init, or a second cancel, does nothing.
        if (client != null) {
            client.cancel();
            client = null;
        }
    }

    @Override
    protected final void onInit(Context context) {
        client = RequestExecutor.newInstance();
        client.sendAsync(request, callback);
    }

    @Override
    protected final void onFinish(Context context) {
    }

    @Override
    protected final void onResult(Context context, int statusCode, String errorMsg) {
        if (callback != null) {
            callback.onCallback(statusCode, errorMsg, null);
        }
    }
}
