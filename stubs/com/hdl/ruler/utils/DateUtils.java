// Stand-in for the time-ruler library's (com.hdl.ruler, no registry serves it) DateUtils.
package com.hdl.ruler.utils;

import java.util.Calendar;

public class DateUtils {

	/** Local midnight starting the day that holds timeMillis. */
	public static long getTodayStart(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
