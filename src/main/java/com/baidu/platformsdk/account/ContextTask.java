/*
 * Base for cancellable tasks whose hooks are called only through the package-private dispatch
 * methods. Each dispatch wraps its hook in a Runnable, queues it on one Handler and returns at
 * once, so the hook runs later, not inside the dispatch call. Any Exception a hook throws is
 * printed rather than reaching the looper; Errors are not caught.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts its lifecycle callbacks to the main thread with the application context.
 */
public abstract class ContextTask implements Cancellable {
    private Context context;
    /**
     * Bound to the main looper explicitly, so a task may be constructed on any thread, and
     * runnables posted through it run in the order they were dispatched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ContextTask(Context context) {
        // Keeping only the application context means queued runnables do not hold the caller's
        // Activity; a null context throws NullPointerException here.
        this.context = context.getApplicationContext();
    }

    protected abstract void onResult(Context context, int statusCode, String errorMsg);

    protected abstract void onInit(Context context);

    protected abstract void onFinish(Context context);

    /**
     * The only hook with a default body; subclasses need not handle cancellation.
     */
    protected void onCancel(Context context) {}

    final void dispatchResult(final int statusCode, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onResult(context, statusCode, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void dispatchInit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onInit(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void dispatchFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onFinish(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void dispatchCancel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onCancel(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
