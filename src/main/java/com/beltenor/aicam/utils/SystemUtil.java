package com.beltenor.aicam.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Phone identity for request parameters; never null.
 */
public class SystemUtil {

	/**
	 * The IMEI where the system still gives it (before Android 10, with READ_PHONE_STATE),
	 * otherwise the ANDROID_ID, otherwise "".
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		try {
			if (id == null || id.length() == 0)
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			id = null;
		}
		return id == null ? "" : id;
	}

	public static String getDeviceBrand() {
		return Build.BRAND == null ? "" : Build.BRAND;
	}

	public static String getSystemModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}
}
