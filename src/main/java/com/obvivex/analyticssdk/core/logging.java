/*
 * Forwards the core classes' debug check to DebugSwitch.isEnabled, unchanged.
 */
package com.obvivex.analyticssdk.core;

/** The same debug-log switch under the name the core classes use. */
class logging {
  static boolean isDebugEnabled() {
    return DebugSwitch.isEnabled();
  }
}
