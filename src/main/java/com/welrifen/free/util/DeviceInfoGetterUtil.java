/*
 * Both methods only write one info line to the log under the DeviceInfoGetterUtil tag and return;
 * they read none of their arguments.
 */
package com.welrifen.free.util;

import android.content.ContentResolver;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Stand-in for the maker's device reporting to its analytics and ad partners. It reads no device
 * identifiers and sends nothing over the network.
 */
public class DeviceInfoGetterUtil {

	public static void setDeviceDetails(TelephonyManager tm, WifiManager wifi, ContentResolver resolver) {
		Log.i("DeviceInfoGetterUtil", "device details not gathered");
	}

	public static void postFakeData(String message) {
		Log.i("DeviceInfoGetterUtil", "nothing posted");
	}
}
