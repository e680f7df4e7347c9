/*
 * Single callback method that receives the id as a string.
 */
package com.obvivex.analyticssdk;

/** Receives the device id once it is known. */
public interface ObtainDeviceidCallback {
  void onReceived(String deviceId);
}
