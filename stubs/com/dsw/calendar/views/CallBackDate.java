// Stand-in for the calendar library's (com.dsw.calendar, no registry serves it) CallBackDate, the
// result interface the app's copy of the library added.
package com.dsw.calendar.views;

public interface CallBackDate {
	/** The calendar passes year, month (1-based) and day as Integers. */
	void resultOk(Object a, Object b, Object c);
}
