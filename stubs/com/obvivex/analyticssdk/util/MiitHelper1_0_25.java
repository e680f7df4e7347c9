package com.obvivex.analyticssdk.util;

import android.content.Context;

/**
 * Stand-in for the helper around a device vendor's OAID identifier service (version 1.0.25), which
 * no registry serves. No such vendor service runs here, so the lookup ends at once with an empty
 * OAID, as it does on a device without one.
 */
public class MiitHelper1_0_25 {
  public interface AppIdsUpdater {
    void onIdsValid(String ids);
  }

  private final AppIdsUpdater updater;

  public MiitHelper1_0_25(AppIdsUpdater updater) {
    this.updater = updater;
  }

  public void getDeviceIds(Context context) {
    updater.onIdsValid("");
  }
}
