package com.beltenor.aicam.http;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Small helpers of the http layer: network state, app version, toasts, APK install and the
 * timestamp/sign/service values of the upload request.
 */
public class CommonsUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hands the APK to the system installer. Without a FileProvider a file URI may be refused on
	 * newer systems; that is logged, not thrown.
	 */
	public static void installApk(Context context, String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.w("CommonsUtil", "installApk " + path + ": " + e);
		}
	}

	/** Seconds since the epoch. */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** MD5 (hex) of the service name and the timestamp. */
	public static String getSign(String domain, String timestamp) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((getService(domain) + timestamp).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The last path segment of the address without "?", e.g. "upload" for ".../crash/upload". */
	public static String getService(String domain) {
		if (domain == null) return "";
		String s = domain.replace("?", "");
		return s.substring(s.lastIndexOf('/') + 1);
	}
}
