/*
 * Sends BaseRequest objects by HTTP POST and reports the outcome through ICallback. sendAsync,
 * called on the main thread, passes work to a cached thread pool that calls sendSync. A request
 * with encrypt type 4 and no session first runs InitRequest with retries and then a
 * GuestConfigRequest on the executor from ThreadUtil.createExecutor, and is submitted only after
 * both succeed. sendSync does the blocking connection and checks the cancelled flag before writing
 * and after reading. sendRaw follows the same steps without those checks.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.os.Looper;

import android.text.TextUtils;
import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.Cancellable;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.GuestConfigRequest;
import com.baidu.platform.resource.ThreadUtil;
import com.baidu.platformsdk.utils.HttpUtils;
import com.baidu.platformsdk.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor implements Cancellable {
	/**
	 * Shared no-op callback for callers that need a non-null ICallback but ignore the result.
	 */
	public static ICallback emptyCallback = new ICallback<Object>() {

		@Override
		public void onCallback(int rc, String msg, Object data) {
		}
	};

	private static ExecutorService asyncExecutor = Executors.newCachedThreadPool();
	private static ExecutorService syncExecutor = ThreadUtil.createExecutor();

	/**
	 * Per-instance flag set by cancel and read only in sendSync, so it affects only requests sent
	 * through this instance.
	 */
	private boolean cancelled = false;

	public static ExecutorService getAsyncExecutor() {
		return asyncExecutor;
	}

	public static ExecutorService getSyncExecutor() {
		return syncExecutor;
	}

	public static RequestExecutor newInstance() {
		return new RequestExecutor();
	}

	private RequestExecutor() {
	}

	private <T> void submitAsync(final BaseRequest<T> request, final ICallback<T> callback) {
		// The wrapped adapter is what reaches sendSync. If submit throws, the exception is only
		// printed and no callback fires.
		final ICallback adapter = CallbackAdapter.wrap(callback);
		try {
			asyncExecutor.submit(new Runnable() {

				@Override
				public void run() {
					sendSync(request, adapter);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called on the UI thread; the request itself runs in the background.
	 */
	public <T> void sendAsync(final BaseRequest<T> request, final ICallback<T> callback) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("This thread(non_ui) forbids invoke.");
		}

		// Example: encrypt type 4 with no session takes the init path. Any other type, or an
		// existing session, goes straight to the pool.
		boolean needKey = ProtocolContext.getInstance().hasNoSession() && request.getEncryptType() == 4;
		if (needKey) {
			// not initialized yet, so send a init request to make sure we can encrypt the
			// user message.
			getSyncExecutor().submit(new Runnable() {
				@Override
				public void run() {
					// A task queued earlier may have set up the session after the main-thread
					// check, so init is skipped in that case.
					if (!ProtocolContext.getInstance().hasNoSession()) {
						submitAsync(request, callback);
						return;
					}
					// Each helper reports its own failure to the callback, so on false nothing
					// more is sent.
					boolean result = sendWithRetry(request.getContext(), callback);
					if (result) {
						result = sendWithoutRetry(request.getContext(), callback);
						if (result) {
							submitAsync(request, callback);
						}
					}
				}
			});
		} else {
			submitAsync(request, callback);
		}

	}

	/**
	 * Returns a new instance on every call; the synchronized keyword guards no shared state.
	 */
	public static synchronized RequestExecutor getInstance() {
		return RequestExecutor.newInstance();
	}

	public static <T> boolean sendWithRetry(Context context, ICallback<T> callback) {
		// Without an app key nothing is sent, and false returns without calling the callback.
		if (TextUtils.isEmpty(ProtocolContext.getInstance().getAppKey())) {
			return false;
		}

		boolean inited = false;

		boolean deviceIdRefresh = false;

		int retry = 0;
		// Up to four InitRequest attempts. Retrying continues only while the request reports
		// isHandled, and isRedirected from one attempt sets the device-id refresh flag for the
		// next. Example: four handled failures push retry to 4, so the callback gets the last code
		// and false is returned.
		while (!inited && retry <= 3) {
			RequestExecutor httpChannel = RequestExecutor.getInstance();

			InitRequest initReq = InitRequest.create(context, deviceIdRefresh);

			httpChannel.sendSync(initReq, null);

			deviceIdRefresh = initReq.isRedirected();

			int rc = initReq.getResultCode();

			if (rc == 0) {
				inited = true;
				break;
			}

			boolean sessionKeyError = initReq.isHandled();

			retry += 1;

			// give up on any other error or once the retries are used up
			if (!sessionKeyError || retry > 3) {
				callback.onCallback(rc, initReq.getMessage(), null);
				return false;
			}

		}

		return true;
	}

	public static <T> boolean sendWithoutRetry(Context context, ICallback<T> callback) {
		RequestExecutor httpChannel = RequestExecutor.getInstance();

		GuestConfigRequest channelReq = GuestConfigRequest.create(context);

		httpChannel.sendSync(channelReq, null);
		httpChannel.sendSync(channelReq, null);

		int rc = channelReq.getResultCode();

		if (rc == 0) {
			return true;
		} else {
			callback.onCallback(rc, channelReq.getMessage(), null);
		}

		return false;
	}

	/**
	 * Must not be called on the UI thread.
	 */
	public <T> void sendSync(BaseRequest<T> request, ICallback<T> callback) {
		// The main-thread check throws before the request is touched.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("This thread(ui) forbids invoke.");
		}

		request.setCallback(callback);

		Logger.info("BaiduPlatformSDK", "REQUEST URL: " + request.getAppKey() + "  REQUEST ACT: " + request.getAction()
		+ " START");

		if (!HttpUtils.isNetworkAvailable(request.getContext())) {
			Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.getAction() + " Network Not Avaliable");
			// Code -1 marks network failures (no connectivity, non-2xx status, IOException).
			// Integer.MIN_VALUE marks encoding failures and other exceptions.
			request.setResult(-1, request.netErrorMessage("Net not connected."));
			request.deliverResult(callback);
			return;
		}

		HttpURLConnection httpConn = null;
		try {
			httpConn = HttpUtils.openConnection(request.getContext(), new URL(request.getAppKey()));
			httpConn.setRequestMethod("POST");

			byte[] body = request.buildRequest();
			if (body == null) {
				request.setResult(Integer.MIN_VALUE, request.messageFor("encode error"));
				request.deliverResult(callback);
				return;
			}

			request.applyHeaders(httpConn);

			// Cancellation is checked after the headers are set and again after the whole response
			// is read, so a cancel during the transfer still skips handleResponse.
			if (cancelled) {
				request.cancel(callback);
				return;
			}

			BufferedOutputStream out = new BufferedOutputStream(httpConn.getOutputStream());

			out.write(body);
			out.flush();
			out.close();

			int statusCode = httpConn.getResponseCode();
			// Any status outside 200-299, such as 304 or 500, is reported as -1 with "http
			// <status>".
			if (statusCode < 200 || statusCode >= 300) {
				Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.getAction() + " HTTP ERR: " + statusCode);
				request.setResult(-1, request.netErrorMessage("http %d", statusCode));
				request.deliverResult(callback);
				return;
			}

			ByteArrayOutputStream by = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len = 0;

			InputStream is = httpConn.getInputStream();

			// The whole body is buffered in 512-byte chunks before it is parsed.
			while ((len = is.read(buf)) != -1) {
				by.write(buf, 0, len);
			}
			byte[] response = by.toByteArray();
			by.flush();
			by.close();

			if (cancelled) {
				request.cancel(callback);
				return;
			}

			request.handleResponse(response);

			// If handling the response set dialogShown, the callback is not invoked here.
			if (!request.dialogShown) {
				// do callback.
				request.deliverResult(callback);

			}

		} catch (IOException e) {
			Logger.info(RequestExecutor.class.getSimpleName(), e.toString());

			failConnect(request, callback);
			e.printStackTrace();
			// A timeout also notifies LoginManager with the action and URL, after the -1 result
			// has been delivered.
			if (e instanceof SocketTimeoutException) {
				short action = request.getAction();
				LoginManager.getInstance().onStateChanged(action, request.getAppKey());
			}
			return;
		} catch (Exception e) {
			Logger.info(RequestExecutor.class.getSimpleName(), e.toString());

			failWithMessage(request, callback, e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			// Runs on every exit from the try, including the early returns.
			disconnect(httpConn);
		}

	}

	private <T> void failConnect(BaseRequest<T> request, ICallback<T> callback) {
		request.setResult(-1, request.netErrorMessage("connect error"));
		request.deliverResult(callback);

	}

	private <T> void failWithMessage(BaseRequest<T> request, ICallback<T> callback, String msg) {
		request.setResult(Integer.MIN_VALUE, msg);
		request.deliverResult(callback);

	}

	private void disconnect(HttpURLConnection caonn) {
		if (caonn != null) {

			caonn.disconnect();
		}
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Same steps as sendSync but with no main-thread or cancellation checks. After handleResponse
	 * it does not call deliverResult. A non-2xx status sets -1 and returns without delivering.
	 */
	public <T> void sendRaw(BaseRequest<T> request, ICallback<T> callback) {
		Logger.info("BaiduPlatformSDK", "REQUEST URL: " + request.getAppKey() + "  REQUEST ACT: " + request.getAction()
		+ " START");
		if (!HttpUtils.isNetworkAvailable(request.getContext())) {
			Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.getAction() + " Network Not Avaliable");
			// 2. 数据连接不可用
			request.setResult(-1, request.netErrorMessage("Net not connected."));
			request.deliverResult(callback);
			return;
		}

		HttpURLConnection httpConn = null;
		try {
			URL netUrl = new URL(request.getAppKey());
			httpConn = HttpUtils.openConnection(request.getContext(), netUrl);
			httpConn.setRequestMethod("POST");
			byte[] body = request.buildRequest();
			// 3. build request error.

			if (body == null) {
				request.setResult(Integer.MIN_VALUE, request.messageFor("encode error"));
				request.deliverResult(callback);
				return;
			}

			request.applyHeaders(httpConn);

			BufferedOutputStream out = new BufferedOutputStream(httpConn.getOutputStream());

			out.write(body);
			out.flush();
			out.close();

			int statusCode = httpConn.getResponseCode();
			if (statusCode < 200 || statusCode >= 300) {
				Logger.error("BaiduPlatformSDK", "REQUEST ACT: " + request.getAction() + " HTTP ERR: " + statusCode);

				request.setResult(-1, request.netErrorMessage("http %d", statusCode));
				return;
			}

			ByteArrayOutputStream by = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len = 0;

			InputStream is = httpConn.getInputStream();

			while ((len = is.read(buf)) != -1) {
				by.write(buf, 0, len);
			}
			byte[] response = by.toByteArray();
			by.flush();
			by.close();

			request.handleResponse(response);

		} catch (IOException e) {
			Logger.info(RequestExecutor.class.getSimpleName(), e.toString());

			failConnect(request, callback);
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				short action = request.getAction();
				LoginManager.getInstance().onStateChanged(action, request.getAppKey());
			}
			return;
		} catch (Exception e) {
			Logger.info(RequestExecutor.class.getSimpleName(), e.toString());

			failWithMessage(request, callback, e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			disconnect(httpConn);
		}

	}

}
