package com.beltenor.aicam.http;

/**
 * Callback of AsyncHttpUtil.doUploadFile; only the complete and exception calls are made.
 */
public interface UploadProgressCallback extends IUrlRequestCallBack {
}
