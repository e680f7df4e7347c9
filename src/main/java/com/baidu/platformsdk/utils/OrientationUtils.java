/*
 * Reads screen state from the context's resources, and device identifiers from the telephony,
 * settings, Wi-Fi and network-interface services. Each identifier getter wraps its read in a try
 * and maps null or any exception to "". That exception can be a SecurityException when the
 * permission is missing. Callers therefore always get a string and never an exception. getMcc and
 * getMnc split the same SIM operator string, and getDeviceId chains getImei and getAndroidId.
 */
package com.baidu.platformsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Screen and device facts the SDK sends or lays out with. Orientation is 0 for portrait and 1
 * for landscape (the "_land" layouts are picked on 1). A device value that cannot be read (no permission, no SIM, no Wi-Fi) is "".
 */
public class OrientationUtils {

    public static int getOrientation(Context context) {
        // Only ORIENTATION_LANDSCAPE gives 1; portrait and undefined both give 0.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public static boolean isLandscape(Context context) {
        return getOrientation(context) == 1;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 7 dp at density 1.5
        // is 10.5, which becomes 11; plain truncation would give 10.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These are the values DeviceUtils.refreshScreenInfo writes into the resources' metrics.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The handset model, sent as the PhoneType header. */
    public static String getPhoneType(Context context) {
        // The context is not read; the model comes from Build.
        return Build.MODEL;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Mobile country code: the first 3 digits of the SIM operator. */
    public static String getMcc(Context context) {
        String op = getSimOperator(context);
        // An operator "46001" gives "460". An operator shorter than 3 characters, including ""
        // when there is no SIM, gives "".
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    /** Mobile network code: the SIM operator after the country code. */
    public static String getMnc(Context context) {
        String op = getSimOperator(context);
        // "46001" gives "01". Exactly 3 characters leaves nothing after the country code, so it
        // gives "".
        return op.length() > 3 ? op.substring(3) : "";
    }

    private static String getSimOperator(Context context) {
        try {
            // A null operator and any exception both become "". That includes a
            // NullPointerException when there is no telephony service, since telephony then
            // returns null.
            String op = telephony(context).getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid(Context context) {
        try {
            return nonNull(telephony(context).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            return nonNull(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            return nonNull(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            // getDeviceId falls back to this value when getImei gives "".
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The advertising id. The platform itself has none (it comes from the app store's services,
     * which this SDK does not use), so this is "".
     */
    public static String getAdId(Context context) {
        return "";
    }

    /** The Wi-Fi MAC address as the Wi-Fi service reports it. */
    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        try {
            // The Wi-Fi service comes from the application context. With no service or no
            // connection info the result is "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? "" : nonNull(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** The hardware address of the wlan0 interface, as "aa:bb:cc:dd:ee:ff". */
    public static String getWlanMac(Context context) {
        try {
            // getNetworkInterfaces can return null, which makes Collections.list throw; the empty
            // catch turns that into "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any letter case, is used, and the loop
                // returns on the first match.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    // An interface without a hardware address ends the search instead of going on
                    // to another interface.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x on a byte prints two lowercase hex digits, with a negative byte shown
                    // as its unsigned value; -1 gives "ff" and 10 gives "0a".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        // Reached when there is no wlan0 interface or when any step threw.
        return "";
    }

    /** The IMEI, else the Android id. */
    public static String getDeviceId(Context context) {
        String id = getImei(context);
        // A device whose IMEI cannot be read, for example without the permission, reports its
        // Android id instead.
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }

    /** The phone's own identity (IMEI), which quick-pay channels need; "" when unreadable. */
    public static String getDeviceInfo(Context context) {
        // Unlike getDeviceId there is no fallback here: an unreadable IMEI stays "".
        return getImei(context);
    }

    private static String nonNull(String s) {
        // Every identifier getter uses this, so a null answer from a service becomes the same ""
        // as a failure.
        return s == null ? "" : s;
    }
}
