/*
 * An AudioTrack that also keeps a FIFO of PCM frames and a running count of their bytes, so a
 * player can queue frames with queueFrame, take them with pollAudioFrame and ask how many
 * milliseconds of audio are waiting. The constructor derives bit depth, channel count and a
 * kilobit-per-second rate from the track settings, and getBufferTimeMs divides the buffered bits
 * by that rate. queueFrame, pollAudioFrame and clearFrames keep the byte count in step with the
 * list.
 */
package com.tutk.IOTC;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.tutk.utils.LogUtils;

import java.util.LinkedList;

public class BufferedAudioTrack extends AudioTrack {
    private int audioFormat = 0;
    private int channelCount = 0;
    private int sampleRate = 0;
    private int bitrateKbps = 0;

    private volatile LinkedList<AudioFrame> audioFrames = new LinkedList<>();
    private int bufferedBytes = 0;

    public BufferedAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
                              int bufferSizeInBytes, int mode) {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        configure(channelConfig, audioFormat, sampleRateInHz);
    }

    /**
     * Any channel config other than stereo counts as one channel and any encoding other than 8-bit
     * PCM as 16 bits. For example, 16000 Hz, 16-bit stereo gives 16000 * 16 * 2 / 1024 = 500.
     */
    private void configure(int channelConfig, int audioFormat, int sampleRate) {
        this.sampleRate = sampleRate;
        if (channelConfig == AudioFormat.CHANNEL_OUT_STEREO) {
            this.channelCount = 2;
        } else {
            this.channelCount = 1;
        }

        if (audioFormat == AudioFormat.ENCODING_PCM_8BIT) {
            this.audioFormat = 8;
        } else {
            this.audioFormat = 16;
        }

        bitrateKbps = this.sampleRate * this.audioFormat * this.channelCount / 1024;
    }

    /**
     * Buffered bits divided by the bitrate; for example, 2,500 bytes at 125 gives 160. Returns 0
     * when the bitrate is 0.
     */
    public int getBufferTimeMs() {
        int bufferTimeMs =  0;
        if (this.getBitrate() != 0  ){
            bufferTimeMs = bufferedBytes * 8 / this.getBitrate();
        }

        LogUtils.I("Toco_Tex", "getAudioBuffTime------leng:" + bufferTimeMs + "    sampleRateInHz:" + sampleRate
                +"   mAuFrameLength:"+bufferedBytes +"  listData.size:"+ audioFrames.size());
        return bufferTimeMs;
    }

    public int getBitrate() {
        return bitrateKbps;
    }

    public AudioFrame pollAudioFrame() {
        // Returns null when empty. The byte count is clamped at 0 so it can never make
        // getBufferTimeMs negative.
        if (audioFrames.size() == 0) return null;
        AudioFrame frame = audioFrames.pollFirst();
        if (frame != null) {
            bufferedBytes = bufferedBytes - frame.length;
            if (bufferedBytes < 0) {
                bufferedBytes = 0;
            }
        }
        return frame;
    }

    /**
     * Returns the bit depth (8 or 16); AudioTrack's getAudioFormat keeps the encoding constant.
     */
    public int getBitDepth() {
        return audioFormat;
    }

    public void clearFrames() {
        this.audioFrames.clear();
        this.bufferedBytes = 0;
    }

    /**
     * Appends to the tail so pollAudioFrame returns frames in arrival order; frame must be
     * non-null because its length is read here.
     */
    public void queueFrame(AudioFrame frame) {
        this.audioFrames.add(frame);
        this.bufferedBytes = this.bufferedBytes + frame.length;

        LogUtils.I("robin", "=====addAuFrame   size:" + audioFrames.size());
    }

    /**
     * Holds the caller's array itself and a length that may be shorter than it; only length bytes
     * count toward the buffered total.
     */
    public static class AudioFrame {
        private byte[] data;
        private int length;

        public AudioFrame(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }

        public int getLength() {
            return length;
        }

        public byte[] getData() {
            return this.data;
        }
    }
}
