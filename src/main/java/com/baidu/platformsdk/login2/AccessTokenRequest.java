/*
 * Sends one access token to the game-call endpoint as a request with action code 9 and encrypt
 * type 4, and treats a zero error number as success with no payload. The constructor is private,
 * so create is the only way to build one and is where the token is set.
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

public class AccessTokenRequest extends BaseRequest<Void>{

	private String accessToken;

	private AccessTokenRequest(Context context, String url, ProtocolContext ctx) {
		super(context, url, ctx);
	}

	public static AccessTokenRequest create(Context context, String accessToken) {
		AccessTokenRequest r = new AccessTokenRequest(context,
				UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		r.setEncryptType(4);
		r.setAction((short) 9);
		r.accessToken = accessToken;
		return r;
	}

	@Override
	protected String getKey() {
		// The key is the game-call URL when it is set; an empty or null URL falls back to the base
		// class key.
		return !TextUtils.isEmpty(UrlConfig.gameCallUrl)?UrlConfig.gameCallUrl : 	super.getKey() ;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("AccessToken", accessToken);
		return jobj;
	}

	@Override
	protected boolean handleResult(ProtocolContext ctx, int errorNo,
			MutablePair<String, Void> errorMessage, JSONObject jobj) {
		super.handleResult(ctx, errorNo, errorMessage, jobj);
		
		// The base handler runs first; a zero error number then clears the message to an empty
		// string, and true is returned for every error number.
		if (errorNo == 0) {
			errorMessage.first = "";
		}
		
		return true;
	}

}
