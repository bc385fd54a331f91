/*
 * Forwards each frame from the FFmpeg encoder callback to the camera's encoded-video output, but
 * only while that output is active; unsupported-encode notices are ignored.
 */
package com.tutk.IOTC;

import com.tutk.ffmpeg.FFmpeg;

class VideoEncodeListener implements FFmpeg.OnEncodeListener {

    final VideoMonitor monitor;

    VideoEncodeListener(VideoMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onVideoEncodeCallback(byte[] buf, int width, int height, boolean bKeyFrame, long timestamp) {
        if (monitor.camera.getEncodedVideoOutput().isActive() ) {
            monitor.camera.getEncodedVideoOutput().writeVideoData(buf, buf.length, bKeyFrame);
        }
    }

    @Override
    public void onVideoEncodeUnSupport() {
        return;
    }
}
