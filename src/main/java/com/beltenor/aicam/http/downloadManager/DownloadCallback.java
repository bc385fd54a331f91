package com.beltenor.aicam.http.downloadManager;

import java.io.File;

import org.xutils.common.Callback;

import de.greenrobot.event.EventBus;

/**
 * Receives the xUtils events of one download, keeps its DownloadInfo up to date, forwards the
 * events to the view holder (may be null) and posts ApkStatus: the progress while loading (at
 * most 99), 100 when done and -1 when it failed.
 */
public class DownloadCallback implements Callback.ProgressCallback<File>, Callback.Cancelable {
	DownloadViewHolder viewHolder;
	private DownloadInfo downloadInfo;
	private Callback.Cancelable cancelable;
	private boolean cancelled;

	public DownloadCallback(DownloadViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
		if (viewHolder != null) viewHolder.downloadInfo = downloadInfo;
	}

	void setCancelable(Callback.Cancelable cancelable) {
		this.cancelable = cancelable;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	boolean isRunning() {
		return downloadInfo != null && downloadInfo.getState() < DownloadInfo.STATE_FINISHED;
	}

	private void end(int state, int progress) {
		downloadInfo.setState(state);
		DbHelperUtil.getInstance().update(downloadInfo);
		if (progress != 0) EventBus.getDefault().post(new ApkStatus(downloadInfo.getUrl(), progress, null));
	}

	@Override
	public void onWaiting() {
		downloadInfo.setState(DownloadInfo.STATE_WAITING);
		if (viewHolder != null) viewHolder.onWaiting();
	}

	@Override
	public void onStarted() {
		downloadInfo.setState(DownloadInfo.STATE_STARTED);
		if (viewHolder != null) viewHolder.onStarted();
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
		if (isDownloading && total > 0) {
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress((int) Math.min(99, current * 100 / total));
			EventBus.getDefault().post(new ApkStatus(downloadInfo.getUrl(), downloadInfo.getProgress(), null));
		}
		if (viewHolder != null) viewHolder.onLoading(total, current);
	}

	@Override
	public void onSuccess(File result) {
		downloadInfo.setProgress(100);
		end(DownloadInfo.STATE_FINISHED, 100);
		if (viewHolder != null) viewHolder.onSuccess(result);
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		end(DownloadInfo.STATE_ERROR, -1);
		if (viewHolder != null) viewHolder.onError(ex, isOnCallback);
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		end(DownloadInfo.STATE_STOPPED, 0);
		if (viewHolder != null) viewHolder.onCancelled(cex);
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void cancel() {
		cancelled = true;
		if (cancelable != null) cancelable.cancel();
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
