/*
 * Works out the app's distribution channel by comparing the value saved in the private file
 * "bdp_channel" with the channel ApkParser reads from the installed APK at
 * ApplicationInfo.sourceDir. When the two differ, the file is rewritten. load must run before
 * getChannel; the field starts null, so getChannel falls back to "60000" until load has run.
 * getApkMetadata reuses the same APK lookup to return one metadata entry by key.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.apk.ApkInfo;
import com.baidu.apk.ApkParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChannelManager {

	private String channel;

	public ChannelManager() {

	}

	private static String readStream(InputStream inputStream) {
		InputStream is = inputStream;
		String res = "";

		try {
			byte[] buf = new byte[256];

			// A single read of at most 256 bytes. On an empty stream read returns -1, the String
			// constructor throws, and the catch leaves the result as "".
			int len = is.read(buf);
			res = new String(buf, 0, len, "utf-8");
			res = res.trim();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	private static boolean writeChannel(Context context, String channel) {
		try {
			FileOutputStream fos = context.openFileOutput("bdp_channel", Context.MODE_PRIVATE);
			byte[] buf = channel.getBytes("utf-8");

			fos.write(buf);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return false;

	}

	private static String readChannelFile(Context context) {
		try {
			String result = readStream(context.openFileInput("bdp_channel"));

			return result;
		} catch (IOException e) {

		}
		return "";

	}

	private static String getApkPath(Context context) {
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (appInfo == null) {
				return null;
			}
			return appInfo.sourceDir;
		} catch (Throwable e) {

		}
		return null;

	}

	/**
	 * Returns "60000" when the APK path is unknown or the APK cannot be parsed. Otherwise it
	 * returns the parsed channel as is, and load still checks that value for emptiness.
	 */
	private static String getChannelFromApk(Context context) {
		String path = getApkPath(context);
		if (TextUtils.isEmpty(path)) {
			return "60000";
		}

		ApkInfo apkInfo = ApkParser.parse(new File(path));
		if (apkInfo == null) {
			return "60000";
		}
		return apkInfo.getChannel();
	}

	public String getApkMetadata(Context context, String placeHolder) {
		final String path = getApkPath(context);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		final ApkInfo apkInfo = ApkParser.parse(new File(path));
		if (apkInfo == null) {
			return null;
		}
		return apkInfo.getMetadata().get(placeHolder);
	}

	/**
	 * Example: the file holds "60000" and the APK gives "1234", so the field and the file both
	 * become "1234". If the APK gives "", "60000" is stored. Equal values return early without
	 * writing the file.
	 */
	public void load(Context context) {
		channel = readChannelFile(context);
		String newChannel = getChannelFromApk(context);
		if (!TextUtils.isEmpty(newChannel)) {
			if (newChannel.equals(channel)) {
				return;
			}
		} else {
			newChannel = "60000";
		}

		channel = newChannel;
		writeChannel(context, newChannel);
	}

	public String getChannel(Context context) {
		if (TextUtils.isEmpty(channel)) {
			return "60000";
		}
		return channel;
	}
}
