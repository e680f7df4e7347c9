/*
 * Process-wide holder of SDK feature flags and string-coded options. It is built once, on the
 * first getInstance call, through a nested holder class. Values start at the constructor defaults
 * and change only through the setters. getCashType is the one getter that substitutes a default
 * for a stored value.
 */
package com.baidu.platformsdk.protocol;

import android.text.TextUtils;

public final class SdkSettings {

	private boolean sdkEnabled;

	private boolean logEnabled;

	private boolean debugMode;

	private boolean autoLogin;

	private boolean payEnabled;

	private boolean loginEnabled;

	private boolean autoPay;

	private String environment;

	private String platform;

	private String gameType;

	private String payType;

	private String loginType;

	private String cashType;

	private String payMode;

	public static SdkSettings getInstance() {
		return SettingsHolder.instance;
	}

	/**
	 * Defaults: every flag is false except autoLogin and autoPay. payType and cashType are "1";
	 * the other string options are "0".
	 */
	private SdkSettings() {
		sdkEnabled = false;
		logEnabled = false;
		debugMode = false;
		autoLogin = true;
		payEnabled = false;
		loginEnabled = false;
		autoPay = true;
		environment = "0";
		platform = "0";
		gameType = "0";
		payType = "1";
		loginType = "0";
		cashType = "1";
		payMode = "0";

	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setSdkEnabled(boolean sdkEnabled) {
		this.sdkEnabled = sdkEnabled;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isSdkEnabled() {
		return sdkEnabled;
	}

	/**
	 * gameType is stored exactly as passed, null and empty included.
	 */
	public void setGameType(String gameType) {
		if (!TextUtils.isEmpty(gameType)) {
			gameType.split(",");
		}

		this.gameType = gameType;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayEnabled(boolean payEnabled) {
		this.payEnabled = payEnabled;
	}

	public boolean isPayEnabled() {
		return payEnabled;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setLoginEnabled(boolean loginEnabled) {
		this.loginEnabled = loginEnabled;
	}

	public boolean isLoginEnabled() {
		return loginEnabled;
	}

	public void setCashType(String cashType) {
		this.cashType = cashType;
	}

	public void setAutoPay(boolean autoPay) {
		this.autoPay = autoPay;
	}

	public boolean isAutoPay() {
		return autoPay;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public String getPlatform() {
		return platform;
	}

	public String getPayType() {
		return payType;
	}

	/**
	 * A null or empty cashType, e.g. after setCashType(null), reads back as "1", the same as the
	 * default.
	 */
	public String getCashType() {
		if (!TextUtils.isEmpty(cashType)) {
			return cashType;
		}
		return "1";
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	/**
	 * The JVM initializes this class only on first use, so the instance is created the first time
	 * getInstance runs.
	 */
	private static class SettingsHolder {
		static final SdkSettings instance = new SdkSettings();
	}
}
