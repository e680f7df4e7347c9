/*
 * Performs the initial handshake with the server. buildBody generates a random AES client key,
 * sends it RSA-encrypted under the stored public key, and AES-encrypts device and app identifiers
 * with that same key. handleResult then branches on the server code: a single redirect to a new
 * game call URL, a new public key, or a context reset. On success it builds a session whose key
 * comes from SessionId and whose IV is the client key, then applies many settings to UrlConfig,
 * SdkSettings, Heartbeat, DeviceIdStore and PreferenceStore. isHandled and isRedirected report
 * whether a redirect, key update or reset took place.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.util.DeviceId;
import com.baidu.platformsdk.account.AppCredentials;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.security.crypto.AesCipher;
import com.baidu.platformsdk.security.crypto.Base64Encoder;
import com.baidu.platformsdk.security.crypto.RsaCipher;
import com.baidu.platformsdk.utils.AppInfo;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.utils.DeviceIdStore;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.OrientationUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends BaseRequest<Void> {

	/**
	 * Client AES key created by buildBody; it encrypts the identifiers, is returned by
	 * getSessionSecret, and becomes the IV of the session cipher on success.
	 */
	private byte[] sessionKey;
	/**
	 * Set when the response was a redirect (1004), a new public key (1002) or a reset (1003)
	 * rather than a final result.
	 */
	private boolean handled = false;
	/**
	 * Blocks a second redirect; create can preset it, so a request built after a redirect will not
	 * follow another one.
	 */
	private boolean redirected = false;

	private InitRequest(final Context context, final String url, final ProtocolContext ctx) {
		super(context, url, ctx);
	}

	public static InitRequest create(final Context context, final boolean isRedirect) {
		final InitRequest req = new InitRequest(context,
				UrlConfig.gameCallUrl, ProtocolContext.getInstance());
		req.setEncryptType(0);
		req.setAction((short) 1);
		req.redirected = isRedirect;
		return req;
	}

	@Override
	protected String getKey() {

		if (!TextUtils.isEmpty(UrlConfig.gameCallUrl)) {

			return UrlConfig.gameCallUrl;
		}

		return super.getKey();
	}

	/**
	 * 获取 CUID，失败时返回空串
	 */
	private static String getCuid(Context context) {

		// Any exception from DeviceId.getCUID, or a null CUID, yields an empty string, so the
		// CUID_ENCRYPT field is still sent.
		String cuid = "";
		try {
			cuid = DeviceId.getCUID(context);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cuid == null) {
			cuid = "";
		}

		return cuid;
	}

	@Override
	protected JSONObject buildBody(final ProtocolContext ctx) throws JSONException {

		// The key must be stored in sessionKey before any putEncrypted call, because putEncrypted
		// encrypts with that field.
		byte[] clientKey = generateKey();
		sessionKey = clientKey;

		JSONObject body = new JSONObject();
		Context context = getContext();

		// Sign carries the client key encrypted with the protocol context's RSA public key and
		// then Base64-encoded.
		String sign = Base64Encoder.encode(RsaCipher.encryptInBlocks(ctx.getPublicKey(getContext()),
				clientKey));

		body.put("Sign", sign);
		// An empty or null identifier is encrypted as an empty string, so the field is still
		// present unless encryption throws.
		putEncrypted(ctx, body, "AppKey", ctx.getAppKey());
		putEncrypted(ctx, body, "IMSI", getImsi(context));
		putEncrypted(ctx, body, "IMEI", getImei(context));
		putEncrypted(ctx, body, "AdId", getAdId(context));
		putEncrypted(ctx, body, "MAC1", getWlanMac(context));
		putEncrypted(ctx, body, "MAC", getMac(context));
		putEncrypted(ctx, body, "ICCID", getIccid(context));
		putEncrypted(ctx, body, "MCC", OrientationUtils.getMcc(context));
		putEncrypted(ctx, body, "MNC", OrientationUtils.getMnc(context));
		putEncrypted(ctx, body, "CUID_ENCRYPT", getCuid(context));
		// These three fields are sent in plain text, unlike the encrypted identifiers above.
		body.put("AccountTypePrefer", String.valueOf(ctx.getPlatformType(context)));
		body.put("AppVersionName", AppInfo.getVersionName(getContext()));
		body.put("AppVersionCode", AppInfo.getVersionCode(getContext()));
		return body;
	}

	@Override
	protected boolean handleResult(final ProtocolContext ctx, int errorCode,
			MutablePair<String, Void> result, JSONObject root) {

		super.handleResult(ctx, errorCode, result, root);

		String sysUrl = JsonUtils.getString(root, "SdkSysBackCallUrl");
		// A 1004 with a non-empty SdkSysBackCallUrl switches the global game call URL once per
		// request. When redirected is already true, control falls through to the switch, where
		// 1004 takes the default branch and returns true.
		if (errorCode == 1004
				&& !TextUtils.isEmpty(sysUrl) && !redirected) {
			UrlConfig.setGameCallUrl(sysUrl);
			handled = true;
			redirected = true;
			Logger.info("BaiduPlatformSDK", " sys url redirection.");
			return true;
		}

		switch (errorCode) {
		case 0: {
			String sessionId = JsonUtils.getString(root, "SessionId");
			String errMsg = null;

			if (TextUtils.isEmpty(sessionId)) {
				errMsg = absentMessage("SessionId");
			} else {
				byte[] keyBytes = null;
				try {
					keyBytes = sessionId.getBytes("utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The session key must be exactly 32 UTF-8 bytes. A 32-character ASCII SessionId
				// passes; 31 characters fail with a SessionId format message, and so do 32
				// characters that include one three-byte character (34 bytes).
				if (keyBytes != null && keyBytes.length == 32) {
					CipherParams cipherParams = new CipherParams();
					cipherParams.setKeyBytes(keyBytes);
					// The IV is the client key that buildBody generated and sent in Sign.
					cipherParams.setIvBytes(sessionKey);

					AppCredentials credentials = parseAppCredentials(ctx, getContext(), root);
					// Missing credentials fail the request before setListener and updateSession
					// run, so no listener or session is set.
					if (credentials == null) {
						errMsg = formatMessage("SdkConfig");
						result.first = errMsg;
						return false;
					}

					ctx.setListener(credentials);
					ctx.updateSession(getContext(), cipherParams);

					result.first = "ok";

					TagManager.reportPending(getContext());
					
					String uiStr = JsonUtils.getString(root, "GuideUserToBaidu");
					// Any value other than "1", including absence, turns auto-login off;
					// PayUrlState is handled the same way for the cash call URL.
					SdkSettings.getInstance().setAutoLogin("1".equals(uiStr));

					String payUrl = JsonUtils.getString(root, "PayUrlState");
					UrlConfig.setCashCallUrl("1".equals(payUrl));

					// A positive KeepAliveTime replaces the heartbeat interval in milliseconds, so
					// 600000 gives ten-minute ticks; 0, a negative value or absence keeps the
					// current interval.
					Number keepAliveTime = JsonUtils.getNumber(root, "KeepAliveTime");
					if (keepAliveTime != null && keepAliveTime.longValue() > 0) {
						Heartbeat.heartbeatInterval = keepAliveTime.longValue();
					}
					// From here on, failures are only logged or ignored; result is already "ok"
					// and the method returns true.
					applyBackCallUrl(ctx, getContext(), root);
					applySeda(root);
					boolean applyBasic = applyBasicConfigVersion(ctx, getContext(), root);
					if (!applyBasic) {
						Logger.error("BaiduPlatformSDK", "format BasicConfigVer");
					}
					boolean applyTime = applyServerTime(ctx, root);
					if (!applyTime) {
						Logger.error("BaiduPlatformSDK", "format ServerTime");
					}
					boolean applyEtdVersion = applyErrorDescVersion(ctx, getContext(), root);
					if (!applyEtdVersion) {
						Logger.error("BaiduPlatformSDK", "format ErrorDescVer");
					}
					boolean applyPayVersion = applyPayConfigVersion(ctx, getContext(), root);
					if (!applyPayVersion) {
						Logger.error("BaiduPlatformSDK", "format PayConfigVer");
					}
					boolean applyRealVersion = applyRealNameVersion(ctx, getContext(), root);
					if (!applyRealVersion) {
						Logger.error("BaiduPlatformSDK", "format RealNameAuthVer");
					}
					initSdkSession(ctx, getContext());
					disableRealName(ctx, getContext(), root);
					applyLoginSetting(ctx, getContext(), root);
					applyPerfSetting(ctx, getContext(), root);
					applyRealNameConfig(getContext(), root);
					applyScheme(getContext(), root);

					return true;
				}
				errMsg = formatMessage("SessionId");
			}
			result.first = errMsg;
			return false;
		}

		case 1002: {
			// A non-empty PubKey is stored through updateKey and the request is marked handled; an
			// empty one fails with an absent-PubKey message.
			String pubKey = JsonUtils.getString(root, "PubKey");
			String errMsg = null;

			if (!TextUtils.isEmpty(pubKey)) {
				ctx.updateKey(getContext(), pubKey);
				handled = true;
				return true;
			}
			errMsg = absentMessage("PubKey");
			result.first = errMsg;
			return false;
		}

		case 1003: {

			ctx.reset(getContext());
			handled = true;
			return true;
		}

		// Other codes return true and leave result as the base handleResult set it.
		default:
			break;
		}

		return true;
	}

	private void disableRealName(ProtocolContext ctx, Context context, JSONObject object) {

		SdkSettings.getInstance().setDebugMode(false);
	}

	/**
	 * 校验并更新后台请求地址
	 */
	private boolean applyBackCallUrl(ProtocolContext ctx, Context context, JSONObject root) {

		// A value with surrounding spaces is trimmed first. Empty values, and strings that
		// java.net.URL rejects, leave the game call URL unchanged. The caller ignores the returned
		// flag.
		String url = JsonUtils.getString(root, "BackCallUrl");
		if (url != null) {
			url = url.trim();
		}

		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		UrlConfig.setGameCallUrl(url);

		return true;
	}

	private boolean applySeda(JSONObject root) {
		String seda = JsonUtils.getString(root, "Seda");
		if (TextUtils.isEmpty(seda)) {
			return false;
		}
		// A non-empty Seda value overwrites UrlConfig.productVersion; an empty or missing value
		// keeps the old one.
		UrlConfig.productVersion = seda;
		return true;
	}

	private boolean applyErrorDescVersion(ProtocolContext ctx, final Context context, JSONObject object) {

		// Like the PayConfigVer, RealNameAuthVer and BasicConfigVer helpers, this reads from the
		// ConfigureVersion object and returns false when that object or its field is missing,
		// which the caller only logs.
		JSONObject json = object.optJSONObject("ConfigureVersion");
		if (json == null) {
			return false;
		}

		String etdp = JsonUtils.getString(json, "ErrorDescVer");
		if (!TextUtils.isEmpty(etdp)) {
			ctx.refreshErrorCodes(context, etdp);
			return true;
		}
		return false;
	}

	/**
	 * 使用服务器时间
	 */
	private boolean applyServerTime(ProtocolContext ctx, JSONObject root) {

		String st = JsonUtils.getString(root, "ServerTime");
		if (TextUtils.isEmpty(st)) {
			return false;
		}

		// A ServerTime shaped like yyyy-MM-dd HH:mm:ss is read in the device's default time zone
		// and handed to ServerClock as epoch milliseconds; a string that cannot be parsed returns
		// false.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date sysClock = df.parse(st);
			ServerClock.setServerTime(sysClock.getTime());
		} catch (ParseException e) {

			return false;
		}

		return true;
	}

	private boolean applyPayConfigVersion(ProtocolContext ctx, final Context context, JSONObject object) {

		JSONObject json = object.optJSONObject("ConfigureVersion");
		if (json == null) {
			return false;
		}

		String etdp = JsonUtils.getString(json, "PayConfigVer");
		if (!TextUtils.isEmpty(etdp)) {
			ctx.pay(context, etdp);
			return true;
		}
		return false;
	}

	/**
	 * 获取ICCID
	 */
	private static String getIccid(Context context) {
		String iccidStr = OrientationUtils.getIccid(context);

		if (iccidStr == null) {
			iccidStr = "";
		}
		return iccidStr;
	}

	/**
	 * 保存下发的 scheme 列表，以 # 分隔
	 */
	private void applyScheme(Context context, JSONObject object) {
		// Each non-empty scheme is followed by '#', so entries a, empty, b give a#b#. Nothing is
		// saved when no scheme is found. A non-object array entry throws, is caught, and also
		// saves nothing, because the save comes after the loop.
		StringBuffer sb = new StringBuffer();
		try {
			JSONObject configJson = object.optJSONObject("SdkConfig");
			if (configJson == null)
				return;

			JSONArray jsonArray = configJson.optJSONArray("sdk_scheme");
			if (jsonArray == null)
				return;
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject info = (JSONObject) jsonArray.get(i);

				String scheme = JsonUtils.getString(info, "scheme");
				if (!TextUtils.isEmpty(scheme)) {
					sb.append(scheme);
					sb.append("#");
				}
			}
			String tempStr = sb.toString();
			if (!TextUtils.isEmpty(tempStr)) {
				DeviceIdStore.saveScheme(context, tempStr);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	private void applyLoginSetting(ProtocolContext ctx, final Context context, JSONObject object) {

		try {
			// A missing SdkConfig or sdk_91 block leaves the stored flag untouched; when the block
			// is present, true is saved only for OpenLogin "1".
			JSONObject configJson = object.optJSONObject("SdkConfig");
			if (configJson == null) {
				return;
			}

			JSONObject keyJson = configJson.optJSONObject("sdk_91");
			if (keyJson == null) {
				return;
			}
			String openLogin = JsonUtils.getString(keyJson, "OpenLogin");

			if ("1".equals(openLogin)) {
				DeviceIdStore.saveOpenLogin(context, true);
			} else {
				DeviceIdStore.saveOpenLogin(context, false);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void applyPerfSetting(ProtocolContext ctx, final Context context, JSONObject object) {

		try {
			// Same shape as applyLoginSetting: Open "1" in sdk_perf enables, any other value
			// disables, and a missing block leaves SdkSettings unchanged.
			JSONObject configJson = object.optJSONObject("SdkConfig");
			if (configJson == null) {
				return;
			}

			JSONObject keyJson = configJson.optJSONObject("sdk_perf");
			if (keyJson == null) {
				return;
			}
			String perf = JsonUtils.getString(keyJson, "Open");

			if ("1".equals(perf)) {
				SdkSettings.getInstance().setSdkEnabled(true);
			} else {
				SdkSettings.getInstance().setSdkEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyRealNameConfig(final Context context, JSONObject object) {

		try {

			JSONObject configJson = object.optJSONObject("SdkConfig");
			if (configJson == null) {
				return;
			}

			// Within sdk_RealNameAuth, Open "1" sets pay enabled and Force "1" sets login enabled.
			// CheckWay "2" turns auto-pay off, and every other value, including absence, turns it
			// on.
			JSONObject keyJson = configJson.optJSONObject("sdk_RealNameAuth");
			if (keyJson == null) {
				return;
			}
			String pay = JsonUtils.getString(keyJson, "Open");

			if ("1".equals(pay)) {
				SdkSettings.getInstance().setPayEnabled(true);
			} else {
				SdkSettings.getInstance().setPayEnabled(false);
			}

			String login = JsonUtils.getString(keyJson, "Force");

			if ("1".equals(login)) {
				SdkSettings.getInstance().setLoginEnabled(true);
			} else {
				SdkSettings.getInstance().setLoginEnabled(false);
			}

			String pop = JsonUtils.getString(keyJson, "CheckWay");

			if ("2".equals(pop)) {
				SdkSettings.getInstance().setAutoPay(false);
			} else {
				SdkSettings.getInstance().setAutoPay(true);
			}

		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}

	/**
	 * 获取 MAC1，只保留字母和数字并转为大写
	 */
	private static String getWlanMac(Context context) {

		// Separators are dropped and letters uppercased, so aa:bb:cc:01:02:03 becomes
		// AABBCC010203; empty or null input gives an empty string.
		String macStr = OrientationUtils.getWlanMac(context);
		if (!TextUtils.isEmpty(macStr)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < macStr.length(); i++) {
				char c = macStr.charAt(i);
				if (Character.isLetterOrDigit(c)) {
					sb.append(c);
				}
			}
			return sb.toString().toUpperCase(Locale.getDefault());
		}
		return "";
	}

	@Deprecated
	private static String getMac(Context context) {
		// Applies the same normalization as getWlanMac to the value from OrientationUtils.getMac.
		String macStr = OrientationUtils.getMac(context);
		if (!TextUtils.isEmpty(macStr)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < macStr.length(); i++) {
				char c = macStr.charAt(i);
				if (Character.isLetterOrDigit(c)) {
					sb.append(c);
				}
			}
			return sb.toString().toUpperCase(Locale.getDefault());
		}
		return "";
	}

	/**
	 * 获取imsi
	 */
	private static String getImsi(Context context) {
		// Null and empty IMSI both become an empty string; getImei and getAdId follow the same
		// rule.
		String imsi = OrientationUtils.getImsi(context);

		if (!TextUtils.isEmpty(imsi)) {
			return imsi;
		}
		return "";
	}

	private static String getImei(Context context) {
		String imei = OrientationUtils.getImei(context);
		if (!TextUtils.isEmpty(imei)) {
			return imei;
		}
		return "";
	}

	private static String getAdId(Context context) {
		String adId = OrientationUtils.getAdId(context);
		if (!TextUtils.isEmpty(adId)) {
			return adId;
		}
		return "";
	}

	private static byte[] generateKey() {
		return AesCipher.generateKey();
	}

	private void putEncrypted(ProtocolContext ctx, JSONObject json, String key, String value) {

		try {
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			// The value is encoded as UTF-8 bytes. Every catch only prints, so a field whose
			// encryption fails is left out of the body instead of failing the request.
			byte[] bytes = AesCipher.encryptWithKey(sessionKey, value.getBytes("utf-8"));
			String base64 = Base64Encoder.encode(bytes);
			json.put(key, base64);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean applyRealNameVersion(ProtocolContext ctx, final Context context, JSONObject object) {

		JSONObject json = object.optJSONObject("ConfigureVersion");
		if (json == null) {
			return false;
		}

		String etdp = JsonUtils.getString(json, "RealNameAuthVer");
		if (!TextUtils.isEmpty(etdp)) {
			// A non-numeric version saves 0 and still returns true: "3" stores 3, while "v3"
			// stores 0.
			int version = 0;
			try {
				version = Integer.valueOf(etdp);
			} catch (Exception e) {
			}
			PreferenceStore.saveAuthenticateVersion(context, version);
			return true;
		}
		return false;
	}

	private boolean applyBasicConfigVersion(ProtocolContext ctx, final Context context,
			JSONObject object) {

		JSONObject json = object.optJSONObject("ConfigureVersion");
		if (json == null) {
			return false;
		}

		String etdp = JsonUtils.getString(json, "BasicConfigVer");
		if (!TextUtils.isEmpty(etdp)) {
			ctx.setState(context, etdp);
			return true;
		}
		return false;
	}

	private void initSdkSession(final ProtocolContext ctx, final Context context) {

		ctx.initSdk(context);
	}

	private AppCredentials parseAppCredentials(final ProtocolContext ctx,
			final Context context, final JSONObject object) {

		try {
			// appid, appkey and tpl under SdkConfig.sdk_baidu must all be non-empty. Any missing
			// level or field returns null, which handleResult turns into a SdkConfig format
			// failure.
			JSONObject configJson = object.optJSONObject("SdkConfig");
			if (configJson == null) {
				return null;
			}

			JSONObject keyJson = configJson.optJSONObject("sdk_baidu");
			if (keyJson == null) {
				return null;
			}

			String appId = JsonUtils.getString(keyJson, "appid");
			String appKey = JsonUtils.getString(keyJson, "appkey");
			String tpl = JsonUtils.getString(keyJson, "tpl");

			if (TextUtils.isEmpty(appId)) {
				return null;
			}
			if (TextUtils.isEmpty(appKey)) {
				return null;
			}
			if (TextUtils.isEmpty(tpl)) {
				return null;
			}
			AppCredentials credentials = new AppCredentials();
			credentials.setAppId(appId);
			credentials.setSignKey(appKey);
			credentials.setTpl(tpl);

			return credentials;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected byte[] getSessionSecret() {

		// Returns the client key generated by buildBody, or null if buildBody has not run yet.
		return sessionKey;
	}

	public boolean isHandled() {

		return handled;
	}

	public boolean isRedirected() {
		return redirected;
	}
}
