/*
 * Static helpers that build requests tagged with the logged-in user's name and send them
 * asynchronously. The caller's callback is wrapped with CallbackAdapter for the executor.
 */
package com.baidu.platform.launcher;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.model.OperateInfo;
import com.baidu.platform.request.OperateRequest;
import com.baidu.platform.request.UploadDataRequest;
import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.RequestExecutor;

public class ServiceLauncher {

    /**
     * 发送文本数据请求
     *
     * @param context  上下文
     * @param text     文本数据
     * @param callback 回调
     */
    public static void sendTextRequest(Context context, String text, ICallback<Void> callback) {
        // Null or empty text sends nothing, and the callback is never invoked.
        if (!TextUtils.isEmpty(text)) {
            UploadDataRequest request = UploadDataRequest.create(context, LoginManager.getInstance().getLoginUserNameValue(), text);
            RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.wrap(callback));
        }
    }

    /**
     * 发送操作通知请求
     *
     * @param context  上下文
     * @param notifyId 通知码
     * @param callback 回调
     */
    public static boolean sendCodeRequest(Context context, int notifyId, ICallback<OperateInfo> callback) {
        OperateRequest request = OperateRequest.create(context, LoginManager.getInstance().getLoginUserNameValue(), notifyId);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.wrap(callback));
        // Always returns true once the request is handed off; the outcome arrives only through the
        // callback.
        return true;
    }

}
