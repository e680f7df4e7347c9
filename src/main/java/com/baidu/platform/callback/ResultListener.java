/*
 * Contract for handling a result, given an Android context and the InitListener to notify.
 */
package com.baidu.platform.callback;

import android.content.Context;

import com.baidu.platform.InitListener;

public interface ResultListener {
	/**
	 * 处理结果回调
	 * @param ctx   上下文
	 * @param listener 回调
	 */
	void handle(Context ctx, InitListener listener);
}
