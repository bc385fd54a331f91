package com.beltenor.aicam.http;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Files of the app under <external storage>/aicam/: the upgrade APK cache and scratch files.
 */
public class FileUtils {
	private static final String UPGRADE_DIR = "upgradeApp";

	/** The app folder on external storage, ending with a separator; created when missing. */
	public static String getSdCardPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "aicam");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** A sub folder of the app folder, created when missing. */
	public static String getCacheDir(String sub) {
		File dir = new File(getSdCardPath() + sub);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Deletes everything inside dir; dir itself stays. */
	public static void deleteAllFilesOfDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File f : files) deleteFiles(f.getAbsolutePath());
	}

	/** Local path of the APK at apkUrl: its file name (query dropped) inside the upgrade cache. */
	public static String getUpgradeFile(String apkUrl) {
		String name = apkUrl == null ? "" : apkUrl;
		if (name.indexOf('?') >= 0) name = name.substring(0, name.indexOf('?'));
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) name = "upgrade.apk";
		return getCacheDir(UPGRADE_DIR) + name;
	}

	/** True when the file's MD5 (hex, any case) equals checkSum. */
	public static boolean checkAPK(Context context, String path, String checkSum) {
		if (checkSum == null || checkSum.length() == 0) return false;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) != -1) md.update(b, 0, n);
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte d : md.digest()) sb.append(String.format("%02x", d));
			return sb.toString().equalsIgnoreCase(checkSum.trim());
		} catch (Exception e) {
			return false;
		}
	}

	/** Deletes a file or a folder with its contents; true when nothing is left. */
	public static boolean deleteFiles(String path) {
		File f = new File(path);
		if (f.isDirectory()) deleteAllFilesOfDir(f);
		return f.delete() || !f.exists();
	}

	public static void deleteAllUpgradeApp() {
		deleteAllFilesOfDir(new File(getCacheDir(UPGRADE_DIR)));
	}

	/** Appends data to the file at path, creating it when missing. */
	public static void writeFile(String path, byte[] data) {
		try {
			OutputStream out = new FileOutputStream(path, true);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
