/*
 * Stores the OAID reported by the helper into DeviceInfo, then notifies the listener, so the
 * listener already sees the value.
 */
package com.obvivex.analyticssdk.data;

import com.obvivex.analyticssdk.DeviceIdListener;
import com.obvivex.analyticssdk.util.MiitHelper1_0_10;

/** Takes the OAID from the 1.0.10 helper into the device info and ends the OAID wait. */
public class OaidCallbackV1 implements MiitHelper1_0_10.AppIdsUpdater {
  private final DeviceInfo info;
  private final DeviceIdListener listener;

  public OaidCallbackV1(DeviceInfo info, DeviceIdListener listener) {
    this.info = info;
    this.listener = listener;
  }

  @Override
  public void onIdsValid(String ids) {
    // Null becomes empty, which DeviceIdStore skips as unknown.
    info.oaid = ids == null ? "" : ids;
    if (listener != null) {
      listener.onOaidReady();
    }
  }
}
