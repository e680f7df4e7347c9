/*
 * Sends an access token and a security code to the game-call endpoint under action code 19 to be
 * checked. A zero error number counts as success and clears the message.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySecurityCodeRequest extends BaseRequest<Void> {

	private String securityCode ;
	private String accessToken;

	private VerifySecurityCodeRequest(Context context, String url, ProtocolContext ctx) {
		super(context, url, ctx);
	}

	public static VerifySecurityCodeRequest create(Context context, String accessToken, String securityCode) {
		VerifySecurityCodeRequest r = new VerifySecurityCodeRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		r.setEncryptType(4);
		r.setAction((short) 19);
		r.accessToken = accessToken;
		r.securityCode = securityCode;
		return r;
	}

	@Override
	protected String getKey() {
		// Uses the game-call URL as the key when it is non-empty, otherwise the base class key.
		return !TextUtils.isEmpty(UrlConfig.gameCallUrl)?UrlConfig.gameCallUrl : 	super.getKey() ;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("AccessToken", accessToken);
		jobj.put("SecurityCode", securityCode);
		
		return jobj;
	}

	@Override
	protected boolean handleResult(ProtocolContext ctx, int errorNo,
			MutablePair<String, Void> errorMessage, JSONObject jobj) {
		super.handleResult(ctx, errorNo, errorMessage, jobj);

		// The base handler has already seen every reply. This override only clears the message on
		// success, and it returns true for every error number.
		if (errorNo == 0) {
			errorMessage.first = "";
		}

		return true;
	}

}
