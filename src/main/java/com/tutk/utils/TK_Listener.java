/*
 * Callback reporting either plain success or a failure with an int code.
 */
package com.tutk.utils;

public interface TK_Listener {
	void success();

	void failure(int code);
}
