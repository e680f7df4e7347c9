/*
 * Requests the server's error-description table (action 14, encrypt type 0) at
 * UrlConfig.gameCallUrl. On return code 0 it returns the "ErrorDescList" object as the payload
 * with the message "ok". It fails with an absent-field message when that object is missing.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ErrorDescRequest extends BaseRequest<JSONObject> {

	private ErrorDescRequest(Context context, String appKey, ProtocolContext host) {
		super(context, appKey, host);
	}

	public static ErrorDescRequest create(Context context) {
		ErrorDescRequest request = new ErrorDescRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		request.setEncryptType(0);
		request.setAction((short) 14);

		return request;
	}

	@Override
	protected String getKey() {
		if (!TextUtils.isEmpty(UrlConfig.gameCallUrl)) {
			return UrlConfig.gameCallUrl;
		}

		return super.getKey();
	}

	@Override
	protected boolean handleResult(ProtocolContext host, int returnCode, MutablePair<String, JSONObject> messagePair, JSONObject json) {
		super.handleResult(host, returnCode, messagePair, json);

		// Non-zero codes keep what the base class put in the pair and still return true.
		if (returnCode == 0) {
			JSONObject obj = json.optJSONObject("ErrorDescList");
			if (obj == null) {

				messagePair.first = absentMessage("ErrorDescList");

				return false;
			}

			messagePair.first = "ok";
			messagePair.second = obj;
		}
		return true;
	}

}
