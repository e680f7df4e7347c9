/*
 * Entry points for the pay plugin flow: reading installed-package version codes into a PayInfo,
 * starting payment through PayActivity, and getting the plugin APK onto the device. payOrInstall
 * uses the APK bundled in assets for versions up to 3, falling back to a download. For newer
 * versions it downloads from the given source through ApkDownloader, which installs the file once
 * the download succeeds.
 */
package com.baidu.platformsdk.wxpay.install;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.platformsdk.wxpay.PayActivity;
import com.baidu.platformsdk.wxpay.PayCallback;
import com.baidu.platformsdk.wxpay.PayInfo;

public class WxPayUtils
{
  public static PayInfo buildPayInfo(Context context)
  {
    PayInfo payInfo = new PayInfo();

    // Both plugin values read the same package; the first reports 1 when it isn't installed, the
    // second 0.
    int appPluginVer = getGamePluginVersionOrOne(context);
    int serverPluginVer = getGamePluginVersion(context);
    int wxClientVer = getWeChatVersionCode(context);

    payInfo.setAppPluginVersion(appPluginVer);
    payInfo.setServerPluginVersion(serverPluginVer);
    payInfo.setWxClientVersion(wxClientVer);

    return payInfo;
  }

  public static void startPay(Activity activity, String jsonInfo, PayCallback callback)
  {
    PayActivity.pay(activity, jsonInfo, callback);
  }

  public static void payOrInstall(Context context, int pluginVersion, String wxpayPluginSource, PayCallback callback)
  {
    // For pluginVersion 3 or less the bundled asset is copied and installed, with a download only
    // if copying fails; higher versions always download.
    if (pluginVersion <= 3) {
      ApkDownloader downloader = new ApkDownloader(context);
      String filePath = downloader.getApkFilePath();
      boolean installReady = ApkInstaller.copyAssetToFile(context, "bdpwxpayplugin.apk", filePath);
      if (installReady) {
        ApkInstaller.installApk(context, filePath);
        // Code 0 is sent as soon as the installer is launched, not when installation finishes.
        if (callback != null)
          callback.onResult(0, "installing local apk.");
      }
      else {
        downloader.download(wxpayPluginSource, callback);
      }
    } else {
      ApkDownloader downloader = new ApkDownloader(context);
      downloader.download(wxpayPluginSource, callback);
    }
  }

  /**
   * Returns 0 when the package isn't installed, so callers can treat 0 as absent.
   */
  public static int getWeChatVersionCode(Context context)
  {
    int versionCode = 0;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);

      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      versionCode = 0;
    }
    return versionCode;
  }

  private static int getGamePluginVersion(Context context) {
    int versionCode = 0;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.baidu.gameplugin", 0);

      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      versionCode = 0;
    }
    return versionCode;
  }

  private static int getGamePluginVersionOrOne(Context context) {
    int versionCode = 0;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.baidu.gameplugin", 0);

      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      versionCode = 0;
    }if (versionCode == 0) {
      versionCode = 1;
    }
    return versionCode;
  }
}
