/*
 * Reuses OaidCallbackV1's handling unchanged and only adds the 1.0.13 helper's callback type, so
 * that helper can report into the same DeviceInfo.
 */
package com.obvivex.analyticssdk.data;

import com.obvivex.analyticssdk.DeviceIdListener;
import com.obvivex.analyticssdk.util.MiitHelper1_0_13;

/** Takes the OAID from the 1.0.13 helper into the device info and ends the OAID wait. */
public class OaidCallbackV2 extends OaidCallbackV1 implements MiitHelper1_0_13.AppIdsUpdater {

  public OaidCallbackV2(DeviceInfo info, DeviceIdListener listener) {
    super(info, listener);
  }
}
