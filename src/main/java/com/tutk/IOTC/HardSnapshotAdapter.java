/*
 * Adapts the snapshot interface to a VideoMonitor by passing each request's path, size limit and
 * size to monitor.saveImage and returning its result.
 */
package com.tutk.IOTC;

class HardSnapshotAdapter implements IHardSnapshot {

    final VideoMonitor monitor;

    HardSnapshotAdapter(VideoMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean hardSnapshot(String snapshotPath, long sizeLimit, int width, int height) {
        return monitor.saveImage(snapshotPath, sizeLimit, width, height);
    }
}
