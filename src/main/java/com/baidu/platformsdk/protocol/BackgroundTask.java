package com.baidu.platformsdk.protocol;

import android.content.Context;

import com.baidu.platformsdk.pay.widget.activity.ActivityConfigLoader;
import com.baidu.platform.resource.ThreadUtil;

import java.util.concurrent.ExecutorService;

/**
 * Runs the one-off config prefetch off the calling thread, on the shared executor from
 * ThreadUtil.createExecutor.
 */
public class BackgroundTask {
	static private ExecutorService executor = ThreadUtil.createExecutor();

	protected BackgroundTask() {
	}

	private void sendReport(final Context context) {
		new ActivityConfigLoader().prefetch(context);
	}

	/**
	 * Returns at once; the prefetch runs later on the executor and its outcome is not reported
	 * back.
	 */
	protected void submitReport(final Context context) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				sendReport(context);
			}
		});
	}

}
