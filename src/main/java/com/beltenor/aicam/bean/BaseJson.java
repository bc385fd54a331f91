package com.beltenor.aicam.bean;

/**
 * Envelope of the server's JSON replies; ret 0 means ok.
 */
public class BaseJson {
	public int ret;
}
