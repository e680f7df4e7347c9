/*
 * Collects a snapshot of the device's build properties, display, CPU, memory, storage, locale and
 * network state into public fields. When BaseSdk.isUserPrivacyGet() is true, it also collects
 * hardware and subscriber identifiers, location, Wi-Fi, APN and cell data. The constructor and
 * refresh both run initFields and then fillEmptyDefaults, so right after either call every string
 * field that writeTo emits is non-null and location is never null. initFields also starts a
 * FetchTask thread that gets this instance and runs alongside the rest of the collection. Most
 * readers check a permission, swallow exceptions and fall back to an empty string or zero. writeTo
 * and getSerializedSize must list the same 26 fields in the same order.
 */
package com.obvivex.analyticssdk.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obvivex.analyticssdk.BaseSdk;
import com.obvivex.analyticssdk.DeviceIdListener;
import com.obvivex.analyticssdk.core.DebugSwitch;
import com.obvivex.analyticssdk.util.MiitHelper1_0_10;
import com.obvivex.analyticssdk.util.MiitHelper1_0_13;
import com.obvivex.analyticssdk.util.MiitHelper1_0_25;
import com.obvivex.analyticssdk.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo implements Packable {
	private static final String TAG = "AnalyticsSdk";
	public String imei1;// imei 卡1
	public String imei2;//  imei 卡2
	public String macAddress;
	public String imsi;
	public String ipAddress;
	public String buildId;// build.id
	public int sdkInt;// build.version.sdk_int
	public String manufacturer;// build.manufacturer
	public String brand;// build.brand
	public String model;// build.model
	public String osVersion;// build.version.release
	public String sdkVersion;// build.version.sdk_int 的字符串
	public String serialNo;
	public String bootloader;
	public long uptime;
	public String sessionId;
	public String wifiInfo;// 返回连接wifi的BSSID及信号值，和附近wifi热点的BSSID和信号强度
	public String cellInfo;// 基站信息：gsm为gsm:psc，cdma在原值后扩展:systemId:lat:lon
	public int cellId;// 原基站cellid
	public int cellLac;// 原基站lac：
	public String networkType;// 返回网络类型
	public String ipv6;
	public String apnName;//apn名称
	public String apnMcc;//apnmcc
	public String apnMnc;//apnmnc
	public boolean apnHasProxy;//apn是否有代理
	public String cpuProcessor;//processor
	public String cpuHardware;//cpu variant
	public String bootId;
	public String simSerial;//sim 信息
	public String androidId;//Settings.Secure.ANDROID_ID
	public String advertisingId;
	public LocationInfo location;//设备最后一次获取的位置信息
	public String oaid;
	public String reservedId;
	/**
	 * 1 when NetworkUtil.isLimited reports false, and 0 when it reports true.
	 */
	public int isNotLimited;
	public String cpuAbi;
	public String screenResolution;
	public String country;
	public String networkOperatorName;
	public String language;
	/**
	 * Whole hours of the default time zone's raw offset, with no daylight saving applied.
	 */
	public int timeZoneOffset;
	public boolean isTablet;
	public String simOperator;
	public String networkOperator;
	public String buildDisplay;
	public String basebandVersion;
	/**
	 * initFields stores the pixel width divided by the horizontal dots per inch, which is the
	 * physical width in inches; 1080 px at 400 dpi gives 2.7.
	 */
	public float xdpi;
	/**
	 * Same calculation for height: heightPixels divided by the vertical dots per inch.
	 */
	public float ydpi;
	public int densityDpi;
	public String cpuInfo;
	public String gpuVendor;
	public String gpuRenderer;
	/**
	 * 1 when the isEmulator heuristics match, and 0 otherwise.
	 */
	public int isEmulator;
	/**
	 * First value of /proc/meminfo, in the kB unit that file reports.
	 */
	public int totalMemory;
	/**
	 * Available memory from ActivityManager, converted from bytes to KiB.
	 */
	public int availMemory;
	public int reservedValue;
	public long lastBootTime;

	public int cpuCount;
	public float cpuMaxFreq;
	public String userAgent;
    /**
     * The four storage fields are in KiB: block count times 512-byte sectors per block, halved.
     */
    public int externalStorageTotal;
    public int externalStorageAvailable;
    public int internalStorageTotal;
    public int internalStorageAvailable;
	

	/**
	 * Runs both passes in order: the readers may leave nulls, and fillEmptyDefaults must follow so
	 * that serialization never meets a null string.
	 */
	public DeviceInfo(Context context) {
		initFields(context);
		fillEmptyDefaults();
	}

	/**
	 * Reads the whole file as text in 1024-char chunks and joins them. On an error it returns
	 * whatever was read before the error, or "" if nothing was read.
	 */
	public static String readFile(String filePath) {
		String readStr = "";
		char[] bytes;
		BufferedReader localBufferedReader = null;
		try {
			bytes = new char[1024];
			localBufferedReader = new BufferedReader(new FileReader(filePath),
					1024);
			int i;
			while (true) {
				i = localBufferedReader.read(bytes, 0, 1024);
				// read returns -1 only at end of stream; a short read of fewer than 1024 chars
				// just appends that many.
				if (-1 == i) {
					break;
				}
				readStr = readStr + new String(bytes, 0, i);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			try {
				if (localBufferedReader != null)
					localBufferedReader.close();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return readStr;
	}

	/**
	 * A null context counts as not granted. Otherwise this checks the calling process or this app
	 * through checkCallingOrSelfPermission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		if (context == null) {
			return false;
		} else {
			if( context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Maps TelephonyManager.getNetworkType() to a name by indexing the table, so index 13 gives
	 * "LTE". It returns "" without READ_PHONE_STATE or on any exception.
	 */
	public static String getNetworkType(Context context) {
		String networkType = "";
		try {
			String[] networkToStringArray = { "UNKNOWN", "GPRS", "EDGE",
				"UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA",
				"HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP"};

			if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int network = tm.getNetworkType();
				// Only codes 0 to 15 have a table entry; any larger code, for example 18, falls
				// back to "UNKNOWN" instead of throwing an index exception.
				if (network >= 0 && network < 16) {
					networkType = networkToStringArray[network];
				} else {
					networkType = networkToStringArray[0];
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return networkType;
	}

	/**
	 * Returns the first non-loopback address over all interfaces in enumeration order, so it may
	 * be IPv4 or IPv6. It returns null when none exists or the lookup fails; fillEmptyDefaults
	 * later turns that null into "".
	 */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()) {
						return ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getNetworkOperatorName(Context context) {
		String result = "";
		try {
			if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getNetworkOperatorName();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		return result;
	}

	public static String getSimOperator(Context context) {
		String result = "";
		try {
			if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getSimOperator();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return result;
	}

	/**
	 * Checks build properties in a fixed order and returns true at the first match. Each property
	 * is lowercased first, so the matches ignore case.
	 */
	public static boolean isEmulator() {
		if (Build.BOARD.toLowerCase().contains("unknown")) {
			return true;
		}
		if (Build.BRAND.toLowerCase().contains("generic")) {
			return true;
		}
		if (Build.DEVICE.toLowerCase().contains("generic")) {
			return true;
		}
		if (Build.MANUFACTURER.toLowerCase().contains("unknown")) {
			return true;
		}
		if (Build.MODEL.toLowerCase().contains("sdk")) {
			return true;
		}
		if (Build.PRODUCT.toLowerCase().contains("sdk")) {
			return true;
		}
		if (Build.TAGS.toLowerCase().contains("test-keys")) {
			return true;
		}
		if (Build.MANUFACTURER.toLowerCase().contains("netease")) {
			return true;
		}
		if (Build.MODEL.toLowerCase().contains("mumu")) {
			return true;
		}
		// This rule needs all three conditions together: primary ABI x86, secondary ABI
		// armeabi-v7a and SDK level exactly N_MR1.
		if (Build.CPU_ABI.toLowerCase().contains("x86") && Build.CPU_ABI2.toLowerCase().contains("armeabi-v7a") && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			return true;
		}
		// An x86 primary ABI counts as an emulator unless the hardware name mentions intel or
		// atom.
		if (Build.CPU_ABI.toLowerCase().contains("x86") && !Build.HARDWARE.toLowerCase().contains("intel") && !Build.HARDWARE.toLowerCase().contains("atom")) {
			return true;
		}

		return false;
	}

	/**
	 * Runs cat on cpu0's cpuinfo_max_freq and parses the trimmed text as a float, so an output of
	 * "1804800" gives 1804800.0. Empty output, a parse failure or a process failure all give 0.0.
	 */
	public static float getCpuMaxFreq() {
		String result = "";
		InputStream is = null;
		try {
			Process pp = new ProcessBuilder(new String[] {
				"/system/bin/cat",
				"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
			}).start();
			is = pp.getInputStream();
			byte[] buffer = new byte[24];

			while (is.read(buffer) != -1) {
				result = result + new String(buffer);
			}
			is.close();
			result = result.trim();
			if (TextUtils.isEmpty(result)) {
				return 0.0F;
			} else {
				return Float.parseFloat(result.trim()) ;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return 0.0F;
	}

	public static String getNetworkOperator(Context context) {
		String result = "";
		try {
			if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getNetworkOperator();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes only the first line of /proc/cpuinfo and returns the text after the first colon plus
	 * whitespace; "Processor\t: ARMv7 rev 3" gives "ARMv7 rev 3". With no such colon the index
	 * access throws, and the method returns null.
	 */
	public static String getCpuModel() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			br.close();
			String[] array = line.split(":\\s+", 2);
			return array[1];
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds "BSSID/rssi;;" for the connected access point and then "BSSID/level;" for each scan
	 * result, for example "X/-55;;Y/-70;Z/-81;". It returns "" without ACCESS_WIFI_STATE or when
	 * Wi-Fi is off.
	 */
	public static String getWifiInfo(Context context) {
		String result = "";
		try {
			if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
				StringBuilder sb = new StringBuilder();
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (!wifi.isWifiEnabled()) {
					return result;
				}
				WifiInfo conn = wifi.getConnectionInfo();
				String connMac = null;
				// connMac stays null when there is no connection. equals(null) is then false for
				// every scan result, so no entry is skipped.
				if (conn != null && conn.getBSSID() != null) {
					connMac = conn.getBSSID();
					sb.append(connMac);
					sb.append('/');
					sb.append(conn.getRssi());
					sb.append(";;");
				}

				List<ScanResult> list = wifi.getScanResults();
				if (list == null) {
					return sb.toString();
				}
				for (ScanResult s : list) {
					if (s.BSSID != null) {
						// Skips the connected access point so that it appears only once, in the
						// leading ";;" entry.
						if (!s.BSSID.equals(connMac)) {
							sb.append(s.BSSID);
							sb.append('/');
							sb.append(s.level);
							sb.append(';');
						}
					}
				}
				result = sb.toString();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads all of /proc/cpuinfo and fills slots 0 to 2 with the first capture of each pattern;
	 * slot 3 is never filled. Any slot whose pattern matches no line stays null, and so does every
	 * slot when reading fails.
	 */
	public static String[] getCpuDetails() {
		BufferedReader bufferedReader = null;
		String[] cpuDetails = new String[4];
		try {
			List<String> cpuInfos = new ArrayList<String>();
			String line;
			bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
			while (true) {
				line = bufferedReader.readLine();
				if (line == null) {
					break;
				}
				cpuInfos.add(line);
			}
			// Order matters: index 0 is Processor, index 1 is the CPU variant with its "0x" prefix
			// removed (so "0x1" gives "1"), and index 2 is Hardware.
			String[] spos = {
					"Processor\\s*:\\s*(.*)",
					"CPU\\s*variant\\s*:\\s*0x(.*)",
					"Hardware\\s*:\\s*(.*)", };
			int infosSize = cpuInfos.size();
			for (int i = 0; i < 3; i++) {
				Pattern pattern = Pattern.compile(spos[i]);
				for (int j = 0; j < infosSize; j++) {
					Matcher matcher = pattern.matcher(cpuInfos.get(j));
					if (matcher.find()) {
						cpuDetails[i] = matcher.toMatchResult().group(1);
						// Stops at the first matching line, so later lines with the same key are
						// ignored.
						break;
					}
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}finally {
			try {
				if (null != bufferedReader) {
					bufferedReader.close();
				}
			} catch (IOException localIOException) {
				localIOException.printStackTrace();
			}
		}
		return cpuDetails;
	}

	/**
	 * Counts the entries in /sys/devices/system/cpu that CpuDirFilter accepts. If the listing
	 * fails or returns null, the exception is caught and the count stays at the default of 1.
	 */
	public static int getCpuCount() {
		int value = 1;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuDirFilter());
			value = files.length;

		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return value;
	}

	/**
	 * With fine permission it tries the last known "gps" fix and then "network". With only coarse
	 * permission it tries "network" alone. Without a fix, or on any exception, it returns a
	 * LocationInfo whose coordinates are left unset.
	 */
	public static LocationInfo getLocation(Context context) {
		try {
			LocationInfo locationInfo = new LocationInfo();
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			Location location = null;
			if (DeviceInfo.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
				location = lm.getLastKnownLocation("gps");
				if (location != null) {
				} else {
					// 获取gps位置信息失败，尝试从network获取
					location = lm.getLastKnownLocation("network");
				}

			} else if (DeviceInfo.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
				location = lm.getLastKnownLocation("network");
			}

			if (location != null) {
				locationInfo.latitude = location.getLatitude();
				locationInfo.longitude = location.getLongitude();
			}
			return locationInfo;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
			return new LocationInfo();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return new LocationInfo();

	}

	public static int getReservedValue() {
		return 0;
	}

	public Packable createSerializer() {
		return new Packer(this);
	}

	/**
	 * Slot 0 gives imei1 and slot 1 gives imei2. From API 26 it calls getImei(slot) directly. From
	 * API 21 it calls the same method by reflection, and any failure leaves "". Before API 21 only
	 * slot 0 is answered, through getDeviceId. The result can be null; fillEmptyDefaults replaces
	 * that null later.
	 */
	public String getImei(Context c, int slot)
	{
		String imei = "";
		try
		{
			if (hasPermission(c, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
				if (null != tm)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						imei = tm.getImei(slot);
					}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						TelephonyManager tmgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
						// The call goes through reflection because getImei(int) cannot be called
						// directly at this SDK level; a missing method throws and is swallowed.
						Method getImeMethod = tmgr.getClass().getMethod("getImei", Integer.TYPE);
						imei = (String)getImeMethod.invoke(tmgr, slot);
					}
					else {
						if (slot == 0) {
							imei = tm.getDeviceId();
						}
					}
				}
			}

		} catch (Exception localException)
		{
		}
		if (DebugSwitch.isEnabled()) {
			// Logs slot+1 so the message matches the imei1 and imei2 field names.
			Log.d(TAG,  "imei" + (slot + 1) + " = " + imei);
		}
		return imei;
	}

	/**
	 * Every call overwrites the fields it sets. Identifier fields are written only inside
	 * fillIdentifiers, so when privacy consent is off they keep their earlier values or stay null
	 * until fillEmptyDefaults runs.
	 */
	void initFields(Context context) {
		networkType = getNetworkType(context);
		ipAddress = getIpAddress();
		buildId = Build.ID;
		sdkInt = Build.VERSION.SDK_INT;
		manufacturer = Build.MANUFACTURER;
		brand = Build.BRAND;
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		buildDisplay = Build.DISPLAY;
		basebandVersion = getBasebandVersion();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		densityDpi = dm.densityDpi;
		// This is the physical width in inches, not a DPI value.
		xdpi = dm.widthPixels / dm.xdpi;
		ydpi = dm.heightPixels / dm.ydpi;
		// Built by concatenation, so it is never null, for example "1080*2340*440".
		screenResolution = dm.widthPixels + "*"
				+ dm.heightPixels+ "*" + densityDpi;
		String[] cpuDetails = getCpuDetails();
		cpuProcessor = cpuDetails[0];
		// Takes slot 1 of getCpuDetails, the CPU variant, not slot 2, which holds Hardware.
		cpuHardware = cpuDetails[1];
		cpuCount = getCpuCount();
		cpuMaxFreq = getCpuMaxFreq();
		cpuInfo = getCpuModel();
		gpuVendor = "vendor";
		gpuRenderer = "Renderder";
		cpuAbi = Build.CPU_ABI;
		country = Locale.getDefault().getCountry();
		language = Locale.getDefault().getLanguage();
		// Integer division truncates toward zero: +5:30 is 19800000 ms, which gives 5, and -3:30
		// gives -3.
		timeZoneOffset = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
		isNotLimited = NetworkUtil.isLimited(context) ? 0 : 1;
		// All identifier, location, Wi-Fi, APN and cell collection is gated on this flag.
		if (BaseSdk.isUserPrivacyGet()) {
			fillIdentifiers(context);
		}
		// The thread runs at the same time as the rest of this method and any later
		// fillEmptyDefaults, with no synchronization on the shared fields.
		new Thread(new FetchTask(this, context)).start();
		isEmulator = isEmulator() ? 1 : 0;
		totalMemory = getTotalMemory(context);
		availMemory = getAvailableMemory(context);
		// The array is reused for both calls; index 0 is the total and index 1 is the available
		// space.
		int[] memory = getExternalStorageSizes();
		externalStorageTotal = memory[0];
		externalStorageAvailable = memory[1];
		memory = getInternalStorageSizes();
		internalStorageTotal = memory[0];
		internalStorageAvailable = memory[1];
		reservedValue = getReservedValue();
	}
    
    /**
     * Returns {0, 0} unless external storage reports "mounted", and also when StatFs fails.
     */
    public static int[] getExternalStorageSizes() {
        int[] memory = {0, 0};
        try {
        	if ("mounted".equals(Environment.getExternalStorageState())) {
	        	File dir = Environment.getExternalStorageDirectory();
                StatFs fs = new StatFs(dir.getPath());
                // Converts the block size to 512-byte sectors and then halves to KiB: 4096-byte
                // blocks give 8 sectors, so 1,000,000 blocks give 4,000,000 KiB.
                int sectorSize = fs.getBlockSize() / 512;
                memory[0] = fs.getBlockCount() * sectorSize / 2;
                memory[1] = fs.getAvailableBlocks() * sectorSize / 2;
        	}
        } catch (Exception ignored) {
        }
        return memory;
    }
    
    /**
     * Parses the number on the first line of /proc/meminfo, such as "MemTotal: 3844616 kB", giving
     * 3844616. Only an IOException is caught; a parse failure propagates to the caller.
     */
    public static int getTotalMemory(Context context) {
    	int total = 0;
    	try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            total = Integer.valueOf(br.readLine().split("\\s+")[1]);
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    	return total;
    }
    
    public static int getAvailableMemory(Context context) {
    	try {
	    	ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	        activityManager.getMemoryInfo(info);
	        // availMem is in bytes, so dividing by 1024 gives KiB; 2147483648 bytes gives 2097152.
	        return (int)(info.availMem / 1024F);
    	}catch (Exception e) {
            e.printStackTrace();
    	}
    	return 0;
    }
    
    /**
     * Uses the same sector-to-KiB arithmetic as the external storage reader, applied to the data
     * partition. It returns {0, 0} on failure.
     */
    public static int[] getInternalStorageSizes() {
        int[] memory = {0, 0};
        try {
        	StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        	memory[0] = fs.getBlockCount() * (fs.getBlockSize() / 512) / 2;
            memory[1] = fs.getAvailableBlocks() * (fs.getBlockSize() / 512) / 2;
        } catch (Exception ignored) {

        }
        return memory;
    }

	/**
	 * Picks the MdidSdk helper matching BaseSdk.getMiitMdidVersion(). For 1, 2 or 3, oaid and the
	 * listener are handled by the callback, which receives this instance. Any other version
	 * completes at once.
	 */
	public void fetchOaid(Context context, DeviceIdListener listener) {
		if (BaseSdk.getMiitMdidVersion() == 3) {
			new MiitHelper1_0_25(new OaidCallbackV3(this, listener)).getDeviceIds(context);
		} else if (BaseSdk.getMiitMdidVersion() == 2) {
			new MiitHelper1_0_13(new OaidCallbackV2(this, listener)).getDeviceIds(context);
		} else if (BaseSdk.getMiitMdidVersion() == 1) {
			new MiitHelper1_0_10(new OaidCallbackV1(this, listener)).getDeviceIds(context);
		} else {
			// This branch sets oaid to "" and notifies the listener synchronously, before
			// fetchOaid returns.
			oaid = "";
			if (DebugSwitch.isEnabled()) {
				Log.d(TAG,  "oaid = " + oaid);
			}
			if (null != listener) {
				listener.onOaidReady();
			}
		}
	}

	@Override
	public void writeTo(ConfigRegistry sink) throws IOException {
		// 26 equals the number of writes that follow. Adding, removing or reordering a field means
		// changing this count, the write order and getSerializedSize together.
		sink.writeHeader(26);
		sink.write(model);
		sink.write(sdkVersion);
		// location must be non-null here; fillEmptyDefaults guarantees that after construction or
		// refresh.
		sink.write(location);
		sink.write(cpuAbi);
		sink.write(screenResolution);
		sink.write(country);
		sink.write(networkOperatorName);
		sink.write(language);
		sink.write(timeZoneOffset);
		sink.write(osVersion);
		sink.write(isNotLimited);
		sink.write(networkType);
		sink.write(isTablet);
		sink.write(simOperator);
		sink.write(networkOperator);
		sink.write(serialNo);
		sink.write(bootloader);
		sink.write(uptime);
		sink.write(sessionId);
		sink.write(wifiInfo);
		sink.write(cellInfo);
		sink.write(cellId);
		sink.write(cellLac);
		sink.write(brand);
		sink.write(buildId);
		sink.write(lastBootTime);
	}

	/**
	 * Turns every null string that a reader may leave into "" and a null location into an empty
	 * LocationInfo. Fields that are not listed, such as cpuInfo and userAgent, may stay null.
	 */
	void fillEmptyDefaults() {
		if (null == imsi) {
			imsi = "";
		}
        if (null == imei1) {
            imei1 = "";
        }
        if (null == imei2) {
            imei2 = "";
        }
        if (null == macAddress) {
            macAddress = "";
        }
        if (null == buildId) {
            buildId = "";
        }
        if (null == manufacturer) {
            manufacturer = "";
        }
        if (null == brand) {
            brand = "";
        }
        if (null == model) {
            model = "";
        }
        if (null == osVersion) {
            osVersion = "";
        }
        if (null == sdkVersion) {
            sdkVersion = "";
        }
        if (null == ipAddress) {
            ipAddress = "";
        }
        if (null == serialNo) {
            serialNo = "";
        }
        if (null == bootloader) {
            bootloader = "";
        }
        if (null == sessionId) {
            sessionId = "";
        }
        if (null == cellInfo) {
            cellInfo = "";
        }
        if (null == wifiInfo) {
            wifiInfo = "";
        }
        if (null == networkType) {
            networkType = "";
        }
        if (null == cpuAbi) {
            cpuAbi = "";
        }
        if (null == country) {
            country = "";
        }
        if (null == networkOperatorName) {
            networkOperatorName = "";
        }
        if (null == language) {
            language = "";
        }
        if (null == simOperator) {
            simOperator = "";
        }
        if (null == networkOperator) {
            networkOperator = "";
        }
        if (null == buildDisplay) {
            buildDisplay = "";
        }
        if (null == basebandVersion) {
            basebandVersion = "";
        }
        if (null == cpuProcessor) {
            cpuProcessor = "";
        }
        if (null == cpuHardware) {
            cpuHardware = "";
        }
        if (null == apnName) {
            apnName = "";
        }
        if (null == apnMcc) {
            apnMcc = "";
        }
        if (null == apnMnc) {
            apnMnc = "";
        }
        if (null == bootId) {
            bootId = "";
        }
        if (null == simSerial) {
            simSerial = "";
        }
        if (null == androidId) {
            androidId = "";
        }
        if (null == oaid) {
            oaid = "";
        }
        if (null == advertisingId) {
            advertisingId = "";
        }
		// getSerializedSize calls location.getSerializedSize() with no null check, so this default
		// is required.
		if (null == location) {
			location = new LocationInfo();
		}
	}
	
	/**
	 * Repeats the constructor's two passes on the existing object. apnHasProxy is only ever set to
	 * true, so once true it stays true across refreshes.
	 */
	public void refresh(Context context) {
		initFields(context);
		fillEmptyDefaults();
	}

	@Override
	public int getSerializedSize() {
		// Must sum the same 26 fields that writeTo emits, plus the header, so the size matches the
		// bytes that are written.
		return ConfigRegistry.sizeOf(26) + ConfigRegistry.sizeOf(model) + ConfigRegistry.sizeOf(sdkVersion) + location.getSerializedSize() +
			ConfigRegistry.sizeOf(cpuAbi) + ConfigRegistry.sizeOf(screenResolution) + ConfigRegistry.sizeOf(country) +
			ConfigRegistry.sizeOf(networkOperatorName) + ConfigRegistry.sizeOf(language) + ConfigRegistry.sizeOf(timeZoneOffset) +
			ConfigRegistry.sizeOf(osVersion) + ConfigRegistry.sizeOf(isNotLimited) + ConfigRegistry.sizeOf(networkType) +
			ConfigRegistry.sizeOf(isTablet) + ConfigRegistry.sizeOf(simOperator) + ConfigRegistry.sizeOf(networkOperator) +
			ConfigRegistry.sizeOf(serialNo) + ConfigRegistry.sizeOf(bootloader) + ConfigRegistry.sizeOf(uptime) +
			ConfigRegistry.sizeOf(sessionId) + ConfigRegistry.sizeOf(wifiInfo) + ConfigRegistry.sizeOf(cellInfo) +
			ConfigRegistry.sizeOf(cellId) + ConfigRegistry.sizeOf(cellLac) + ConfigRegistry.sizeOf(brand) +
			ConfigRegistry.sizeOf(buildId) + ConfigRegistry.sizeOf(lastBootTime);
	}

	/**
	 * Needs coarse or fine location permission. GSM sets the cell id and LAC. CDMA stores the base
	 * station id in cellId and the network id in cellLac. Any other cell type leaves all three
	 * fields unchanged.
	 */
	public void fillCellInfo(Context context) {
		try {
			if (!hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION") &&
					!hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
				return;
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation baseStationInfo = tm.getCellLocation();
			if (baseStationInfo instanceof GsmCellLocation) {
				GsmCellLocation gsmCellLocation = (GsmCellLocation) baseStationInfo;
				cellId = gsmCellLocation.getCid();
				cellLac = gsmCellLocation.getLac();
				// From API 9 the primary scrambling code is appended, for example "gsm:215". This
				// replaces any earlier cellInfo value.
				cellInfo = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? "gsm" : "gsm:" + gsmCellLocation.getPsc();
			} else if (baseStationInfo instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) baseStationInfo;
				cellId = cdmaCellLocation.getBaseStationId();
				cellLac = cdmaCellLocation.getNetworkId();
				// Unlike the GSM branch, this appends ":systemId:lat:lon" to the current cellInfo
				// value instead of replacing it.
				cellInfo = cellInfo + ":" + cdmaCellLocation.getSystemId() + ":" + cdmaCellLocation.getBaseStationLatitude() + ":" + cdmaCellLocation.getBaseStationLongitude();
			}
		} catch (java.lang.SecurityException securityException) {
			securityException.printStackTrace();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public void fillApnInfo(Context context)  {
		Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		// Mode 1 asks for read access, and any result other than 0 (PERMISSION_GRANTED) ends the
		// method, leaving the APN fields untouched.
		if (context.checkCallingOrSelfUriPermission(PREFERRED_APN_URI, 1) != 0) {
			return;
		}
		Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
		if (c != null && c.moveToFirst())
		{
			try {
				apnName = c.getString(c.getColumnIndex("apn"));
				apnMcc = c.getString(c.getColumnIndex("mcc"));
				apnMnc = c.getString(c.getColumnIndex("mnc"));
				String proxy = c.getString(c.getColumnIndex("proxy"));
				// Only a non-blank proxy column sets the flag; a null or blank proxy leaves it as
				// it was.
				if ((proxy != null) && (!proxy.trim().equals(""))) {
					apnHasProxy = true;
				}

			} catch (Exception localException) {
				localException.printStackTrace();
			}finally {
				c.close();
			}
		}
	}

	/**
	 * Reads the system property "gsm.version.baseband" through reflection on
	 * android.os.SystemProperties. It returns "unknown" if the lookup or the call fails.
	 */
	public String getBasebandVersion() {
		try {
			@SuppressWarnings("rawtypes")
			Class cl = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("unchecked")
			Method method = cl.getDeclaredMethod("get", String.class);
			return (String) method.invoke(null, "gsm.version.baseband");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "unknown";
	}

	/**
	 * Runs only after privacy consent. Each getter checks its own permission, so an identifier
	 * whose permission is missing becomes "", or stays null until fillEmptyDefaults.
	 */
	public void fillIdentifiers(Context context) {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (DebugSwitch.isEnabled()) {
			Log.d(TAG,  "androidId = " + androidId);
		}
		macAddress = getMacAddress(context);
		if (DebugSwitch.isEnabled()) {
			Log.d(TAG,  "mac = " + macAddress);
		}
		imei1 = getImei(context, 0);
		imei2 = getImei(context, 1);
		imsi = getImsi(context);

		simSerial = getSimSerial(context);

		location = getLocation(context);

		wifiInfo = getWifiInfo(context);

		simOperator = getSimOperator(context);

		networkOperator = getNetworkOperator(context);
		networkOperatorName = getNetworkOperatorName(context);

		fillApnInfo(context);

		fillCellInfo(context);
	}

	/**
	 * Below API 23 it returns the WifiManager value as given. From API 23 it formats the hardware
	 * address of the wlan0 interface. If wlan0 is missing, getByName yields null, the exception is
	 * caught, and the method returns "".
	 */
	public String getMacAddress(Context context) {
		String mac = "";
		try {
			if (Build.VERSION.SDK_INT < 23) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return wifiInfo.getMacAddress();
			} else {
				NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
				byte[] macAddr = networkInterface.getHardwareAddress();
				if (macAddr == null) {
					return mac;
				}
				StringBuilder buf = new StringBuilder();

				for (byte b : macAddr) {
					// Each byte becomes two uppercase hex digits and a colon. Deleting the last
					// character then removes the trailing colon, so 6 bytes give a 17-character
					// string.
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				mac = buf.toString();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return mac;
	}

	/**
	 * Returns "" without READ_PHONE_STATE or when the service is missing; with permission it may
	 * return null from getSubscriberId.
	 */
	public String getImsi(Context context) {
		String result = "";
		try {
			if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (null == tm) {
					return result;
				}
				result = tm.getSubscriberId();
			}
		} catch (Exception localException) {
		}
		return result;
	}

	/**
	 * Same rules as getImsi, but returns getSimSerialNumber; any exception is swallowed and yields
	 * "".
	 */
	public String getSimSerial(Context context) {
		String result = "";
		try {
			if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (null == tm) {
					return result;
				}
				result = tm.getSimSerialNumber();

			}
		} catch (Exception localException) {
		}
		return result;
	}



}
