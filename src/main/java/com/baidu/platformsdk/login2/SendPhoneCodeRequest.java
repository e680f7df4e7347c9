/*
 * Asks the game-call endpoint, under action code 10, to send a code to a phone number for the
 * given access token. The three factories differ only in the security type they pass to build:
 * none, "1" or "2". buildBody turns that type into the security fields of the body.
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

public class SendPhoneCodeRequest extends BaseRequest<Void> {

	private String securityType = null;
	private String securityCode;

	private String phoneNo;
	private String accessToken;

	private SendPhoneCodeRequest(Context context, String url, ProtocolContext ctx) {
		super(context, url, ctx);
	}

	public static SendPhoneCodeRequest create(Context context, String accessToken, String phoneNo) {
		return build(context, accessToken, phoneNo, null, null);
	}
	
	public static SendPhoneCodeRequest createWithSecurity(Context context, String accessToken, String phoneNo, String securityCode) {
		return build(context, accessToken, phoneNo, "1", securityCode);
	}
	
	public static SendPhoneCodeRequest createWithAltSecurity(Context context, String accessToken, String phoneNo, String securityCode) {
		return build(context, accessToken, phoneNo, "2", securityCode);
	}
	
	/**
	 * securityCode is sent only when securityType is non-null.
	 */
	private static SendPhoneCodeRequest build(Context context, String accessToken, String phoneNo, String securityType, String securityCode) {
		SendPhoneCodeRequest r = new SendPhoneCodeRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		r.setEncryptType(4);
		r.setAction((short) 10);
		r.accessToken = accessToken;
		r.phoneNo = phoneNo;
		r.securityType = securityType;
		r.securityCode = securityCode;
		return r;
	}

	@Override
	protected String getKey() {
		return !TextUtils.isEmpty(UrlConfig.gameCallUrl)?UrlConfig.gameCallUrl : 	super.getKey() ;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("AccessToken", accessToken);
		jobj.put("PhoneNo", phoneNo);
		// key and value start as the no-security pair. A non-null type writes its own SecurityType
		// and switches the pair to SecurityCode, so the final put writes whichever one applies.
		// Example: createWithSecurity with code "1234" gives SecurityType "1" and SecurityCode
		// "1234", while create gives SecurityType "0" and no SecurityCode.
		String key = "SecurityType";
		String value = "0";
		if (securityType == null) {
			
		} else {
			jobj.put(key, securityType);
			key = "SecurityCode";
			value = securityCode;
		}
		jobj.put(key, value);

		return jobj;
	}

	@Override
	protected boolean handleResult(ProtocolContext ctx, int errorNo,
			MutablePair<String, Void> errorMessage, JSONObject jobj) {
		super.handleResult(ctx, errorNo, errorMessage, jobj);

		// A zero error number clears the message, and true is returned for every error number.
		if (errorNo == 0) {
			errorMessage.first = "";
		}

		return true;
	}

}
