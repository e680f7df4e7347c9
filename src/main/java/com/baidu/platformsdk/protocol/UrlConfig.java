/*
 * Static, mutable endpoint and product settings shared across the SDK. gameCallUrl and cashCallUrl
 * are volatile, so a change on one thread is visible to requests built on others; request classes
 * read gameCallUrl both when created and in getKey. reset restores the domain, environment index,
 * product fields and both call URLs to their defaults. It leaves isDebug, apiKey and the other
 * URLs unchanged.
 */
package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.model.DomainConfig;

import java.util.Locale;

public final class UrlConfig {
	public static DomainConfig.Domain domainType = DomainConfig.Domain.DOMAIN_ONLINE;
	public static int envIndex = 0;
	public static final Locale LOCALE = Locale.US;

	public static boolean isDebug = false;

	public static String productId = null;
	public static String productName = null;
	public static String productVersion = null;

	public static String apiKey = "YOUR_API_KEY";

	public static String USER_ACTION_URL = "https://gamecenter.example/member-union/useraction/call";

	public static volatile String gameCallUrl = "https://gamecenter.example/member-union/game/call";
	public static volatile String cashCallUrl = "https://gamecenter.example/member-cash/game/call";

	public static String passwordUrl = "http://passport.example/wp/wappassword?adapter=3&skin=";
	public static String securityUrl = "http://passport.example/wp/security?adapter=3&skin=";

	public static String resetPwdUrl = "http://pay.example/storemobile/SDKV3/PayPwd/reSet.shtml?AccessToken=";

	public static void reset() {
		domainType = DomainConfig.Domain.DOMAIN_ONLINE;
		envIndex = 0;
		productId = null;
		productName = null;
		productVersion = null;
		resetUrls();
	}

	public static void setGameCallUrl(String gameCallUrl) {
		UrlConfig.gameCallUrl = gameCallUrl;
	}

	public static void setCashCallUrl(boolean isTest) {
		cashCallUrl = "https://gamecenter.example/member-cash/game/call";
	}

	/**
	 * Only the two volatile call URLs are restored here; reset calls this after clearing the
	 * product fields.
	 */
	public static void resetUrls() {
		gameCallUrl = "https://gamecenter.example/member-union/game/call";
		cashCallUrl = "https://gamecenter.example/member-cash/game/call";
	}
}
