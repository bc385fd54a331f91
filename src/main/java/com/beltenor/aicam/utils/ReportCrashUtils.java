/*
 * Runs on the shared HTTP executor: it lists the .log files in CrashHandler's crash folder, zips
 * the folder into crash.zip there and uploads that one file through AsyncHttpUtil.
 * SDKContants.init runs first so the upload address is loaded before the task reads it. The zip is
 * deleted on every reply or error; logs go only on a BaseJson reply whose ret is 0.
 */
package com.beltenor.aicam.utils;

import android.content.Context;

import com.beltenor.aicam.bean.BaseJson;
import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.CommonsConfig;
import com.beltenor.aicam.http.UploadProgressCallback;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

import org.xutils.x;

/**
 * Sends the saved crash logs, zipped, to SDKContants.DOMAIN_CRASH_UPLOAD_URL and deletes the logs
 * that were sent. Logs stay when the upload fails.
 */
public class ReportCrashUtils {
	/**
	 * Task id handed to doUploadFile and back to the callbacks, which ignore it.
	 */
	private static final int TASK_UPLOAD_CRASH = 3;
	private static ReportCrashUtils instance;

	private ReportCrashUtils() {
	}

	public static synchronized ReportCrashUtils getInstance() {
		if (instance == null) instance = new ReportCrashUtils();
		return instance;
	}

	public void uploadFile() {
		final Context context = x.app();
		SDKContants.init(context);
		CommonsConfig.sGloabHttpExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				File dir = CrashHandler.getCrashDir();
				final File[] logs = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File f) {
						return f.isFile() && f.getName().endsWith(".log");
					}
				});
				// A missing folder or no logs ends the task before zipping.
				if (logs == null || logs.length == 0) return;
				final File zip = new File(dir, "crash.zip");
				try {
					ZipUtils.zip(dir.getAbsolutePath(), zip.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					// If zipping fails, nothing is uploaded and the logs stay.
					return;
				}
				AsyncHttpUtil.getInstance().doUploadFile(context, TASK_UPLOAD_CRASH, SDKContants.DOMAIN_CRASH_UPLOAD_URL,
						zip, new HashMap<String, Object>(), BaseJson.class, new UploadProgressCallback() {
							@Override
							public void urlRequestStart(int taskId) {
							}

							@Override
							public <T> void urlRequestComplete(int taskId, T result) {
								if (result instanceof BaseJson && ((BaseJson) result).ret == 0) {
									// Deletes only the logs listed before zipping.
									for (File log : logs) log.delete();
								}
								zip.delete();
							}

							@Override
							public void urlRequestException(int taskId, int code, String msg) {
								zip.delete();
							}
						});
			}
		});
	}
}
