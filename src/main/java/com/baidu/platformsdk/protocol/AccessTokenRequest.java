/*
 * Builds and handles the request that sends an access token to the game call URL. create sets the
 * encryption type, the action and the token. buildBody sends the token together with a Foreground
 * flag computed from AppInfo and Heartbeat. handleResult first runs the base handling, then marks
 * code 0 as success and may pass an online time to LoginManager.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.utils.AppInfo;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends BaseRequest<Void> {

	private String token;

	private AccessTokenRequest(final Context context, final String url, final ProtocolContext ctx) {
		super(context, url, ctx);
	}

	public static AccessTokenRequest create(final Context context, final String token) {
		final AccessTokenRequest req = new AccessTokenRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		req.setEncryptType(4);
		req.setAction((short) 15);
		req.token = token;
		return req;
	}
	
	
	@Override
	protected String getKey() {

		// Prefers the current game call URL, which InitRequest can replace during its handshake,
		// and falls back to the base key only while that URL is empty.
		if (!TextUtils.isEmpty(UrlConfig.gameCallUrl)) {

			return UrlConfig.gameCallUrl;
		}

		return super.getKey();
	}

	@Override
	protected JSONObject buildBody(final ProtocolContext ctx) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", token);
		int foreground = 0;
		// Foreground is 1 only when the screen is on and the top running task belongs to this
		// app's package; otherwise it stays 0.
		if (AppInfo.isScreenOn(getContext()) && Heartbeat.isAppForeground(getContext())) {
			foreground = 1;
		}
		body.put("Foreground", foreground);
		return body;
	}

	@Override
	protected boolean handleResult(final ProtocolContext ctx, int errorCode, MutablePair<String, Void> result, JSONObject root) {
		super.handleResult(ctx, errorCode, result, root);
		switch (errorCode) {
			case 0: {
				Number onlineTime = JsonUtils.getNumber(root, "OnlineTime");
				Boolean quitDialog = JsonUtils.getBoolean(root, "quitDialog");
				// LoginManager is notified only when OnlineTime is present and quitDialog is
				// present and true; code 0 still yields "ok" either way, and every code returns
				// true.
				if (null != onlineTime && null != quitDialog && quitDialog) {
					LoginManager.getInstance().notifyCallback(onlineTime.longValue());
				}
				result.first = "ok";
				break;
			}
		}

		return true;
	}

}
