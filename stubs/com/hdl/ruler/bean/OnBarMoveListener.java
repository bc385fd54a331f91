// Stand-in for the time-ruler library's (com.hdl.ruler, no registry serves it) OnBarMoveListener,
// with the actionUp the app's copy of the library had. Times are epoch milliseconds under the
// centre bar.
package com.hdl.ruler.bean;

public interface OnBarMoveListener {
	/** The finger left the ruler; comes right after onBarMoveFinish. */
	void actionUp();

	void onBarMoveFinish(long currentTime);

	void onBarMoving(long currentTime);

	/** fromUser is false when the time was set by setCurrentTimeMillis. */
	void onDragBar(boolean fromUser, long currentTime);

	/** The drag went before the earliest slot's start. */
	void onMoveExceedStartTime();

	/** The drag went past the latest slot's end. */
	void onMoveExceedEndTime();

	/** Not called: this ruler keeps one scale. */
	void onMinScale();

	/** Not called: this ruler keeps one scale. */
	void onMaxScale();
}
