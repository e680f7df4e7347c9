/*
 * Shared EventType constants for action reporting; as interface fields they are implicitly public
 * static final, so each is a single shared instance. Ids are strings and not contiguous: 25, then
 * 38 to 48, 50 to 59 and 69 to 88. New entries need ids not listed here, and callers should pass
 * these constants rather than building EventType objects with literal ids.
 */
package com.baidu.platformsdk.message;

public interface EventTypes {
    EventType gameStart = new EventType("25", "gameStart");

    /**
     * Payment events come in pairs, with the start id followed by its Success id one higher, e.g.
     * payWx 42 and payWxSuccess 43.
     */
    EventType payAliKuaiPay = new EventType("38", "payAliKuaiPay");
    EventType payAliKuaiPaySuccess = new EventType("39", "payAliKuaiPaySuccess");

    EventType payAliFastPay = new EventType("40", "payAliFastPay");
    EventType payAliFastPaySuccess = new EventType("41", "payAliFastPaySuccess");

    EventType payWx = new EventType("42", "payWx");
    EventType payWxSuccess = new EventType("43", "payWxSuccess");

    EventType payVoucher = new EventType("44", "payVoucher");
    EventType payVoucherSuccess = new EventType("45", "payVoucherSuccess");

    /**
     * paySuccess (46) is a separate id from the per-method success events above it.
     */
    EventType paySuccess = new EventType("46", "paySuccess");

    EventType payCashier = new EventType("47", "payCashier");
    EventType payCashierClose = new EventType("48", "payCashierClose");

    EventType loginSelectSuccess = new EventType("50", "loginSelectSuccess");

    EventType floatViewShakeShow = new EventType("51", "floatViewShakeShow");
    EventType floatViewDrag = new EventType("52", "floatViewDrag");
    EventType floatViewClose = new EventType("53", "floatViewClose");
    EventType floatViewClick = new EventType("54", "floatViewClick");

    EventType onekeyLoginShow = new EventType("55", "onekeyLoginShow");
    EventType onekeyLoginSuccess = new EventType("56", "onekeyLoginSuccess");

    EventType pluginDialogShow = new EventType("57", "pluginDialogShow");
    EventType pluginDialogInstallClick = new EventType("58", "pluginDialogInstallClick");
    EventType pluginDialogOtherClick = new EventType("59", "pluginDialogOtherClick");

    /**
     * Auto-login events run from 69 to 76; 71 to 74 are per-method successes that come after the
     * general autoLoginSuccess 70.
     */
    EventType autoLoginShow = new EventType("69", "autoLoginShow");
    EventType autoLoginSuccess = new EventType("70", "autoLoginSuccess");

    EventType autoLoginPassSuccess = new EventType("71", "autoLoginPassSuccess");
    EventType autoLoginQQSuccess = new EventType("72", "autoLoginQQSuccess");
    EventType autoLoginWxSuccess = new EventType("73", "autoLoginWxSuccess");
    EventType autoLoginOnekeySuccess = new EventType("74", "autoLoginOnekeySuccess");

    EventType autoLoginChangeAccount = new EventType("75", "autoLoginChangeAccount");
    EventType needBackShowPassLogin = new EventType("76", "needBackShowPassLogin");

    EventType loginPhoneNumSuccess = new EventType("77", "loginPhoneNumSuccess");
    EventType gameInit = new EventType("78", "gameInit");

    EventType loginSuccess = new EventType("79", "loginSuccess");

    EventType oneKeyLoginOtherClick = new EventType("80", "oneKeyLoginOtherClick");

    EventType onekeyLoginBtnClick = new EventType("81", "onekeyLoginBtnClick");

    /**
     * Login dialog events run from 82 to 88, and each Click is paired with the Success id one
     * above it, starting with 83 and 84.
     */
    EventType loginDialogShow = new EventType("82", "loginDialogShow");

    EventType loginQQClick = new EventType("83", "loginQQClick");
    EventType loginQQSuccess = new EventType("84", "loginQQSuccess");

    EventType loginWxClick = new EventType("85", "loginWxClick");
    EventType loginWxSuccess = new EventType("86", "loginWxSuccess");

    EventType loginBaiduClick = new EventType("87", "loginBaiduClick");
    EventType loginBaiduSuccess = new EventType("88", "loginBaiduSuccess");
}
