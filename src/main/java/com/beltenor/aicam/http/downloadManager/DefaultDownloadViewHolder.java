/*
 * Concrete DownloadViewHolder whose six download callbacks are all empty, so a holder can be built
 * for a view and DownloadInfo without reacting to any download event.
 */
package com.beltenor.aicam.http.downloadManager;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 下载回调方法的空实现
 */
public class DefaultDownloadViewHolder extends DownloadViewHolder {

    /**
     * Hands the view and download info to the DownloadViewHolder constructor unchanged.
     */
    public DefaultDownloadViewHolder(View view, DownloadInfo downloadInfo) {
        super(view, downloadInfo);
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current) {
    }

    @Override
    public void onSuccess(File result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }
}
