/*
 * Builds the request that fetches exit-ad content: the body carries the access token and the
 * PreviousTag saved from the last reply, and a success hands back the whole response JSON as the
 * result.
 */
package com.baidu.platformsdk.exit;

import android.content.Context;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviousTagRequest extends BaseRequest<String> {

	private String mAccessToken;

	private PreviousTagRequest(Context context) {
		super(context, "https://mg.gamesdk.example/operation/game/call", ProtocolContext.getInstance());
	}

	/**
	 * Factory that sets the fixed action and encryption type and stores the token that buildBody
	 * sends.
	 */
	public static PreviousTagRequest create(Context context, String accessToken) {
		PreviousTagRequest request = new PreviousTagRequest(context);
		request.setAction((short) 202);
		request.setEncryptType(4);
		request.mAccessToken = accessToken;
		return request;
	}

	@Override
	protected boolean handleResult(ProtocolContext context, int code, MutablePair<String, String> result, JSONObject resp) {
		super.handleResult(context, code, result, resp);
		if (code == 0) {
			result.first = "ok";
			result.second = resp.toString();
		}

		return true;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext context) throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("AccessToken", mAccessToken);
		// PreviousTag is read from the same store where ExitAdDialog saved the last reply's
		// NextTag.
		jObj.put("PreviousTag", PreferenceStore.getInstance(getContext()).getString("PreviousTag"));
		return jObj;
	}

}
