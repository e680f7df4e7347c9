/*
 * A process-wide singleton holding the last SdkConfig passed to setConfig.
 */
package com.obvivex.analyticssdk.core;

import android.content.Context;

/** Holds the committed config of the running library. */
public class ConfigStore {
  private static ConfigStore instance;
  private SdkConfig config;

  /**
   * The context argument is not read; the first call creates the store.
   */
  public static synchronized ConfigStore getInstance(Context context) {
    if (instance == null) {
      instance = new ConfigStore();
    }
    return instance;
  }

  public void setConfig(SdkConfig config) {
    this.config = config;
  }
}
