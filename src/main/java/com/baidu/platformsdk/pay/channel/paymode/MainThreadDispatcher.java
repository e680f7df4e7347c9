/*
 * Delivers start, message and result callbacks on the Android main thread. Each dispatch method
 * calls its hook directly when already on the main looper. Otherwise it posts a Message to a
 * Handler bound to the main looper, and handleMessage routes by the what code to onStart,
 * onMessage or onResult. Subclasses must implement onResult and may override the other two hooks.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.platformsdk.pay.result.PayResultType;

/**
 * 处理事件回调线程的调度
 *
 */
public abstract class MainThreadDispatcher<T> {
	private static final int WHAT_MESSAGE = 1;
	private static final int WHAT_START = 2;
	private static final int WHAT_RESULT = 3;
	/**
	 * Exceptions thrown by a hook during a posted delivery are caught and printed here; direct
	 * calls made on the main thread are not wrapped.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case WHAT_MESSAGE:
						onMessage((String) msg.obj);
						break;
					case WHAT_START:
						onStart();
						break;
					case WHAT_RESULT:
						// Type and payload travel together in a two-element array: index 0 is the
						// type, index 1 the payload.
						Object[] value = (Object[]) msg.obj;
						onResult((PayResultType) value[0], (T) value[1]);
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 在调用{@link #dispatchMessage(String)}后调用
	 *
	 * @param message 消息的内容
	 */
	protected void onMessage(String message) {
	}

	/**
	 * 在调用{@link #dispatchStart()}后调用
	 */
	protected void onStart() {
	}

	/**
	 * 在调用{@link #dispatchResult(PayResultType, Object)}后调用
	 *
	 * @param type   支付结果
	 * @param result 结果附带的信息
	 */
	protected abstract void onResult(PayResultType type, T result);


	/**
	 * 在开始时调用该方法
	 */
	public void dispatchStart() {
		// From the main thread the hook runs before this method returns; from other threads it
		// runs later, in queue order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onStart();
		} else {
			Message msg = new Message();
			msg.what = WHAT_START;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 返回结果时调用该方法
	 *
	 * @param type   支付结果
	 * @param result 对于结果的描述
	 */
	public void dispatchResult(PayResultType type, T result) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onResult(type, result);
		} else {
			Message msg = new Message();
			msg.what = WHAT_RESULT;
			msg.obj = new Object[]{type, result};
			handler.sendMessage(msg);
		}
	}

	/**
	 * 需要发送message时调用
	 *
	 * @param message 需要发送的信息
	 */
	public void dispatchMessage(String message) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onMessage(message);
		} else {
			Message msg = new Message();
			msg.what = WHAT_MESSAGE;
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}
}
