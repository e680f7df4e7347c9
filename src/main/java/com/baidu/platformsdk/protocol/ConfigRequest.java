/*
 * Builds the action-23 request (encrypt type 0) sent to UrlConfig.gameCallUrl. On return code 0
 * the reply is accepted only if ServerConfig.validate finds every required key, and the wrapped
 * ServerConfig is then placed in the message pair.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigRequest extends BaseRequest<ServerConfig> {

	private ConfigRequest(Context context, String appKey, ProtocolContext host) {
		super(context, appKey, host);
	}

	public static ConfigRequest create(Context context) {
		ConfigRequest request = new ConfigRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		request.setEncryptType(0);
		request.setAction((short) 23);

		return request;
	}

	@Override
	protected String getKey() {
		// The current gameCallUrl wins when it is non-empty; otherwise the base class key is used.
		if (!TextUtils.isEmpty(UrlConfig.gameCallUrl)) {
			return UrlConfig.gameCallUrl;
		}

		return super.getKey();
	}

	@Override
	protected boolean handleResult(ProtocolContext host, int returnCode, MutablePair<String, ServerConfig> messagePair, JSONObject json) {
		super.handleResult(host, returnCode, messagePair, json);

		if (returnCode == 0) {
			MutablePair<Boolean, String> result = ServerConfig.validate(getContext(), json);

			// validate names the first missing key in result.second, which becomes the error
			// message. Non-zero return codes skip validation and still return true.
			if (result.first == Boolean.FALSE) {

				messagePair.first = formatMessage(result.second);

				return false;
			}

			messagePair.second = new ServerConfig(json);
		}
		return true;
	}

}
