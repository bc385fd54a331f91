// Stand-in for the time-ruler library's (com.hdl.ruler, no registry serves it) TimeSlot: one
// recording on the ruler's day, in epoch milliseconds.
package com.hdl.ruler.bean;

public class TimeSlot {

	public long startTime;
	public long endTime;
	/** Play position inside the slot; set by the caller. */
	public long currentTime;
	/** Raw device time of the recording; set by the caller. */
	public byte[] buf;

	/** A slot running past the end of its day is cut at the day's end. */
	public TimeSlot(long dayStart, long start, long end) {
		startTime = Math.max(start, dayStart);
		endTime = Math.min(end, dayStart + 24 * 60 * 60 * 1000L - 1);
		currentTime = startTime;
	}

	public long getStartTimeMillis() {
		return startTime;
	}

	public long getEndTimeMillis() {
		return endTime;
	}
}
