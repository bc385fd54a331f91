package com.beltenor.aicam.utils;

import android.content.Context;
import android.os.Build;

import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves every uncaught exception, with time and device info, to
 * <external storage>/aicam/crash/crash-<time>.log, then passes it on to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) instance = new CrashHandler();
		return instance;
	}

	/** Installs this handler once; later calls only refresh the context. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/** The folder the logs are written to (ReportCrashUtils sends them from there). */
	static File getCrashDir() {
		return new File(FileUtils.getCacheDir("crash"));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Date now = new Date();
			File file = new File(getCrashDir(), "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			pw.println("app: " + CommonsUtil.getVersionName(context) + " (" + CommonsUtil.getVersionCode(context) + ")");
			pw.println("device: " + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
	}
}
