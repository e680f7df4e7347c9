/*
 * Posts a message every delayMillis (1000 ms) and calls onTick with a rising count until stop() is
 * called. The target is held only weakly, so once it is collected the ticks stop without any
 * callback.
 */
package com.baidu.platformsdk.ui.dialog;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakTickHandler<T> extends Handler {
    private long delayMillis = 1000L;

    private int tickCount = 0;

    protected WeakReference<T> target;

    private boolean running;

    public WeakTickHandler(T target) {
        this.target = new WeakReference<T>(target);
    }

    public void start() {
        T wrapTarget = target.get();
        if (wrapTarget == null) { // target has been destroyed
            return;
        }

        running = true;
        Message msg = this.obtainMessage();
        msg.what = 0;
        msg.arg1 = tickCount;
        // The first tick arrives one delay after start, with arg1 taken from tickCount, which
        // nothing here changes, so the counts run 0, 1, 2 at about 1, 2 and 3 seconds.
        this.sendMessageDelayed(msg, delayMillis);

        onStart(wrapTarget);
    }

    protected abstract void onStop(T target);

    protected abstract void onTick(T target, int currentCount);

    public void stop() {
        running = false;
        // running is cleared before the messages are removed, so handleMessage drops any tick it
        // still receives.
        this.removeMessages(0);

        T wrapTarget = target.get();
        if (wrapTarget == null) { // target has been destroyed
            return;
        }
        onStop(wrapTarget);
    }

    protected abstract void onStart(T wrapTarget);

    public boolean isRunning() {
        return running;
    }

    @Override
    public void handleMessage(Message msg) {
        T wrapTarget = target.get();
        if (wrapTarget == null) { // target has been destroyed
            return;
        }

        if (!running) {
            return;
        }

        this.onTick(wrapTarget, msg.arg1);
        msg.arg1++;
        Message newMsg = obtainMessage();
        // The incoming message is recycled once handleMessage returns, so its fields are copied
        // into a new message before it is posted again.
        newMsg.copyFrom(msg);
        this.sendMessageDelayed(newMsg, delayMillis);
    }

}
