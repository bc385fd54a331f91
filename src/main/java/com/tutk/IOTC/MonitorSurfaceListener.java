/*
 * Tracks the TextureView surface for a VideoMonitor. When the surface appears it wraps it in a
 * Surface, marks the view ready and flags that the hardware decoder must be set up again. It also
 * attaches the monitor to the camera if a camera is already attached. When the surface goes away
 * it stops decoding and clears the channel.
 */
package com.tutk.IOTC;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.tutk.utils.LogUtils;

class MonitorSurfaceListener implements TextureView.SurfaceTextureListener {

    final VideoMonitor monitor;

    MonitorSurfaceListener(VideoMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LogUtils.I("VideoMonitor", "surfaceCreated " +
                " isAttachCamera:" + monitor.cameraAttached +
                "  isViewAvailable:" + monitor.viewAvailable + "  mAVChannel:" + monitor.avChannel);
        monitor.viewAvailable = true;
        monitor.surface = new Surface(monitor.getSurfaceTexture());
        monitor.yuvAttached = true;
        monitor.surfaceDestroyed = false;
        Log.i("VideoMonitor", "1 - " + "isViewAvailable = " + monitor.viewAvailable + ", isAttachCamera = " + monitor.cameraAttached + ", mCamera = "+monitor.camera);
        // ShowVideoRunnable makes the same two-flag check before attaching.
        if (monitor.viewAvailable
                && monitor.cameraAttached
                && monitor.camera != null) {
            monitor.camera.attachVideoMonitor(monitor, monitor.avChannel);
            Log.i("VideoMonitor", "1 - " + "设置TextureView");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogUtils.I("VideoMonitor", "surfaceDestroyed  mAVChannel:" + monitor.avChannel);
        monitor.stopDecodeThread();
        monitor.surfaceDestroyed = true;
        // With the channel at -1, MediaCodec frames for the old channel fail the channel check in
        // MonitorFrameListener and are dropped.
        monitor.avChannel = -1;
        // Returning false leaves releasing the SurfaceTexture to the caller rather than to
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
