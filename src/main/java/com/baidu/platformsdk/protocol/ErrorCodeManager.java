/*
 * Maps server return codes to user-facing messages. It looks first in the downloaded JSON file
 * "bdp_error", then in the bundled raw "bdp_error" resource, then falls back to the generic
 * "bdp_request_net_error" string. refreshErrors hands an ErrorRefreshTask to runAsync; the task
 * compares the given version with the one kept in DeviceIdStore and, on a mismatch, fetches the
 * action-14 error table synchronously. Reads and writes of the cached file are synchronized on the
 * class.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.JsonFileHelper;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceIdStore;

import org.json.JSONObject;

class ErrorCodeManager extends JsonFileHelper {
	/**
	 * The exact code key wins; otherwise the "Default" entry is used, or null if that is absent.
	 * Example: rc 1005 with no "1005" key returns the "Default" text.
	 */
	private static String findMessage(JSONObject json, int rc) {
		String msg = json.optString(String.valueOf(rc));
		if (!TextUtils.isEmpty(msg)) {
			return msg;
		}

		return json.optString("Default", null);
	}

	private static MutablePair<Integer, String> findCachedMessage(Context context, int rc) {
		JSONObject json = loadCachedErrors(context);
		if (json != null) {
			String msg = findMessage(json, rc);
			if (!TextUtils.isEmpty(msg)) {
				return new MutablePair<Integer, String>(rc, msg);
			}
		}
		return null;
	}

	private synchronized static JSONObject loadCachedErrors(Context context) {
		return loadJsonFromFile(context, "bdp_error");
	}

	private synchronized static boolean saveCachedErrors(Context context, JSONObject json) {
		return saveJsonToFile(context, json, "bdp_error");
	}

	private static MutablePair<Integer, String> findStoredMessage(Context context, int rc) {
		JSONObject json = loadStoredErrors(context);

		if (json != null) {
			String msg = findMessage(json, rc);
			if (!TextUtils.isEmpty(msg)) {
				return new MutablePair<Integer, String>(rc, msg);
			}
		}
		return null;
	}

	private static JSONObject loadStoredErrors(Context context) {
		return loadJsonFromRaw(context, "bdp_error", false);
	}

	/**
	 * A missing or non-numeric stored value gives 0, so any versionCode other than "0" triggers a
	 * fetch.
	 */
	protected int getCurrentCode(Context context) {
		String storedCode = DeviceIdStore.load(context);
		try {
			return Integer.parseInt(storedCode);
		} catch (Exception e) {
		}

		return 0;
	}

	private class ErrorRefreshTask implements Runnable {
		private String versionCode;
		private Context context;

		ErrorRefreshTask(Context context, String versionCode) {
			this.versionCode = versionCode;
			this.context = context;
		}

		private void fetchErrors() {

			// fetch error info.
			final ErrorDescRequest errorReq = ErrorDescRequest.create(context);

			ICallback<JSONObject> callback = new ICallback<JSONObject>() {
				public void onResult(int rc, String msg, JSONObject payload) {

					if (rc == 0 && payload != null) {

						if (saveCachedErrors(context, payload)) {
							// The version is saved only after the file write succeeds, so a failed
							// write keeps the old version and the next refresh tries again.
							saveCurrentCode(context, versionCode);
						}
					}
				}

				@Override
				public void onCallback(int code, String message, JSONObject data) {
					onResult(code, message, data);
				}
			};

			// sendSync throws on the main thread, so this must run from the worker that runAsync
			// uses.
			RequestExecutor.newInstance().sendSync(errorReq, callback);
		}

		@Override
		public void run() {
			int currentCode = getCurrentCode(context);
			if (versionCode.equals(String.valueOf(currentCode))) {
				// same code, so no need to refresh error file.
				return;
			}
			// version changed, so refresh the error file.
			fetchErrors();
		}
	}

	public MutablePair<Integer, String> getErrorMessage(Context context, int rc) {

		MutablePair<Integer, String> ret = findCachedMessage(context, rc);
		if (ret != null) {
			return ret;
		}

		ret = findStoredMessage(context, rc);
		if (ret != null) {
			return ret;
		}
		
		// The final fallback always returns a message, so callers get a non-null pair carrying the
		// original code.
		String msg = context.getString(ResourceUtil.getStringId(context, "bdp_request_net_error"));
		return new MutablePair<Integer, String>(rc, msg);
	}

	protected void saveCurrentCode(Context context, String versionCode) {
		DeviceIdStore.save(context, versionCode);

	}

	void refreshErrors(final Context context, final String versionCode) {

		runAsync(new ErrorRefreshTask(context, versionCode));
	}

}
