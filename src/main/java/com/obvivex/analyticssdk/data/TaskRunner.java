/*
 * Runs AsyncTask work one task at a time on a single background thread and hands each result to
 * onFinish through a main-looper Handler.
 */
package com.obvivex.analyticssdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread; an AsyncTask's onFinish comes back on the main thread. */
public class TaskRunner {
  private static TaskRunner instance;
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * Lazily makes one shared runner; the context is not used.
   */
  public static synchronized TaskRunner getInstance(Context context) {
    if (instance == null) {
      instance = new TaskRunner();
    }
    return instance;
  }

  public <T> void execute(final AsyncTask<T> task) {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    executor.execute(new Runnable() {
      @Override
      public void run() {
        final T result = task.doAsync();
        // Posting after doAsync returns keeps onFinish on the main thread, and after the work it
        // depends on.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            task.onFinish(result);
          }
        });
      }
    });
  }

  public abstract static class AsyncTask<T> {
    public abstract T doAsync();

    public abstract void onFinish(T result);
  }

  public interface Task extends Runnable {
  }
}
