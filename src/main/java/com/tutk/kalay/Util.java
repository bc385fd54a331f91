package com.tutk.kalay;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Small checks used by the live-view screens.
 */
public class Util {
	private static final long DOUBLE_CLICK_MS = 300;
	private static long lastClickTime;

	/** True when called again within 300 ms of the previous call. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime >= 0 && now - lastClickTime < DOUBLE_CLICK_MS;
		lastClickTime = now;
		return fast;
	}

	/** True when RECORD_AUDIO (needed to talk to the camera) is granted. */
	public static boolean isHasPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}
}
