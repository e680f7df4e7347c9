/*
 * Reads one integer from the app's manifest meta-data and gives -1 on any failure, including a
 * package lookup that throws.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK type the game declares in its manifest, as an integer application meta-data named
 * "SDKType" (the request header of the same name carries it). -1 when the game declares none.
 */
public class SdkTypeUtil {

    public static int getSdkType(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data at all. containsKey tells an
            // absent key apart from one whose value is -1.
            if (ai.metaData != null && ai.metaData.containsKey("SDKType")) {
                // Bundle.getInt returns the default -1 when the stored value is not an int, such
                // as a non-numeric string.
                return ai.metaData.getInt("SDKType", -1);
            }
        } catch (Exception e) {
        }
        return -1;
    }
}
