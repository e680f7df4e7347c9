/*
 * Groups permission helpers: an install-unknown-apps check that on Android 8.0+ shows a confirm
 * dialog leading to the system settings page, and a runtime permission flow.
 * requestRuntimePermissions keeps its listener in a static field and asks the system only for
 * permissions not yet granted. The hosting activity must forward its result to
 * onRequestPermissionsResult, which reports to that stored listener. checkApkInstallPermission
 * adds a stored first-run flag so the install check is skipped on the first call.
 */
package com.baidu.platformsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils  {
    /**
     * Shared by all requests; each requestRuntimePermissions call replaces it, so only the latest
     * caller hears results, and onRequestPermissionsResult needs it set first.
     */
    private static PermissionListener mListener;


    public interface PermissionListener {
        void granted();

        void denied(List<String> deniedPermissions);
    }

    public static boolean checkApkInstallPermission(Activity activity) {
        boolean isNormalInstallation = false;
        // While the flag is unset, the call sets it and returns true without checking; later calls
        // run getApkInstallPermission.
        boolean isNotFirstInstall = PreferenceStore.getInstance(activity).getBoolean("bdp_not_first_install");
        if (isNotFirstInstall) {
           isNormalInstallation = getApkInstallPermission(activity);
        } else {
            PreferenceStore.getInstance(activity).putBoolean("bdp_not_first_install", true);
            isNormalInstallation = true;
        }
        return isNormalInstallation ;
    }



    public static boolean getApkInstallPermission(Context activity) {
        boolean isNormalInstallation = false;
                // Returns false as soon as the dialog is shown; the user's choice never changes
                // this return value, so a later grant is seen only by calling again.
                if (Build.VERSION.SDK_INT >= 26 && !isHasInstallPermissionWithO(activity)) {
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setContent(activity.getString(ResourceUtil.getStringId(activity, "bdp_account_need_setup_install_permission")));
                    dialog.setButtonB(activity.getString(ResourceUtil.getStringId(activity, "bdp_account_need_setup_install_permission_comfirm")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Uses the clicked view's context to open the settings page for this
                            // package.
                            startInstallPermissionSettingActivity(v.getContext());
                        }
                    });
                    dialog.setButtonA(activity.getString(ResourceUtil.getStringId(activity, "bdp_cancel")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    isNormalInstallation = true;
                }
        return isNormalInstallation;
    }



    public static boolean isHasInstallPermissionWithO(Context context) {
        // Below Android 8.0 there is no per-app install permission, so true is returned; on 8.0+ a
        // null context counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null)
                return false;
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    public static void startInstallPermissionSettingActivity(Context context) {
        if (context == null) return;

        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        context.startActivity(intent);
    }

    //运行时授权
    public static boolean checkWritePermission(final Activity activity) {
        boolean requested = true;
        // Below API 23 it returns true; otherwise true only when both storage permissions are
        // already held, false while a request is pending.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

            requested = PermissionUtils.requestRuntimePermissions(activity,
                    permissions, new PermissionListener() {
                        @Override
                        public void granted() {

                        }

                        @Override
                        public void denied(List<String> deniedPermissions) {
                            Toast.makeText(activity, "获取权限失败\n请在系统设置为应用添加权限", Toast.LENGTH_LONG).show();
                        }
                    });

        }
        return requested;
    }

    //运行时授权
    public static boolean requestRuntimePermissions(Activity activity, String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are requested; if none are missing, granted() is called at
            // once and true is returned.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // Request code 1 is fixed, and onRequestPermissionsResult does not check the code it
            // receives.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
            return false;
        } else {
            mListener.granted();
            return true;
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array triggers no callback at all.
        if (grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                // granted() runs once per granted entry, so granting two permissions calls it
                // twice, and a mixed result calls both granted() and denied().
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    mListener.granted();
                } else {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (!deniedPermissions.isEmpty()) {
                mListener.denied(deniedPermissions);
            }
        }
    }
}
