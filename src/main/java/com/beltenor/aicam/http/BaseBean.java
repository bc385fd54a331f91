package com.beltenor.aicam.http;

/**
 * What RequestMethod returns instead of the parsed reply when the request fails.
 */
public class BaseBean {
	public int errorCode;
	public String errorName;

	public BaseBean(int errorCode, String errorName) {
		this.errorCode = errorCode;
		this.errorName = errorName;
	}
}
