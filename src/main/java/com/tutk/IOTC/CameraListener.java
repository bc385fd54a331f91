package com.tutk.IOTC;

public interface CameraListener {
	/** Called on the camera's thread once a snapshot file has been written. */
	void OnSnapshotComplete();
}
