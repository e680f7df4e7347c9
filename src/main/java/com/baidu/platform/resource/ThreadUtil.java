package com.baidu.platform.resource;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Supplies a shared background pool, single-thread executors on demand, and posting to the main
 * thread through one Handler on the main looper.
 */
public class ThreadUtil {
    private static final int corePoolSize;
    private static final ThreadPoolExecutor executor;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String className = ThreadUtil.class.getName();
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int maxPoolSize = (cpuCount * 2) + 1;
    /**
     * Bounded at 128, so threads beyond the core size start only once the queue is full. When it
     * is full and maxPoolSize threads are busy, execute throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    static {
        // Runs after the field initializers above, so cpuCount is already set. For example, 8 CPUs
        // give a core of 4 and a max of 17, and 2 CPUs give a core of 2 and a max of 5.
        corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, workQueue, new NamedThreadFactory());
        // Idle threads, core ones included, end after 30 seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void runInBackground(Runnable r) {
        executor.execute(r);
    }

    /**
     * A new single-thread executor on each call, so a caller that shuts its own down (TagManager)
     * leaves the others running.
     */
    public static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory());
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThreadDelayed(Runnable r, long delayMs) {
        // The delay is counted from now. runOnMainThread passes 0, which still queues r rather
        // than running it inline, even on the main thread.
        mainHandler.postDelayed(r, delayMs);
    }

    public static void runOnMainThread(Runnable r) {
        runOnMainThreadDelayed(r, 0L);
    }

    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Public and mutable; only threads created after a change get the new prefix.
         */
        public static String threadNamePrefix = "BdThread";

        // Shared across calls so each new thread gets the next number
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Each factory counts from 1, so the thread of every createExecutor call gets number
            // 1.
            return new Thread(r, threadNamePrefix + " # " + counter.getAndIncrement());
        }
    }
}
