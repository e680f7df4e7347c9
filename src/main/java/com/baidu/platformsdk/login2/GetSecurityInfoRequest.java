/*
 * Asks the game-call endpoint for security info under action code 18 with the given access token.
 * When a successful reply has a non-empty "SecurityInfo" text, that text is wrapped in a
 * SecurityInfo of type 2 and returned as the result.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSecurityInfoRequest extends BaseRequest<SecurityInfo> {

	private String accessToken;

	private GetSecurityInfoRequest(Context context, String url, ProtocolContext ctx) {
		super(context, url, ctx);
	}

	public static GetSecurityInfoRequest create(Context context, String accessToken) {
		GetSecurityInfoRequest r = new GetSecurityInfoRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		r.setEncryptType(4);
		r.setAction((short) 18);
		r.accessToken = accessToken;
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
		return jobj;
	}

	@Override
	protected boolean handleResult(ProtocolContext ctx, int errorNo,
			MutablePair<String, SecurityInfo> errorMessage, JSONObject jobj) {
		super.handleResult(ctx, errorNo, errorMessage, jobj);

		// If the error number is zero but the text is empty or missing, neither the message nor
		// the result is changed here, so both keep what the base handler set. True is returned in
		// every case.
		if (errorNo == 0) {
			String securityInfoText = JsonUtils.getString(jobj,  "SecurityInfo");
		
			if (TextUtils.isEmpty(securityInfoText) == false) {
				errorMessage.first = "";
				SecurityInfo securityInfo = new SecurityInfo() ;
				securityInfo.setInfo(securityInfoText);
				securityInfo.setType(2);
				errorMessage.second = securityInfo;
			}
		}

		return true;
	}

}
