package com.beltenor.aicam.http;

/**
 * Result of an AsyncHttpUtil task, delivered on the main thread and keyed by the task id.
 */
public interface IUrlRequestCallBack {
	void urlRequestStart(int taskId);

	<T> void urlRequestComplete(int taskId, T result);

	void urlRequestException(int taskId, int code, String msg);
}
