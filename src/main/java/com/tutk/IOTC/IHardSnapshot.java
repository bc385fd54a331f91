package com.tutk.IOTC;

/**
 * Takes a snapshot from what a monitor shows, within sizeLimit bytes (0 or less: the default).
 */
public interface IHardSnapshot {
	boolean hardSnapshot(String snapshotPath, long sizeLimit, int width, int height);
}
