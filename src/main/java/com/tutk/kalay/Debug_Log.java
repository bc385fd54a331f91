/*
 * Static wrappers that pass each tag and message straight to android.util.Log at the matching
 * level, from verbose through error.
 */
package com.tutk.kalay;

import android.util.Log;

public class Debug_Log {

	public static boolean isDebug = false;

	public static final void v(String tag,String content) {
		Log.v(tag, content);
	}

	public static final void d(String tag,String content) {
		Log.d(tag, content);
	}

	public static final void i(String tag,String content) {
		Log.i(tag, content);
	}

	public static final void w(String tag,String content) {
		Log.w(tag, content);
	}

	public static final void e(String tag,String content) {
		Log.e(tag, content);
	}
}
