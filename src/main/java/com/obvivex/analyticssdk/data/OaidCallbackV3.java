/*
 * Reuses OaidCallbackV1's handling unchanged and only adds the 1.0.25 helper's callback type, so
 * that helper can report into the same DeviceInfo.
 */
package com.obvivex.analyticssdk.data;

import com.obvivex.analyticssdk.DeviceIdListener;
import com.obvivex.analyticssdk.util.MiitHelper1_0_25;

/** Takes the OAID from the 1.0.25 helper into the device info and ends the OAID wait. */
public class OaidCallbackV3 extends OaidCallbackV1 implements MiitHelper1_0_25.AppIdsUpdater {

  public OaidCallbackV3(DeviceInfo info, DeviceIdListener listener) {
    super(info, listener);
  }
}
