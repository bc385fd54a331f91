/*
 * Turns camera frame callbacks into decode state on a VideoMonitor. The software path sets the
 * decode flags and tells the monitor listener the view is ready on the first frame. The MediaCodec
 * path drops frames from other channels and sets up a hardware decoder once per new surface, using
 * the codec id to pick the mime type. It also counts frames in two-second windows and queues each
 * frame on the monitor.
 */
package com.tutk.IOTC;

import android.media.MediaFormat;
import android.util.Log;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

class MonitorFrameListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {

    final VideoMonitor monitor;

    MonitorFrameListener(VideoMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame) {
        if (!monitor.runSoftwareDecode) {
            monitor.runSoftwareDecode = true;
        }
        if (!monitor.startDecode) {
            monitor.startDecode = true;
        }
        // decodingActive makes monitorIsReady fire only on its first change to true, not on every
        // frame.
        if (!monitor.decodingActive) {
            monitor.decodingActive = true;
            if (monitor.getSimpleMonitorListener() != null) {
                monitor.getSimpleMonitorListener().monitorIsReady(monitor.getmAVChannel(), true);
            }
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
        Log.e("VideoMonitor", "[receiveFrameDataForMediaCodec]-isHWDecodeReady = " + monitor.yuvAttached + ",  avChannel:" + avChannel);
        if (monitor.avChannel != avChannel) {
            LogUtils.E("VideoMonitor", "[receiveFrameDataForMediaCodec]-mAvChannel != avChannel " + "UID: " + camera.getUID() + ", this.mAvChannel: " + monitor.avChannel + ", avChannel:" + avChannel);
            return;
        }

        // yuvAttached is set when a new surface appears and is cleared below, so the decoder is
        // set up once per surface.
        if (monitor.yuvAttached) {
            // pick the decoder type from the codec id; other codecs stop playback
            switch (codecId) {

                // These codec ids stop playback, and the frame is not queued.
                case 76:
                case 79:
                case 81:
                case 82:
                    monitor.stopPlayback();
                    return;
                case 80:
                    monitor.mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    break;
                default:
                    monitor.mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
                    break;

            }
            monitor.yuvAttached = false;
            monitor.runSoftwareDecode = false;
            monitor.initMediaDecode();
        }
        // Each window longer than 2000 ms moves the running count into frameCounter and restarts
        // it; for example, 50 frames in a window leave frameCounter at 50.
        if ((System.currentTimeMillis() - monitor.lastActionTime) > 2000) {
            monitor.frameCounter = monitor.decodeCount;
            monitor.decodeCount = 0;
            monitor.lastActionTime = System.currentTimeMillis();
        }
        monitor.decodeCount++;
        AVFrame frame = new AVFrame(frameNo, (byte) 0, frameInfo, data, length);
        frame.receiveTime = System.currentTimeMillis();
        monitor.addFrame(frame);
    }
}
