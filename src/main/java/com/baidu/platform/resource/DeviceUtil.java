/*
 * Reads device and app identifiers, mostly through PlatformManager's context, and produces an
 * AES-encrypted, Base64-encoded form of the CUID.
 */
package com.baidu.platform.resource;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.android.common.util.DeviceId;
import com.baidu.platform.PlatformManager;
import com.baidu.platformsdk.utils.OrientationUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceUtil {

    private static TelephonyManager telephonyManager;

    /**
     * Any failure, including a missing context, gives "".
     */
    public static String getAppVersionName() {
        try {
            Context ctx = PlatformManager.getInstance().getContext();
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei() {
        return OrientationUtils.getImei(PlatformManager.getInstance().getContext());
    }

    public static String getEncryptedCuid(Context context) {
        String cuid = DeviceId.getCUID(context);
        // Removes all whitespace, e.g. " ab c\n" becomes "abc".
        String trimmedCuid = Pattern.compile("\\s*|\t|\r|\n").matcher(cuid).replaceAll("");
        String secret = trimmedCuid;
        try {
            // If the encoding step throws, the trimmed CUID is returned unencrypted.
            secret = Base64Encoder.encode(aesEncrypt("YOUR_CUID_KEY_16", trimmedCuid.getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return secret;
    }

    /**
     * Mode 1 passed to init is Cipher.ENCRYPT_MODE. Any failure yields an empty array rather than
     * an exception.
     */
    private static byte[] aesEncrypt(String key, byte[] data) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        byte[] encrypted = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(1, secretKeySpec);
            encrypted = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static String getDeviceId() {
        Context ctx = PlatformManager.getInstance().getContext();
        if (ctx != null) {
            return DeviceId.getDeviceID(ctx);
        }
        // Returns "" when no context has been set yet.
        return "";
    }

    public static String getAndroidId() {
        return OrientationUtils.getAndroidId(PlatformManager.getInstance().getContext());
    }
}
