package com.tutk.utils;

/**
 * Receives the result of an account check.
 */
public interface OnCheckListener {
	void result(int requestCode, long time, String account);
}
