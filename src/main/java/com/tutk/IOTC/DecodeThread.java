package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Switches the owner to software decoding on its own thread, off the caller's path.
 */
class DecodeThread extends Thread {

    final VideoDecodeThread channel;

    DecodeThread(VideoDecodeThread channel) {
        super();
        this.channel = channel;
    }

    @Override
    public void run() {
        super.run();
        LogUtils.E(channel.tag, "AVChannel:" + channel.owner.getmAVChannel() + ",MediaDecodeThread 切软解");
        channel.owner.stopPlayback();

    }
}
