/*
 * Three static switches that start off (false, false, 0) and change only through their setters.
 */
package com.obvivex.analyticssdk;

/**
 * The host app's switches for the library: privacy consent, app-list consent and which OAID helper
 * version (1, 2 or 3; anything else: none) the app bundles.
 */
public class BaseSdk {
  /**
   * volatile, so a setting made on one thread is seen at once by reads on another.
   */
  private static volatile boolean userPrivacyGet;
  private static volatile boolean appListGet;
  /**
   * Stored as given; there is no range check here.
   */
  private static volatile int miitMdidVersion;

  public static boolean isUserPrivacyGet() {
    return userPrivacyGet;
  }

  public static void setUserPrivacyGet(boolean granted) {
    userPrivacyGet = granted;
  }

  public static boolean isAppListGet() {
    return appListGet;
  }

  public static void setAppListGet(boolean granted) {
    appListGet = granted;
  }

  public static int getMiitMdidVersion() {
    return miitMdidVersion;
  }

  public static void setMiitMdidVersion(int version) {
    miitMdidVersion = version;
  }
}
