/*
 * Static paths and small lookups shared across the platform layer: download and image folders,
 * activity state, status bar size, parts of the server call address, the channel id and the device
 * IPv4 address. The address and network lookups catch every exception and answer "" instead of
 * throwing, so callers test for an empty result rather than catch.
 */
package com.baidu.platform.resource;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;

import com.baidu.platform.PlatformManager;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * Activity, window and device helpers of the platform layer, and the folders its downloads and
 * photos go to.
 */
public class ActivityUtils {
    /** The public folder type downloaded APKs are saved in. */
    public static final String publicDownloadDir = Environment.DIRECTORY_DOWNLOADS;
    /** That folder's path, with a trailing separator. */
    public static final String apkDir =
            Environment.getExternalStoragePublicDirectory(publicDownloadDir).getAbsolutePath() + "/";
    /** Where photos taken for upload are kept. */
    public static final String imageCachePath =
            ConfigFileUtil.getStorageDir() + "/com.baidu.gamesdk/images/";

    /** True for an Activity that is finishing or destroyed; other contexts are never finished. */
    public static boolean isActivityFinished(Context context) {
        // Any non-Activity context, null included, comes out here as not finished.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        // Either state counts, so a page that is only closing already reads as finished.
        return activity.isFinishing() || activity.isDestroyed();
    }

    /** The status bar height in pixels, or -1 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, so only a positive id is
        // resolved.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : -1;
    }

    /** The page fills the whole window, also when its theme is a dialog's. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The host of the SDK's server call address. */
    public static String getHost() {
        try {
            // gameCallUrl is parsed again on every call, and a malformed or null address lands in
            // the catch and yields "".
            return new URL(UrlConfig.gameCallUrl).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /** The path of the SDK's server call address. */
    public static String getPath() {
        try {
            return new URL(UrlConfig.gameCallUrl).getPath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Passes PlatformManager's context, not a caller's, to look up the channel id.
     */
    public static String getChannel() {
        return ProtocolContext.getInstance().getChannelId(PlatformManager.getInstance().getContext());
    }

    /** The device's first non-loopback IPv4 address, or "". */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // with several active networks the first matching address wins. IPv6 and loopback
            // addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no interface has a usable IPv4 address, or when listing them throws.
        return "";
    }
}
