/*
 * Builds the RSA public key once from a stored hex modulus, or from the built-in one, and reuses
 * it until saveDeviceId stores a new value and clears the cached key.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.security.crypto.RsaCipher;
import com.baidu.platformsdk.utils.DeviceIdStore;

import java.security.interfaces.RSAPublicKey;

 class RsaKeyCache {

	private RSAPublicKey publicKey;
	
	RSAPublicKey getPublicKey(Context context) {
		if (publicKey != null) {
			return publicKey;
		}
		String deviceId = readDeviceId(context);
		// falls back to the built-in modulus when nothing has been stored
		String modulusHexText = "897BC3F618C3E9E17EB4FA64F8BD67AAB94314297B57BF1A2081606F0040C7285BCF1C47F5F344C36D0FE2B2320DCF595EDA59703BC3649DFBE0F53FED341885";
		if (!TextUtils.isEmpty(deviceId)) {
			modulusHexText = deviceId;
		}
		// If createPublicKey returns null the field stays null, so the next call tries again.
		publicKey = RsaCipher.createPublicKeyFromHex(modulusHexText, "10001");
		return publicKey;
	}
	
	void saveDeviceId(Context context, String deviceId) {
		// Clearing before storing makes the next getPublicKey rebuild from the new value.
		publicKey = null;
		DeviceIdStore.savePublicKey(context, deviceId);
	}
	
	private static String readDeviceId(Context context) {
		return DeviceIdStore.loadPublicKey(context);
	}
}
