package com.obvivex.analyticssdk.net;

/** Preference keys of the library's request settings. */
public class ConfigKeys {
  /** The app token from the token report. */
  public static String APP_TOKEN_KEY = "app_token";
  /** Base URL of the collector, e.g. "http://127.0.0.1:8080/analytics"; requests fail while unset. */
  public static String COLLECTOR_URL_KEY = "collector_url";
}
