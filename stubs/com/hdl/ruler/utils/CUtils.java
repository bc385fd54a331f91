// Stand-in for the time-ruler library's (com.hdl.ruler, no registry serves it) CUtils: screen size
// and dp conversion from the system display metrics, so no init is needed.
package com.hdl.ruler.utils;

import android.content.res.Resources;

public class CUtils {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
