package com.beltenor.aicam.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared threads of the http layer: the main-thread handler for callbacks and the pool the
 * requests run on.
 */
public class CommonsConfig {
	public static final Handler sHandler = new Handler(Looper.getMainLooper());
	public static final ExecutorService sGloabHttpExecutorService = Executors.newCachedThreadPool();
}
