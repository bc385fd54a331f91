/*
 * Logs the owning decoder's AV channel and calls the owner's stopPlayback on this separate thread,
 * reaching both through the wrapped VideoDecodeThread.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

class DecodeThread extends Thread {

    final VideoDecodeThread decodeThread;

    DecodeThread(VideoDecodeThread decodeThread) {
        super();
        this.decodeThread = decodeThread;
    }

    @Override
    public void run() {
        super.run();
        LogUtils.E(decodeThread.tag, "AVChannel:" + decodeThread.owner.getmAVChannel() + ",MediaDecodeThread 切软解");
        decodeThread.owner.stopPlayback();

    }
}
