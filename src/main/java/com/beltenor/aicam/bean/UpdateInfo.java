package com.beltenor.aicam.bean;

/**
 * Reply of the app update check.
 */
public class UpdateInfo extends BaseJson {
	public Result result;

	public static class Result {
		public int versionCode;
		/** 2 = forced update */
		public int upgradeType;
		/** APK address */
		public String path;
		/** MD5 of the APK */
		public String checkSum;
	}
}
