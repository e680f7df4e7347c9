/*
 * Batches Tag objects and uploads them in the background with retries. Static entry points reach
 * one lazily created instance. reportNow and reportPending add to a shared pending list guarded by
 * lock and post a RetryTask on the main-thread handler, which hands the drain-and-upload work to
 * the executor. reportLater instead sends its own tag list through UploadTask. Failed uploads are
 * re-posted with the delays in retryDelays; shutdown clears the pending list and stops the
 * executor until flush builds a new one.
 */
package com.baidu.platformsdk.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.CallbackTask;
import com.baidu.platformsdk.account.SdkTaskRunner;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platform.resource.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TagManager {

    // Delay in ms before each upload attempt, indexed by retry count
    private static List<Long> retryDelays = new ArrayList<Long>(4);
    static {
        Collections.addAll(retryDelays, 0L, 1000L, 3000L, 9000L);
    }

    private ExecutorService executor;

    private Object lock = new Object();
    private List<Tag> pendingTags;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Uptime of the latest upload attempt. It is written from executor threads and read when
     * deciding whether to post a new attempt. It starts at construction time, so the 25-second
     * rule counts from then.
     */
    private volatile long lastUploadTime;


    private TagManager() {
        executor = ThreadUtil.createExecutor();
        pendingTags = new ArrayList<Tag>();
        lastUploadTime = SystemClock.elapsedRealtime() - 0;
    }

    public static void shutdown() {
        instance().shutdownOnMain();
    }

    /**
     * Only replaces a terminated executor; tags are sent by a later report call, not by this one.
     */
    public static void flush(Context appContext) {
        instance().flushOnMain();
    }

    /**
     * Stores the application context rather than the given one, so the delayed tasks do not hold
     * an activity.
     */
    public static void reportNow(Context appContext, Tag tag) {
        instance().scheduleTag(appContext.getApplicationContext(), tag);
    }

    /**
     * Returns whether the list was empty before adding, which the first attempt uses to tell
     * whether a send is already waiting.
     */
    private boolean enqueue(List<Tag> list) {
        synchronized (lock) {
            boolean wasEmpty = pendingTags.size() == 0;
            pendingTags.addAll(list);
            return wasEmpty;
        }
    }

    private static TagManager instance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The class loader creates the instance on first access, which makes creation thread-safe
     * without explicit locking.
     */
    private static class InstanceHolder {
        static final TagManager INSTANCE = new TagManager();
    }

    /**
     * A null tag adds nothing but still posts an immediate attempt, which uploads whatever is
     * pending.
     */
    public static void reportPending(Context appContext) {
        reportNow(appContext, null);
    }

    public static void reportLater(Context appContext, Tag tag) {
        instance().postTagDelayed(appContext.getApplicationContext(), tag);
    }

    /**
     * Sends synchronously on the calling executor thread; success means the request's result code
     * is 0.
     */
    private static boolean uploadNow(Context context, int retryCount, List<Tag> tags) {
        RequestExecutor executor = RequestExecutor.newInstance();
        TagUploadRequest request = TagUploadRequest.create(context, retryCount, tags);
        executor.sendSync(request, null);
        return request.getResultCode() == 0;
    }


    private void flushOnMain() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    restartExecutor();
                }
            });
        } else {
            restartExecutor();
        }
    }

    private void scheduleUpload(Context context, int retryCount, List<Tag> tags) {
        // Past the last delay (retryCount 4) the batch is neither queued nor posted.
        if (retryCount >= retryDelays.size()) {
            return;
        }

        boolean schedulable = true;
        if (tags != null && tags.size() > 0) {
            if (retryCount == 0) {
                boolean first = enqueue(tags);
                // schedule only if the queue was empty or the last upload is at least 25s old
                schedulable = first || SystemClock.elapsedRealtime() - lastUploadTime >= 25000L;
            } else {
                // Retries always post, since this batch has already been drained and failed.
                enqueue(tags);
            }
        }
        if (!schedulable) {
            return;
        }

        // Consecutive attempts run 0, 1, 3 and 9 seconds after the previous one was scheduled.
        handler.postDelayed(new RetryTask(context, retryCount), retryDelays.get(retryCount));
    }

    private void scheduleTag(Context context, Tag tag) {
        List<Tag> tags = null;
        if (tag != null) {
            tags = new ArrayList<Tag>(1);
            tags.add(tag);
        }
        scheduleUpload(context, 0, tags);
    }


    private void restartExecutor() {
        if (executor.isTerminated()) {
            executor = ThreadUtil.createExecutor();
        }
    }

    private void postUploadDelayed(Context context, int retryCount, List<Tag> tags) {
        // The task carries its own list instead of the shared queue, so tags sent this way are not
        // merged with pending ones.
        handler.postDelayed(new UploadTask(context, retryCount, tags), retryDelays.get(retryCount));
    }

    private void postTagDelayed(Context context, Tag tag) {
        List<Tag> tags = null;
        if (tag != null) {
            tags = new ArrayList<Tag>(1);
            tags.add(tag);
        }
        postUploadDelayed(context, 0, tags);
    }


    private void shutdownOnMain() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopAll();
                }
            });
        } else {
            stopAll();
        }
    }

    /**
     * Discards pending tags and interrupts running uploads. Tasks posted later see isShutdown and
     * return.
     */
    private void stopAll() {
        drainPending();
        executor.shutdownNow();
    }

    /**
     * Swaps in a fresh list under the lock, so the caller owns the old one and new tags can be
     * added while it uploads.
     */
    private List<Tag> drainPending() {
        synchronized (lock) {
            List<Tag> result = pendingTags;
            pendingTags = new ArrayList<Tag>();
            return result;
        }
    }

    private class RetryTask implements Runnable {
        private Context context;
        private int retryIndex;

        RetryTask(Context context, int retryCount) {
            this.context = context;
            this.retryIndex = retryCount;
        }

        private boolean isCancelled() {
            if (Thread.currentThread().isInterrupted()) {
                return true;
            }
            return false;
        }

        private void retry() {
            if (isCancelled()) {
                return;
            }
            // Takes every pending tag, including ones added by other reports after this task was
            // posted.
            List<Tag> pendingTags = drainPending();
            if (pendingTags.size() <= 0) {
                return;
            }

            // Without a session the tags go back to the queue and no new attempt is posted; a
            // later report or reportPending picks them up.
            if (ProtocolContext.getInstance().getSession() == null) {
                enqueue(pendingTags);
                return;
            }

            // Set before sending so that, for the next 25 s, reports that find a non-empty queue
            // leave it to this chain instead of posting another attempt.
            lastUploadTime = SystemClock.elapsedRealtime();
            if (uploadNow(context, retryIndex, pendingTags)) {
                return;
            }
            // An interrupt from shutdown during the send ends the chain here.
            if (isCancelled()) {
                return;
            }
            retryIndex++;

            scheduleUpload(context, retryIndex, pendingTags);
        }


        @Override
        public void run() {
            // Runs on the main thread and moves the network work to the executor. Submitting to a
            // shut-down executor would be rejected, hence the check.
            if (executor.isShutdown()) {
                return;
            }
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            });
        }
    }

    private class UploadTask implements Runnable {
        private final Context context;
        private int retryIndex;
        private final List<Tag> tags;

        UploadTask(Context context, int retryCount, List<Tag> tags) {
            this.context = context;
            this.retryIndex = retryCount;
            this.tags = tags;
        }

        private boolean isCancelled() {
            return Thread.currentThread().isInterrupted();
        }

        private void upload() {
            if (isCancelled()) {
                return;
            }
            if (tags.size() <= 0) {
                return;
            }

            // Without a session the tags are sent through a CallbackTask instead. Only a non-zero
            // result puts them into the shared queue for a later RetryTask.
            if (ProtocolContext.getInstance().getSession() == null) {
                TagUploadRequest request = TagUploadRequest.create(context, retryIndex, tags);
                CallbackTask<Void> task = new CallbackTask<Void>(
                        context,
                        request,
                        new ICallback<Void>() {

                            public void onResult(int result, String msg, Void output) {
                                if (result != 0) {
                                    enqueue(tags);
                                }
                            }

                            @Override
                            public void onCallback(int resultCode, String resultTitle, Void output) {
                                onResult(resultCode, resultTitle, output);
                            }
                        });
                SdkTaskRunner runner = new SdkTaskRunner(context, task);
                runner.start();
                return;
            }

            lastUploadTime = SystemClock.elapsedRealtime();
            if (uploadNow(context, retryIndex, tags)) {
                return;
            }
            if (isCancelled()) {
                return;
            }

            // Each failure moves to the next delay, so the second try comes 1 s after the first
            // fails.
            retryIndex++;

            postUploadDelayed(context, retryIndex, tags);
        }


        @Override
        public void run() {
            if (executor.isShutdown()) {
                return;
            }
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }

    }

}
