package com.beltenor.aicam.http.downloadManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Runs file downloads over xUtils HTTP, one per URL, and keeps their DownloadInfo rows.
 */
public class DownloadManager {
	private static DownloadManager instance;
	private final Map<String, DownloadCallback> tasks = new HashMap<String, DownloadCallback>();

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) instance = new DownloadManager();
		return instance;
	}

	/**
	 * Starts downloading url into savePath; does nothing while the same url is still loading.
	 * callback may be null (one is made for viewHolder, which may be null too).
	 */
	public synchronized void startDownload(String url, String savePath, boolean autoResume, boolean autoRename,
			DownloadViewHolder viewHolder, DownloadCallback callback) {
		DownloadCallback old = tasks.get(url);
		if (old != null && old.isRunning()) return;
		DownloadInfo info = new DownloadInfo();
		info.setUrl(url);
		info.setFileSavePath(savePath);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		info.setState(DownloadInfo.STATE_WAITING);
		DbHelperUtil.getInstance().saveBindingId(info);
		if (callback == null) callback = new DownloadCallback(viewHolder);
		else if (viewHolder != null) callback.viewHolder = viewHolder;
		callback.setDownloadInfo(info);
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(savePath);
		params.setAutoResume(autoResume);
		params.setAutoRename(autoRename);
		params.setCancelFast(true);
		tasks.put(url, callback);
		callback.setCancelable(x.http().get(params, callback));
	}

	/**
	 * Forgets the download and its row; with cancel a still running task is stopped. The
	 * downloaded file is kept.
	 */
	public synchronized void removeDownload(DownloadInfo info, boolean cancel) {
		if (info == null) return;
		DownloadCallback callback = tasks.get(info.getUrl());
		if (callback != null && callback.getDownloadInfo() == info) {
			tasks.remove(info.getUrl());
			if (cancel && callback.isRunning()) callback.cancel();
		}
		DbHelperUtil.getInstance().delete(info);
	}
}
