/*
 * Holds process-wide mutable settings reached by static access; OperateRequest sets
 * screenOrientation and ConfigFileUtil sets logControllerEnabled.
 */
package com.baidu.platform.resource;

public class GlobalConfig {
    public static String pendingUrl;
    public static String sdkPackage = "";
    private static String baseUrl = "";
    public static String loginUid = "";
    public static String loginToken = "";
    /**
     * Computed once at class load from baseUrl, which must stay declared above it.
     */
    public static final String getInfoAfterLoginUrl = baseUrl + "getInfoAfterLogin";
    public static boolean sdkInitialized = false;
    public static int screenOrientation = 1;
    public static int loginState = 0;
    public static boolean loginInProgress = false;
    public static boolean logControllerEnabled = false;
    public static String signKey = "YOUR_SIGN_KEY";
}
