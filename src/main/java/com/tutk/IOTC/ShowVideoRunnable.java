/*
 * Attaches the monitor to its camera channel only when both the view and camera flags are set,
 * then always starts showing that channel.
 */
package com.tutk.IOTC;

class ShowVideoRunnable implements Runnable {

    final VideoMonitor monitor;

    ShowVideoRunnable(VideoMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.viewAvailable && monitor.cameraAttached) {
            monitor.camera.attachVideoMonitor(monitor, monitor.avChannel);
        }
        monitor.camera.startShow(monitor.avChannel, true, true, false);
    }
}
