/*
 * Abstract base that pairs one download's DownloadInfo with the View showing it; subclasses redraw
 * that view in each state callback, from waiting through loading to success, error or cancel.
 */
package com.beltenor.aicam.http.downloadManager;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;

/**
 * The view side of one download; DownloadCallback forwards each event to it.
 */
public abstract class DownloadViewHolder {
	protected View view;
	protected DownloadInfo downloadInfo;

	/**
	 * Stores both as given; subclasses use them through the protected fields.
	 */
	public DownloadViewHolder(View view, DownloadInfo downloadInfo) {
		this.view = view;
		this.downloadInfo = downloadInfo;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	public abstract void onWaiting();

	public abstract void onStarted();

	public abstract void onLoading(long total, long current);

	public abstract void onSuccess(File result);

	public abstract void onError(Throwable ex, boolean isOnCallback);

	public abstract void onCancelled(Callback.CancelledException cex);
}
