package com.obvivex.analyticssdk.data;

import com.obvivex.analyticssdk.DeviceIdListener;
import com.obvivex.analyticssdk.util.MiitHelper1_0_13;

/** Takes the OAID from the 1.0.13 helper into the device info and ends the OAID wait. */
public class OaidCallbackV2 implements MiitHelper1_0_13.AppIdsUpdater {
  private final DeviceInfo info;
  private final DeviceIdListener listener;

  public OaidCallbackV2(DeviceInfo info, DeviceIdListener listener) {
    this.info = info;
    this.listener = listener;
  }

  @Override
  public void onIdsValid(String ids) {
    info.oaid = ids == null ? "" : ids;
    if (listener != null) {
      listener.onOaidReady();
    }
  }
}
