/*
 * Connects PlatformSdk to BDGameSDK. init runs the shared setup first, then builds a
 * BDGameSDKSetting from manifest meta-data, the environment and the orientation, and starts the
 * SDK on the UI thread with this object receiving the init result. That result is reported to the
 * user listener as 100 or 101. Pause and resume are forwarded to the SDK after the base
 * bookkeeping has run.
 */
package com.calnelor.platform.executor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SpecialScreen;
import com.calnelor.platform.common.SystemUtils;

public class PlatformExecutor extends PlatformSdk implements IResponse<Void> {

    @Override
    public void init(Activity activity) {
        // Must come first, because it sets mActivity, the environment and the orientation that the
        // lines below read.
        super.init(activity);
        final BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();
        // The "app_id" meta-data must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        bdGameSDKSetting.setAppID(Integer.parseInt(SystemUtils.getMetaData(activity, "app_id")));
        bdGameSDKSetting.setAppKey(SystemUtils.getMetaData(activity, "app_key"));
        // Only the environment "debug" selects the debug domain; the RELEASE default and any other
        // value select release.
        if (PlatformSdk.getInstance().getEvn().equals(DEBUG)) {
            bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        } else {
            bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        }
        // Any orientation other than ORIENTATION_LANDSCAPE, not only ORIENTATION_PROTARIT, selects
        // portrait.
        if (getOrientation() == ORIENTATION_LANDSCAPE) {
            bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        } else {
            bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BDGameSDK.init(mActivity, bdGameSDKSetting, PlatformExecutor.this);
            }
        });
    }

    @Override
    public void callFlash(final Activity activity) {
        BDGameSDK.showSplash(activity, new IResponse<Void>() {
            @Override
            public void onResponse(int i, String s, Void aVoid) {
                // Only a zero result starts the Activity named by the "MANI_ACTIVITY" meta-data
                // and finishes the splash Activity; any other result leaves the splash Activity
                // open.
                if (i == 0) {
                    String mainActivityName = SystemUtils.getMetaData(activity, "MANI_ACTIVITY");
                    ComponentName componentName = new ComponentName(activity, mainActivityName);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onResponse(int resultCode, String resultDesc, Void obj) {
        // Non-zero codes report 101 with the SDK's description, and zero reports 100, both through
        // the user listener.
        if (resultCode != 0) {
            SystemUtils.showAllLog("初始化失败" + resultDesc, true);
            UserInterface.getListener().onCallBack(101, resultDesc);
        } else {
            SystemUtils.showAllLog("初始化成功" + resultDesc, true);
            UserInterface.getListener().onCallBack(100, "初始化成功");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        BDGameSDK.onPause(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        BDGameSDK.onResume(mActivity);
    }

    @Override
    public String getPlatformId() {
        return "50005";
    }

    @Override
    public String getPlatformName() {
        return "baiduonline";
    }

    @Override
    public String getPlatformVersion() {
        return "1.9.0.2";
    }

    @Override
    public SpecialScreen getScreenInfo() {
        // No screen info is supplied, so callers of getScreenInfo receive null.
        return null;
    }

    @Override//是否启动闪屏
    public boolean isUserPlatformFlash() {
        return true;
    }
}
