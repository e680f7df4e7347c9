/*
 * Writes boot, build, screen-size and IPv6 fields into a shared DeviceInfo in a single run call,
 * and assigns no other fields of the info.
 */
package com.obvivex.analyticssdk.data;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/** Fills the device facts that are slow or file based, off the caller's thread. */
public class FetchTask implements Runnable {
  private final DeviceInfo info;
  private final Context context;

  public FetchTask(DeviceInfo info, Context context) {
    this.info = info;
    this.context = context;
  }

  @Override
  public void run() {
    info.uptime = SystemClock.elapsedRealtime();
    // Boot time is wall clock minus time since boot: at 1,000,000 ms with 400,000 ms uptime it
    // gives 600,000.
    info.lastBootTime = System.currentTimeMillis() - info.uptime;
    info.bootId = DeviceInfo.readFile("/proc/sys/kernel/random/boot_id").trim();
    info.serialNo = Build.SERIAL;
    info.bootloader = Build.BOOTLOADER;
    int size = context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Size buckets rise in value, so large and xlarge layouts both count as tablet.
    info.isTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    info.ipv6 = ipv6Address();
  }

  /**
   * Returns the first global-scope IPv6 address in interface order, skipping loopback and
   * link-local ones. Any failure, or no match, gives an empty string.
   */
  private static String ipv6Address() {
    try {
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      while (en != null && en.hasMoreElements()) {
        Enumeration<InetAddress> inet = en.nextElement().getInetAddresses();
        while (inet.hasMoreElements()) {
          InetAddress ip = inet.nextElement();
          if (ip instanceof Inet6Address && !ip.isLoopbackAddress() && !ip.isLinkLocalAddress()) {
            return ip.getHostAddress();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
