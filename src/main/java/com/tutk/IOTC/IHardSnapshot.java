package com.tutk.IOTC;

/**
 * Takes a snapshot from what a monitor shows. time is passed on as the size limit of the image.
 */
public interface IHardSnapshot {
	boolean hardSnapshot(String snapshotPath, long time, int width, int height);
}
