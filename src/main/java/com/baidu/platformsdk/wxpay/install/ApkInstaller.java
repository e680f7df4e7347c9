/*
 * Static helpers that put an APK file on storage and hand it to the system package installer.
 * getStorageDir picks the app's external files directory, falling back to "/sdcard", and
 * ApkDownloader uses it to build its target path. copyAssetToFile writes a bundled asset to such a
 * path, and installApk launches a VIEW intent for the file.
 */
package com.baidu.platformsdk.wxpay.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.baidu.platformsdk.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInstaller
{
  public static String getStoragePath()
  {
    // Returns the external storage root when mounted, otherwise the literal fallback.
    String path = "/sdcard";
    if (Environment.getExternalStorageState().equals("mounted")) {
      File storageDir = Environment.getExternalStorageDirectory();
      path = storageDir.getAbsolutePath();
    }
    return path;
  }

  public static String getStorageDir(Context context)
  {
    String dir = "/sdcard";
    // The fallback is returned directly only when external storage is both unmounted and
    // removable; otherwise the external files directory is used if available, still defaulting to
    // "/sdcard".
    if ((!"mounted".equals(Environment.getExternalStorageState())) && (Environment.isExternalStorageRemovable()))
    {
      return dir;
    }
    else if (context != null) {
      File file = context.getExternalFilesDir(null);
      if (file != null)
        dir = file.getPath();
    }
    return dir;
  }

  public static void installApk(Context context, String apkPath)
  {
    try
    {
      Intent installIntent = new Intent("android.intent.action.VIEW");
      Uri installFileUri = null;

      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // From API 24 a file URI can't be handed to another app, so the file is shared through the
      // FileProvider at <package>.fileprovider with a read grant.
      if (Build.VERSION.SDK_INT >= 24) {
        installFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        installFileUri = Uri.fromFile(new File(apkPath));
      }

      installIntent.setDataAndType(installFileUri, "application/vnd.android.package-archive");
      context.startActivity(installIntent);
    } catch (Exception e) {
      // Any failure to start the installer is handed to PermissionUtils as an install-permission
      // request.
      PermissionUtils.getApkInstallPermission(context);
    }
  }

  public static boolean copyAssetToFile(Context context, String assetName, String dstPath)
  {
    // True only when the whole asset was copied; on any exception false is returned and a partly
    // written file may remain.
    boolean ret = false;
    InputStream is = null;
    FileOutputStream out = null;
    try {
      is = context.getAssets().open(assetName);
      File file = new File(dstPath);
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();
      out = new FileOutputStream(file);

      byte[] buffer = new byte[1024];
      int readCount = 0;
      while ((readCount = is.read(buffer)) > 0) {
        out.write(buffer, 0, readCount);
      }

      ret = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      // Both streams are closed on every path, with close errors ignored.
      if (out != null)
        try {
          out.close();
        } catch (IOException e) {
        }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }
    return ret;
  }
}
