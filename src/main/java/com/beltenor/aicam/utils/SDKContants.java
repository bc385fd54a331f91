/*
 * Holds the server addresses as static strings loaded from string resources by init; until init
 * runs they are null, so callers such as the crash uploader call init before reading them.
 */
package com.beltenor.aicam.utils;

import android.content.Context;

import com.tutk.kalay.R;

/**
 * The vendor server addresses (update check, UID check, crash upload), read once from
 * res/values/settings.xml.
 */
public class SDKContants {
	public static String DOMAIN_UPGRADE_URL;
	public static String DOMAIN_UPGRADE_BACKUP_URL;
	public static String DOMAIN_CHECKUUID_URL;
	public static String DOMAIN_CHECKUUID_BACKUP_URL;
	public static String DOMAIN_CRASH_UPLOAD_URL;

	public static synchronized void init(Context context) {
		// DOMAIN_UPGRADE_URL acts as the loaded flag; repeat calls return at once.
		if (DOMAIN_UPGRADE_URL != null) return;
		DOMAIN_UPGRADE_URL = context.getString(R.string.sdk_upgrade_url);
		DOMAIN_UPGRADE_BACKUP_URL = context.getString(R.string.sdk_upgrade_backup_url);
		DOMAIN_CHECKUUID_URL = context.getString(R.string.sdk_checkuid_url);
		DOMAIN_CHECKUUID_BACKUP_URL = context.getString(R.string.sdk_checkuid_backup_url);
		DOMAIN_CRASH_UPLOAD_URL = context.getString(R.string.sdk_crash_upload_url);
	}
}
