/*
 * Keeps keys in insertion order; putData is a plain put, so a repeated key replaces its value.
 */
package com.obvivex.analyticssdk;

import java.util.LinkedHashMap;

/** Device and app facts handed to the host by SdkManager.getInformation. */
public class Information extends LinkedHashMap<String, String> {

  public void putData(String key, String value) {
    put(key, value);
  }
}
