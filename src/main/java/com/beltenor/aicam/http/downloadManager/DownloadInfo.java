package com.beltenor.aicam.http.downloadManager;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One download, stored through DbHelperUtil while it is known to DownloadManager.
 */
@Table(name = "download_info")
public class DownloadInfo {
	public static final int STATE_WAITING = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_STOPPED = 3;
	public static final int STATE_ERROR = 4;

	@Column(name = "id", isId = true, autoGen = true)
	private long id;
	@Column(name = "url")
	private String url;
	@Column(name = "fileSavePath")
	private String fileSavePath;
	@Column(name = "progress")
	private int progress;
	@Column(name = "fileLength")
	private long fileLength;
	@Column(name = "state")
	private int state;
	@Column(name = "autoResume")
	private boolean autoResume;
	@Column(name = "autoRename")
	private boolean autoRename;

	public DownloadInfo() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
}
