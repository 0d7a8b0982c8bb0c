/*
 * Gathers a device profile from the platform APIs, system files, shell reads and values kept in
 * DfpStorage, and returns it as a map of strings. getDeviceInfo calls dozens of private getters
 * and puts each result under a fixed key. getBaseStationInfo adds the stored cell-tower values and
 * the line number, and collectAll merges the two maps. Most getters catch their own exceptions and
 * fall back to "", "0" or 0, and strip '=' and '&', the pair and key/value separators of a
 * form-encoded string. The only shared state is the Context given at construction, and the three
 * public methods are synchronized on the instance.
 */
package cn.com.dorrario.dfp.android.client.feature;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.common.AppConfig;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import cn.com.dorrario.dfp.android.client.feature.device.DeviceIdGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FeatureCollection {
	/**
	 * May be null; the public collectors then return null, and the getters that test it return an
	 * empty or zero default instead of touching the platform.
	 */
	private Context context;
	// Files that only exist on QEMU based emulators
	private String[] qemuFiles = { "/system/lib/libc_malloc_debug_qemu.so",
			"/sys/qemu_trace" };

	/**
	 * Keeps the given Context as it is; nothing is read until one of the collectors runs.
	 */
	public FeatureCollection(Context context) {
		this.context = context;
	}

	/**
	 * Return base station information
	 */
	public synchronized Map getBaseStationInfo() {
		// Only stored values and the line number are read here; "phoneNumber" can map to null when
		// the telephony lookup fails.
		Map baseMap = new HashMap();
		if (this.context != null) {
			baseMap.put("basestation", getBaseStation());
			baseMap.put("nearbyBasestation", getNearbyBaseStation());
			baseMap.put("phoneNumber", getPhoneNumber());
		} else {
			return null;
		}
		return baseMap;
	}

	/**
	 * Return all that the class collects: device information with the base station entries added
	 */
	public synchronized Map collectAll() {
		// getBaseStationInfo returns null only when context is null, and then getDeviceInfo has
		// already returned null, so the putAll is never given null. The base-station keys are
		// written after the device keys and win on a clash.
		Map map = getDeviceInfo();
		if (map != null) {
			map.putAll(getBaseStationInfo());
		}
		return map;
	}

	/**
	 * Return device information
	 */
	public synchronized Map getDeviceInfo() {

		Map map = new HashMap();
		if (this.context != null) {
			// One try wraps every put, so an exception that a getter lets through stops the
			// filling there; the map then holds only the keys put before it and is still returned.
			try {
				map.put("availableMemory", getAvailableMemory()+"");
				map.put("availableSystem", getAvailableSystem()+"");
				map.put("availableSD",getAvailableSdCard()+"");
				map.put("appVersion", getAppVersion());
				map.put("baseStation", getBaseStation());
				map.put("battery", getBatteryStatus());
				map.put("board",getBoard());
				map.put("brand",getBrand());
				map.put("bluetooth", getBluetoothAddress());
				map.put("brightness",getScreenBrightness()+"");
				map.put("currentWifi", getCurrentWifi());
				map.put("cellularIP", getCellularIp());
				// custID and platform are copied from static AppConfig fields rather than read
				// from the device.
				map.put("custID", AppConfig.custId);
				map.put("cpuABI", getCpuAbi());
				map.put("contactsHash",getContactsHash());
				map.put("displayRom",getDisplay());
				map.put("device",getDevice());
				map.put("existPipe", hasQemuPipe());
				map.put("existQemu", hasQemuFiles());
				map.put("hardware",getHardware());
				map.put("nearbyBaseStation", getNearbyBaseStation());
				map.put("networkType", getNetworkType());
				map.put("manufacturer", getManufacturer());
				map.put("model",getModel());
				map.put("resolution",getResolution());
				map.put("version", getOsVersion());
				map.put("musicHash", getMusicHash());
				map.put("photosHash",getPhotosHash());
				map.put("platform", AppConfig.platform);
				map.put("packageName",getPackageName());
				map.put("product",getProduct());
				map.put("rooted",getRooted());
				map.put("startupTime",getStartupTime()+"");
				map.put("sdkVersion",getSdkVersion());
				map.put("totalMemory",getTotalMemory()+"");
				map.put("totalSystem",getTotalSystem()+"");
				map.put("totalSD",getTotalSdCard()+"");
				map.put("timeZone", getTimeZone());
				map.put("wifiMacAddress", getWifiMacAddress());
				map.put("wifiList",getWifiScanList());
				map.put("IMEI",getDeviceId());
				map.put("IMSI",getSubscriberId());
				map.put("UDID", getUdid());
				map.put("isVPN", isVpnConnected());
				map.put("isProxy", isProxyEnabled());
			} catch (Exception e) {
				Logger.error("FeatureCollection Collect Error");
			}
		} else {
			Logger.error("FeatureCollection Input Context is null.");
			return null;
		}
		return map;
	}

	/**
	 * Read CPU information
	 */
	private String readCpuInfo() {
		// Reads at most 99 lines of /proc/cpuinfo through a "cat" process and joins them with no
		// separator between lines.
		String result = "";
		try {
			Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader inputStreamReader = new InputStreamReader(
					process.getInputStream(), "utf-8");
			LineNumberReader lineNumberReader = new LineNumberReader(
					inputStreamReader);
			String str;

			for (int i = 1; i < 100; i++) {
				str = lineNumberReader.readLine();
				if (str != null) {
					result = result + str;
				} else {
					break;
				}
			}
			
			// Output containing sixteen zeros in a row is reported as "", and so is output that
			// throws while being read.
			if (result.contains("0000000000000000")) {
				return "";
			} else {
				return result;
			}
		} catch (IOException e) {

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Get the ABI instruction sets supported by the device
	 */
	private String getCpuAbi() {
		return Build.CPU_ABI.replace("=", "").replace("&", "");
	}

	/**
	 * Get the MAC address of the wireless network card.
	 */
	private String getWifiMacAddress() {
		try {
			// Above API 22 the MAC is read from sysfs rather than from WifiManager.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				return readWifiMacFromFile();
			} else {
				if (context == null) {
					return "";
				} else {
					WifiManager wifi = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					// A null MAC from WifiInfo throws here and the catch turns it into "".
					return info.getMacAddress().replace("=", "")
							.replace("&", "");
				}
			}
		} catch (Exception e) {
			Logger.error("WIFI ADDRESS CATCH EXCEPTION");
			return "";
		} 
	}

	private String readWifiMacFromFile() {
		Process pp = null;
		InputStreamReader ir = null;
		LineNumberReader input = null;
		try {
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
			ir = new InputStreamReader(pp.getInputStream(), "utf-8");
			input = new LineNumberReader(ir);
			String str = input.readLine();
			// Only a colon-separated line of exactly 17 characters is kept, such as
			// "aa:bb:cc:dd:ee:ff" (six pairs plus five colons). Anything else, or no line at all,
			// becomes "".
			if (str == null || !str.contains(":") || str.length() != 17) {
				str = "";
			}
			input.close();
			ir.close();
			pp.destroy();
			return str.replace("=", "").replace("&", "");
		} catch (Exception ex) {
			// On failure each resource that was opened is released; a second failure while closing
			// still ends in "".
			try {
				if (pp != null) {
					pp.destroy();
				}
				if (input != null) {
					input.close();
				}
				if (ir != null) {
					ir.close();
				}
				return "";
			} catch (Exception ex2) {
				return "";
			}
		}
	}

	/**
	 * Get Bluetooth MAC address
	 */
	private String getBluetoothAddress() {
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

			// A missing or switched-off adapter gives "" without reading the address.
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				return bluetoothAdapter.getAddress().replace("=", "")
						.replace("&", "");
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Get the surrounding Wi-Fi information
	 */
	private String getWifiScanList() {
		try {
			if (this.context != null) {
				WifiManager wifiManager = (WifiManager) this.context
						.getSystemService(Context.WIFI_SERVICE);
				// startScan only asks for a scan. getScanResults returns whatever results the
				// system already holds, so a fresh scan may not be in them yet.
				wifiManager.startScan();
				String str = "[";
				List<ScanResult> scanResult = wifiManager.getScanResults();
				if (scanResult != null && scanResult.size() > 0) {
					int size = 0;
					for (ScanResult result : scanResult) {
						// The check runs before each append with size counting from 0, so up to 21
						// networks are written.
						if (size > 20) {
							break;
						}
						// Entries form one flat list, "[ssid,bssid,caps,ssid,bssid,caps]".
						// Brackets are taken out of the capabilities, so "[WPA2-PSK-CCMP][ESS]"
						// becomes "WPA2-PSK-CCMPESS" and cannot be mistaken for the outer
						// brackets.
						str += result.SSID + "," + (result.BSSID) + ","
								+ (result.capabilities).replace("[", "")
										.replace("]", "") + ",";
						size++;
					}
					// The substring drops the comma left after the last entry. An empty or null
					// scan result gives "" rather than "[]".
					return (str.substring(0, str.length() - 1) + "]").replace(
							"=", "").replace("&", "");
				}
				return "";
			} else {
				return "";
			}
		} catch (Exception e) {
			Logger.error("Need Wi-Fi Permission");
			return "";
		}
	}

	/**
	 * Get IMEI. If the returned length is 14 or 16 digits, compute the Luhn
	 * check digit and append it
	 */
	private String getDeviceId() {
		if (this.context != null) {
			try {
				String imei = "";
				TelephonyManager telephonyManager = (TelephonyManager) this
						.context
						.getSystemService(android.content.Context.TELEPHONY_SERVICE);
				if (telephonyManager == null) {
					return imei;
				}
				imei = telephonyManager.getDeviceId();
				// A missing, empty or all-zero ID gives "". Fifteen characters are kept as they
				// are. Fourteen or sixteen digits are cut or padded to fifteen with a Luhn digit.
				// Any other length passes through unchanged.
				if (imei != null && imei.length() > 0 && !imei.equals("")
						&& !imei.matches("0+")) {
					if (imei.length() == 15) {
						return imei.replace("=", "").replace("&", "");
					} else if (imei.length() == 14 && imei.matches("[0-9]+")) {
						return (appendLuhnCheckDigit(imei)).replace("=", "")
								.replace("&", "");
					} else if (imei.length() == 16 && imei.matches("[0-9]+")) {
						// Sixteen digits are cut to the first fourteen, and the check digit is
						// computed again over those.
						String imei16 = imei.substring(0, 14);
						String imei15 = appendLuhnCheckDigit(imei16);
						return imei15.replace("=", "").replace("&", "");
					} else {
						return imei.replace("=", "").replace("&", "");
					}
				}
				return "";
			} catch (Exception e) {
				
			}

		} else {
			return "";
		}
		return "";
	}

	/**
	 * Get IMSI
	 */
	private String getSubscriberId() {
		if (this.context != null) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) this.context
						.getSystemService(android.content.Context.TELEPHONY_SERVICE);
				String imsi = "";
				if (telephonyManager != null) {
					// When getSubscriberId returns null, the replace throws and the catch below
					// yields "".
					imsi = telephonyManager.getSubscriberId().replace("=", "")
							.replace("&", "");
				}
				if (imsi != null) {
					return imsi;
				} else {
					return "";
				}
			} catch (Exception e) {
				
			}
			return "";
		} else {
			// Unlike the other getters, a null context gives null here, not "".
			return null;
		}
	}

	/**
	 * Development board
	 */
	private String getBoard() {
		return Build.BOARD.replace("=", "").replace("&", "");
	}

	/**
	 * Return System boot loader Version number
	 */
	private String getBootloader() {
		// Not called by any collector in this class.
		return Build.BOOTLOADER.replace("=", "").replace("&", "");
	}

	/**
	 * Manufacturer brand
	 */
	private String getBrand() {
		return Build.BRAND.replace("=", "").replace("&", "");
	}

	/**
	 * System hardware name
	 */
	private String getHardware() {
		return Build.HARDWARE.replace("=", "").replace("&", "");
	}

	private String getManufacturer() {
		return Build.MANUFACTURER.replace("=", "").replace("&", "");
	}

	/**
	 * Return the build display ID
	 */
	private String getDisplay() {
		return Build.DISPLAY.replace("=", "").replace("&", "");
	}

	/**
	 * Returns the name of the product
	 */
	private String getProduct() {
		return Build.PRODUCT.replace("=", "").replace("&", "");
	}

	/**
	 * Return the OS release version
	 */
	private String getOsVersion() {
		return Build.VERSION.RELEASE.replace("=", "").replace("&", "");
	}

	/**
	 * Return model name
	 */
	private String getModel() {
		return Build.MODEL.replace("=", "").replace("&", "");
	}

	/**
	 * Return the name of the industrial design
	 */
	private String getDevice() {
		return Build.DEVICE.replace("=", "").replace("&", "");
	}

	/**
	 * Return package name
	 */
	private String getPackageName() {
		if (this.context != null) {
			return this.context.getPackageName().replace("=", "")
					.replace("&", "");
		} else {
			return "";
		}
	}

	/**
	 * Return the application version
	 */
	private String getAppVersion() {
		if (this.context != null) {
			try {
				PackageInfo packageInfo = this.context.getPackageManager()
						.getPackageInfo(this.context.getPackageName(), 0);
				if (packageInfo.versionName == null) {
					return "";
				} else {
					return packageInfo.versionName.replace("=", "").replace(
							"&", "");
				}
			} catch (Exception e) {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Return available memory
	 * 
	 * @return bytes
	 */
	private long getAvailableMemory() {
		// Reported in bytes, from ActivityManager's MemoryInfo.availMem.
		long availableMemoryByte = 0;
		try {
			if (this.context == null) {
				return 0;
			} else {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				MemoryInfo mi = new MemoryInfo();
				am.getMemoryInfo(mi);
				availableMemoryByte = mi.availMem;
			}
		} catch (Exception e) {
			Logger.error("Available Memory Collect Error");
		}
		return availableMemoryByte;
	}

	/**
	 * Return available SD card storage space
	 * 
	 * @return KB
	 */
	private long getAvailableSdCard() {
		long availableSdcardByte = 0;
		try {
			// MEDIA_MOUNTED.endsWith(state) is true for "mounted". It is false for "unmounted" or
			// "mounted_ro", since neither is a suffix of "mounted", so then 0 is returned.
			boolean sdcardExist = Environment.MEDIA_MOUNTED
					.endsWith(Environment.getExternalStorageState());
			if (!sdcardExist) {
				return availableSdcardByte;
			}
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Converted to KB. For example, 1,000,000 free blocks of 4096 bytes give 4,096,000,000
			// bytes, which is 4,000,000 KB.
			availableSdcardByte = (availableBlocks * blockSize) / 1024;
		} catch (Exception e) {
			Logger.error("Available SD Card Collect Error");
		}
		return availableSdcardByte;
	}

	/**
	 * Return the available capacity of the system
	 * 
	 * @return KB
	 */
	private long getAvailableSystem() {
		long availableSystemByte = 0;
		try {
			// Measures the partition at Environment.getRootDirectory, the system partition, in KB
			// the same way as the SD card.
			File path = Environment.getRootDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSystemByte = (availableBlocks * blockSize) / 1024;
		} catch (Exception e) {
			Logger.error("Available System Collect Error");
		}
		return availableSystemByte;
	}

	/**
	 * Return Total memory
	 * 
	 * @return kB, as listed in /proc/meminfo
	 */
	private long getTotalMemory() {
		long totalMemorySize = 0;
		String memPath = "/proc/meminfo";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(memPath);
			bufferedReader = new BufferedReader(fileReader, 8192);
			// The first line of /proc/meminfo looks like "MemTotal:   3809284 kB", so whitespace
			// splitting puts the number at index 1. Only IOException is caught here, so a missing
			// line or a bad number throws out to getDeviceInfo.
			String line = bufferedReader.readLine();
			String[] array = line.split("\\s+");
			totalMemorySize = Long.valueOf(array[1]).intValue(); // Total
																	// memory
																	// capacity
			bufferedReader.close();
		} catch (IOException e) {
			Logger.error("TOTAL Memory Collect Error");
		}
		return totalMemorySize;
	}

	/**
	 * Returns the total capacity of the SD card
	 * 
	 * @return bytes
	 */
	private long getTotalSdCard() {
		// The result is in bytes, unlike the KB that getAvailableSdCard and getTotalSystem report.
		// Only slot 0 is returned.
		long[] sdcardInfo = new long[2];
		try {
			String sDcString = android.os.Environment.getExternalStorageState();
			if (sDcString.equals(android.os.Environment.MEDIA_MOUNTED)) {
				File pathFile = android.os.Environment
						.getExternalStorageDirectory();
				android.os.StatFs statfs = new android.os.StatFs(
						pathFile.getPath());
				long nBlocSize = statfs.getBlockSize();
				long nTotalBlocks = statfs.getBlockCount(); // Total capacity of
															// the SD card
				long nAvailaBlock = statfs.getAvailableBlocks(); // Available
																	// capacity
																	// of the SD
																	// card
				sdcardInfo[0] = nTotalBlocks * nBlocSize;
				sdcardInfo[1] = nAvailaBlock * nBlocSize;
			} else {
				return 0;
			}
			return sdcardInfo[0];
		} catch (Exception e) {
			Logger.error("TOTAL SD Card Collect Error");
		}
		return 0;
	}

	/**
	 * Return Total capacity of the system
	 * 
	 * @return KB
	 */
	private long getTotalSystem() {
		long totalSystemByte = 0;
		try {
			File path = Environment.getRootDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();
			totalSystemByte = (blockCount * blockSize) / 1024;
		} catch (Exception e) {
			Logger.error("TOTAL System Collect Error");
		}
		return totalSystemByte;
	}

	/**
	 * Returns the time zone of the system
	 */
	private String getTimeZone() {
		try {
			// Reads the JVM's default zone, which is the device setting unless something in the
			// process has changed it.
			TimeZone timeZone = TimeZone.getDefault(); // [DisplayName,ID]
			// false asks for the standard-time name. The result has the form "[shortName,ID]".
			String dispName = timeZone.getDisplayName(false, TimeZone.SHORT);
			String offsetText = "["; 
			String zoneID = "";

			offsetText += dispName + ",";
			zoneID = timeZone.getID();
			offsetText += zoneID + "]";
			
			return offsetText.replace("=", "").replace("&", "");
		} catch (Exception e) {
			Logger.error("Timezone Collect Error");
			return "";
		}
	}

	/**
	 * Get screen brightness
	 */
	private int getScreenBrightness() {
		try {
			if (this.context == null) {
				return 0;
			} else {
				int brightness = 0;
				ContentResolver mContentResolver = this.context
						.getContentResolver();
				// A brightness that has never been set gives 0, the same value as a null context
				// or any other failure.
				try {
					brightness = Settings.System.getInt(mContentResolver,
							Settings.System.SCREEN_BRIGHTNESS);
				} catch (SettingNotFoundException e) {
					brightness = 0;
				}
				
				return brightness;
			}
		} catch (Exception e) {
			Logger.error("Screen Brightness Collect Error");
			return 0;
		}
	}

	/**
	 * Get last boot time, in seconds
	 */
	private long getStartupTime() {
		try {
			// Wall-clock time minus time since boot gives the boot moment as epoch seconds. For
			// example, 10,000,000 ms now minus 4,000,000 ms since boot gives 6000 s. Changing the
			// wall clock shifts the result.
			long startupTime = (System.currentTimeMillis() - SystemClock
					.elapsedRealtime()) / 1000;
			return startupTime;
		} catch (Exception e) {
			Logger.error("LastStartUpTime Collect Error");
			return 0;
		}
	}

	/**
	 * Get time from the device boot, not counting deep sleep, in milliseconds
	 */
	private long getUptimeMillis() {
		try {
			// Not called by any collector in this class.
			return SystemClock.uptimeMillis();
		} catch (Exception e) {
			Logger.error("Available Interval Time Collect Error");
			return 0;
		}
	}

	/**
	 * Return The information list of the sensor
	 */
	private String getSensorList() {
		// Not called by any collector in this class. It would describe at most the first six
		// sensors.
		try {
			if (this.context != null) {
				SensorManager sensorManager = (SensorManager) this.context
						.getSystemService(Context.SENSOR_SERVICE);
				if (sensorManager == null) {
					return "";
				}
				List<Sensor> sensors = sensorManager
						.getSensorList(Sensor.TYPE_ALL);

				StringBuilder sb = new StringBuilder();
				sb.append("[");
				if (sensors != null && sensors.size() > 0) {
					int size = 0;
					for (Sensor sensor : sensors) {
						// The break comes before the append, with size counting from 0, so sensors
						// 0 through 5 are written. Each one adds eight comma-separated fields.
						if (size > 5) {
							break;
						}
						sb.append(sensor.getType() + "");
						sb.append(",");

						sb.append(sensor.getName() + ",");
						sb.append(sensor.getVersion() + "");
						sb.append(",");

						sb.append(sensor.getVendor() + ",");
						sb.append(sensor.getMaximumRange() + "");
						sb.append(",");

						sb.append(sensor.getMinDelay() + "");
						sb.append(",");

						sb.append(sensor.getPower() + "");
						sb.append(",");
						sb.append(sensor.getResolution() + "");
						sb.append(",");

						size++;
					}
					return (sb.toString().substring(0, sb.length() - 1) + "]")
							.replace("=", "").replace("&", "");
				}
				return "";
			} else {
				return "";
			}
		} catch (Exception e) {
			Logger.error("Need sensor permission");
			return "";
		}
	}

	/**
	 * Return to the battery power level
	 */
	private String getBatteryStatus() {
		try {
			if (this.context == null) {
				return "";
			} else {
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// A null receiver registers nothing and only returns the sticky
				// ACTION_BATTERY_CHANGED intent, so there is nothing to unregister later.
				Intent batteryStatus = context.registerReceiver(null, ifilter);
				if (batteryStatus != null) {
					int status = batteryStatus.getIntExtra(
							BatteryManager.EXTRA_STATUS, 0);
					int level = batteryStatus.getIntExtra(
							BatteryManager.EXTRA_LEVEL, 0);
					// status is the raw BatteryManager status code and level is the raw
					// EXTRA_LEVEL value, not scaled by EXTRA_SCALE. A missing extra reads as 0.
					return ("[" + status + "," + level + "]").replace("=", "")
							.replace("&", "");
				} else {
					Logger.warn("battery status get failed");
					return "";
				}
			}
		} catch (Exception e) {
			Logger.error("Battery Collect Error");
			return "";
		}
	}

	/**
	 * Get screen resolution
	 */
	private String getResolution() {
		try {
			if (this.context == null) {
				return "";
			} else {
				DisplayMetrics mDisplayMetrics = this.context.getResources()
						.getDisplayMetrics();
				// Six fields in a fixed order: density, width and height in pixels, scaledDensity,
				// xdpi, ydpi.
				String str = "[" + mDisplayMetrics.density + ","
						+ mDisplayMetrics.widthPixels + ","
						+ mDisplayMetrics.heightPixels + ","
						+ mDisplayMetrics.scaledDensity + ","
						+ mDisplayMetrics.xdpi + "," + mDisplayMetrics.ydpi
						+ "]";
				return str.replace("=", "").replace("&", "");
			}
		} catch (Exception e) {
			Logger.error("Resolution Collect Error");
			return "";
		}
	}

	/**
	 * Check whether has root operation
	 */
	private String getRooted() {
		try {
			// The context is checked first because hasRootManagerApp uses this.context with no
			// null check of its own.
			if (this.context == null) {
				return "0";
			}
			// The checks stop at the first true one, so the package scan runs only when neither
			// file check finds anything.
			if (hasSuperuserBinary() || hasSuperuserApk() || hasRootManagerApp()) {
				return "1";
			}
		} catch (Exception e) {
			Logger.error("isRoot Collect Error");
		} 
		return "0";
	}

	/**
	 * Get the SSID of Current Wi-Fi and BSSID of the router.
	 */
	private String getCurrentWifi() {
		try {
			if (this.context == null) {
				return "";
			}

			WifiManager wifiManager = (WifiManager) this.context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				return "";
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Quotes are stripped from the BSSID but not from the SSID, which getSSID may return
			// wrapped in quotes. A null BSSID, when there is no connection, throws and gives "".
			String BSSID = wifiInfo.getBSSID().replace("\"", ""); // Router mac
			String SSID = wifiInfo.getSSID(); // Router's name
			String result = "[";
			result += (SSID + ",");
			result += BSSID;
			result += "]";
			return result.replace("=", "").replace("&", "");
		} catch (Exception e) {
			Logger.error("Wi-Fi Collect Error");
			return "";
		}
	}

	/**
	 * Get the SDK version
	 */
	private String getSdkVersion() {
		// A constant, not read from the device or the build.
		return "4.1.3";
	}

	/**
	 * Get the current network type
	 */
	private String getNetworkType() {
		try {
			if (this.context == null) {
				return "";
			} else {
				ConnectivityManager conn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conn == null) {
					return "";
				}
				NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
				// Any connected type other than TYPE_WIFI, including Ethernet, is reported as
				// "Mobile Network". No connection gives "".
				if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
					// WIFI Or 4G
					if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						return "WiFi";
					} else {
						return "Mobile Network";
					}
				} else {
					return "";
				}
			}
		} catch (Exception e) {
			Logger.error("NetworkType Collect Error");
		}
		return "";
	}

	/**
	 * Get the first non-loopback IPv4 address of any network interface
	 */
	private String getCellularIp() {
		try {
			// Despite the name, the first non-loopback IPv4 address in the order the interfaces
			// are listed is returned, and that may be the Wi-Fi address.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						String ipString = inetAddress.getHostAddress();
						return ipString.replace("=", "").replace("&", "");
					}
				}
			}
		} catch (Exception ex) {
			Logger.warn("Cellular Collect Error");
		}
		return "";
	}

	/**
	 * Only a 14-character input is handled; any other length gives "". Digits at even positions
	 * are added as they are, and each digit at an odd position is doubled, with 9 taken off when
	 * the result is 10 or more.
	 */
	private static String appendLuhnCheckDigit(String deviceId) {
		if (deviceId.length() == 14) {
			char[] c = deviceId.toCharArray();
			int sum = 0;
			for (int i = 0; i < c.length; i++) {
				// The i++ inside the index steps onto the odd digit for the doubling line, and the
				// loop's own i++ then moves to the next even digit, so i advances by two each
				// round.
				sum += Integer.parseInt(String.valueOf(c[i++]));
				int j = Integer.parseInt(String.valueOf(c[i])) * 2;
				sum += j < 10 ? j : j - 9;
			}
			// Worked example: for 12345678901234, the even-position digits sum to 29 and the
			// doubled odd ones to 34, so the total is 63. 63 % 10 = 3, the check digit is 7, and
			// the result is 123456789012347.
			int checkDigit = (sum % 10 == 0) ? 0 : 10 - sum % 10;
			return deviceId + "" + checkDigit + "";
		} else {
			return "";
		}
	}

	/**
	 * Not called by any collector in this class. It builds three flags in a fixed order: su
	 * binary, Superuser.apk, root-tool package. "101" means the first and last were found.
	 */
	private String getEnvValidateCode(Context context) {
		String machineNumber = "";
		try {
			// hasRootManagerApp reads this.context, not the context parameter, so the parameter
			// has no effect.
			if (hasSuperuserBinary()) {
				machineNumber = machineNumber + "1";
			} else {
				machineNumber = machineNumber + "0";
			}

			if (hasSuperuserApk()) {
				machineNumber = machineNumber + "1";
			} else {
				machineNumber = machineNumber + "0";
			}

			if (hasRootManagerApp()) {
				machineNumber = machineNumber + "1";
			} else {
				machineNumber = machineNumber + "0";
			}

		} catch (Exception exception) {
			// Any failure replaces flags already built with "000", so a partial code is never
			// returned.
			machineNumber = "000";
			Logger.error("EnvValidate Machine Number2");
		}
		return machineNumber;
	}

	private String getUdid() {
		return DfpStorage.getInstance().getUdid(this.context);
	}

	/**
	 * Check for the QEMU pipe device of an emulator
	 */
	private String hasQemuPipe() {
		// "1" when the device node exists, otherwise "0". These string flags go into the map as
		// they are.
		if (new File("/dev/qemu_pipe").exists()) {
			return "1";
		}
		return "0";
	}

	/**
	 * Check for files of a QEMU emulator
	 */
	private String hasQemuFiles() {
		// Stops at the first path in qemuFiles that exists.
		for (int i = 0; i < qemuFiles.length; i++) {
			String path = qemuFiles[i];
			if (new File(path).exists()) {
				return "1";
			}
		}
		return "0";
	}

	/**
	 * Check for an su binary
	 */
	private boolean hasSuperuserBinary() {
		String binPath = "/system/bin/su";
		String xbinPath = "/system/xbin/su";
		// Only these two fixed paths are checked; an su found through PATH elsewhere is not looked
		// for.
		if (new File(binPath).exists()) {
			return true;
		}
		if (new File(xbinPath).exists()) {
			return true;
		}
		return false;
	}

	private boolean hasSuperuserApk() {
		if (new File("/system/app/Superuser.apk").exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Check whether a known root tool is installed among the non-system apps
	 */
	private boolean hasRootManagerApp() {
		// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled with their data kept.
		List<PackageInfo> installedPackages = this.context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<PackageInfo> userPackages = new ArrayList<PackageInfo>();
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo info = installedPackages.get(i);
			// skip system apps
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				userPackages.add(info);
			}
		}
		for (int i = 0; i < userPackages.size(); i++) {
			String packageName = userPackages.get(i).packageName;
			// Package names are matched exactly against a fixed list; renamed or cloned builds of
			// these tools are not matched.
			if (packageName.equals("com.mgyun.shua.su") || packageName.equals("com.shuame.rootgenius")
					|| packageName.equals("com.wangzhuo.onekeyrom") || packageName.equals("pj.ishuaji")
					|| packageName.equals("com.wmshua.phone") || packageName.equals("com.shuame.mobile")
					|| packageName.equals("com.shuame.mobile") || packageName.equals("eu.chainfire.supersu")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether a VPN interface (tun0 or ppp0) is up
	 */
	private String isVpnConnected() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			if (networkInterfaces != null) {
				for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
					// An interface counts only if it is up, has at least one address and is named
					// exactly tun0 or ppp0; other tunnel names give "0".
					if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0
							&& ("tun0".equals(networkInterface.getName())
									|| "ppp0".equals(networkInterface.getName()))) {
						return "1";
					}
				}
				return "0";
			}
			return "0";
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Check whether an HTTP proxy is configured
	 */
	private String isProxyEnabled() {
		String proxyHost;
		int proxyPort;
		try {
			// From API 14 on, the JVM http.proxy* properties are read; older releases use the
			// deprecated android.net.Proxy lookups.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				proxyHost = System.getProperty("http.proxyHost");
				String portString = System.getProperty("http.proxyPort");
				// A missing port becomes -1 and so gives "0". A port that is not a number throws,
				// and the catch also gives "0".
				proxyPort = Integer.parseInt(portString != null ? portString : "-1");
			} else {
				proxyHost = Proxy.getHost(this.context);
				proxyPort = Proxy.getPort(this.context);
			}
		} catch (Exception e) {
			return "0";
		}
		// "1" needs both a host and a port other than -1.
		return proxyHost != null && proxyPort != -1 ? "1" : "0";
	}

	private String getContactsHash() {
		// Returns whatever is stored under "contact", with no '=' or '&' stripping and no null
		// replacement, unlike getBaseStation.
		return DfpStorage.getInstance().getPref("contact", this.context);
	}

	private String getMusicHash() {
		return DfpStorage.getInstance().getPref("music", this.context);
	}

	private String getPhotosHash() {
		return DfpStorage.getInstance().getPref("photo", this.context);
	}

	private String getBaseStation() {
		// Stored values are read, not queried from the radio; a key that was never stored gives
		// "".
		String baseStation = DfpStorage.getInstance().getPref("base", this.context);
		if (baseStation == null) {
			return "";
		}
		return baseStation.replace("=", "").replace("&", "");
	}

	private String getNearbyBaseStation() {
		// The preference key is "nearly"; it must match the key the storing code writes under.
		String nearbyBaseStation = DfpStorage.getInstance().getPref("nearly", this.context);
		if (nearbyBaseStation == null) {
			return "";
		}
		return nearbyBaseStation.replace("=", "").replace("&", "");
	}

	private String getPhoneNumber() {
		try {
			if (this.context == null) {
				return null;
			}
			// getLine1Number may return null or an empty string depending on the SIM. Null makes
			// the replace throw, and the catch then returns null rather than "".
			return ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE))
					.getLine1Number().replace("=", "").replace("&", "");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Not called by any collector in this class. It turns a null identity from DeviceIdGenerator
	 * into "".
	 */
	private String getGeneratedDeviceId(Context context) {
		String deviceId = new DeviceIdGenerator().getIdentity(context);
		if (deviceId == null) {
			return "";
		}
		return deviceId;
	}
}
