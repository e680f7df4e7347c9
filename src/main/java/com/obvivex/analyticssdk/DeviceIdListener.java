/*
 * A no-argument callback; it carries no value.
 */
package com.obvivex.analyticssdk;

/** Told when the OAID lookup has ended, with or without an id. */
public interface DeviceIdListener {
  void onOaidReady();
}
