// Stand-in for the time-ruler library's (com.hdl.ruler, no registry serves it) OnSelectedTimeListener.
package com.hdl.ruler.bean;

public interface OnSelectedTimeListener {
	/** The drag reached the start of the day. */
	void onMinTime();

	/** The drag reached the end of the day. */
	void onMaxTime();

	/** The time span shown while dragging. */
	void onDragging(long startMills, long endMills);
}
