/*
 * Nine settings live in fields that the constructor loads from SharedPrefs and only commit writes
 * back, so setter changes stay in this object until commit runs. The three mode values are stored
 * as text and parsed back to int. The device-type and version getters read the running app's
 * configuration and package info on each call.
 */
package com.obvivex.analyticssdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.obvivex.analyticssdk.util.SharedPrefs;

/**
 * The library's settings (app id, key, channels, the three config modes) and the app's own facts.
 * A new instance starts from what the last commit() stored.
 */
public class SdkConfig {
  private final Context context;
  private int configModeA;
  private int configModeB;
  private int configModeC;
  private String appId;
  private String appKey;
  private String channel;
  private String appChannel;
  private String subChannel;

  public SdkConfig(Context context) {
    // The application context is kept when there is one, so holding this object does not keep an
    // Activity alive.
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    configModeA = toInt(SharedPrefs.get(this.context, "config_mode_a"));
    configModeB = toInt(SharedPrefs.get(this.context, "config_mode_b"));
    configModeC = toInt(SharedPrefs.get(this.context, "config_mode_c"));
    appId = SharedPrefs.get(this.context, "app_id");
    appKey = SharedPrefs.get(this.context, "app_key");
    channel = SharedPrefs.get(this.context, "channel");
    appChannel = SharedPrefs.get(this.context, "app_channel");
    subChannel = SharedPrefs.get(this.context, "sub_channel");
  }

  private static int toInt(String value) {
    // A missing value reads as 0; stored text that is not a number throws NumberFormatException.
    return value == null ? 0 : Integer.parseInt(value);
  }

  /**
   * Writes all nine keys every time, not only the changed ones.
   */
  public void commit() {
    SharedPrefs.put(context, "config_mode_a", String.valueOf(configModeA));
    SharedPrefs.put(context, "config_mode_b", String.valueOf(configModeB));
    SharedPrefs.put(context, "config_mode_c", String.valueOf(configModeC));
    SharedPrefs.put(context, "app_id", appId);
    SharedPrefs.put(context, "app_key", appKey);
    SharedPrefs.put(context, "channel", channel);
    SharedPrefs.put(context, "app_channel", appChannel);
    SharedPrefs.put(context, "sub_channel", subChannel);
  }

  public int getConfigModeA() {
    return configModeA;
  }

  /**
   * Takes any int; only commit makes the change outlast this object.
   */
  public void setConfigModeA(int mode) {
    configModeA = mode;
  }

  public int getConfigModeB() {
    return configModeB;
  }

  public void setConfigModeB(int mode) {
    configModeB = mode;
  }

  public int getConfigModeC() {
    return configModeC;
  }

  public void setConfigModeC(int mode) {
    configModeC = mode;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getAppKey() {
    return appKey;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public String getChannel() {
    return channel;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public String getAppChannel() {
    return appChannel;
  }

  public void setAppChannel(String appChannel) {
    this.appChannel = appChannel;
  }

  public String getSubChannel() {
    return subChannel;
  }

  public void setSubChannel(String subChannel) {
    this.subChannel = subChannel;
  }

  /** "pad" on a large screen, else "phone". */
  public String getDeviceType() {
    int size = context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Screen sizes run small 1, normal 2, large 3, xlarge 4, so large and xlarge give pad and the
    // rest give phone.
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
  }

  public String getAppVersionName() {
    PackageInfo info = packageInfo();
    // Empty text, not null, when the package info or its version name is missing.
    return info == null || info.versionName == null ? "" : info.versionName;
  }

  public String getAppVersionCode() {
    PackageInfo info = packageInfo();
    return info == null ? "" : String.valueOf(info.versionCode);
  }

  private PackageInfo packageInfo() {
    // Any failure of the lookup becomes null, which the two version getters turn into empty text.
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
  }
}
