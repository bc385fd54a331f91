/*
 * Pairs one audio encoder and one audio decoder from the media conversion library, each wrapped in
 * a holder that also records buffer sizes chosen by codec id. The encoder holder's init creates
 * the native encoder and then picks a frame size and a maximum payload size for the id, returning
 * false for any id outside its list. The decoder holder's create does the same for a single
 * maximum frame size. Callers read these sizes through the getters after init or create, and call
 * release on each holder when done.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;
import com.tutk.libmediaconvert.AudioConvert;
import com.tutk.libmediaconvert.AudioDecoder;
import com.tutk.libmediaconvert.AudioEncoder;

public class AudioCodecPair {
    /**
     * Both holders are inner classes, so each keeps a reference to this pair; the fields are
     * public and assigned once here.
     */
    public AudioEncoderHolder encoder = new AudioEncoderHolder();
    public AudioDecoderHolder decoder = new AudioDecoderHolder();

    public class AudioEncoderHolder{
        private int codecId;
        private int frameSize;
        private int maxPayloadSize;
        private AudioEncoder audioEncoder = new AudioEncoder();
        /**
         * Defaults used as frame and payload size for codec id 140 until setCustomSizes replaces
         * them.
         */
        private int customMaxSize = 640;
        private int customFrameSize = 640;

        /**
         * Only stores the values; they take effect on the next init with codec 140, so this must
         * be called before init.
         */
        public void setCustomSizes(int maxPayloadSize, int frameSize) {
            customMaxSize = maxPayloadSize;
            customFrameSize = frameSize;
        }

        public int getFrameSize() {
            return frameSize;
        }

        public int getMaxPayloadSize() {
            return maxPayloadSize;
        }

        /**
         * The native encoder is created before the id is checked. For example, id 137 gives
         * frameSize 320 and maxPayloadSize 2048. An id not listed leaves both sizes at their
         * previous values (0 on a fresh holder) and returns false.
         */
        public boolean init(int codec, int Hz, int sample_fmt, int channel_fmt) {
            audioEncoder.create(AudioConvert.AudioCodec.getAudioCodec(codec), Hz, sample_fmt, channel_fmt);
            codecId = codec;
            Glog.I("ThreadSendAudio", "[init]-codec = " + codec
                    + ", sample_rate = " + Hz
                    + ", sample_fmt = " + sample_fmt
                    + ", channel_fmt = " + channel_fmt);

            switch (codecId) {
                case 134:
                case 135:
                case 136:
                    frameSize = 512;
                    maxPayloadSize = 65535;
                    break;

                case 137:
                case 138:
                case 143:
                    frameSize = 320;
                    maxPayloadSize = 2048;
                    break;

                case 139:
                    frameSize = 640;
                    maxPayloadSize = 160;
                    break;

                case 140:
                    // Copies the custom sizes at this moment; a later setCustomSizes call changes
                    // nothing until init runs again.
                    frameSize = customFrameSize;
                    maxPayloadSize = customMaxSize;
                    break;

                case 141:
                    frameSize = 320;
                    maxPayloadSize = 38;
                    break;

                default:
                    return false;
            }
            return true;
        }

        public void release() {
            audioEncoder.release();
        }

        /**
         * Returns 0 without calling the encoder when either array is null; otherwise passes the
         * encoder's result straight through.
         */
        public int encode(byte[] srcBuff,int length,byte[] encodeAudio) {
            if (srcBuff == null || encodeAudio == null) {
                return 0;
            }

            return audioEncoder.encode(srcBuff, length, encodeAudio);
        }

        /**
         * Keeps 0 to 8 unchanged and maps every other value, negatives included, to 0, so the
         * result is always a valid index for sampleRateFromIndex.
         */
        public int normalizeIndex(int supportedSamplerate) {
            switch (supportedSamplerate) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return supportedSamplerate;

                default:
                    return 0;
            }
        }

        /**
         * The default label shares the case 0 branch, so any index outside 0 to 8 also yields
         * 8000; for example, index 3 yields 16000.
         */
        public int sampleRateFromIndex(int index) {
            switch (index) {
                default:
                case 0:
                    return 8000;
                case 1:
                    return 11000;
                case 2:
                    return 12000;
                case 3:
                    return 16000;
                case 4:
                    return 22000;
                case 5:
                    return 24000;
                case 6:
                    return 32000;
                case 7:
                    return 44000;
                case 8:
                    return 48000;
            }
        }
    }

    public class AudioDecoderHolder{
        /**
         * Keeps its previous value (0 before any create) when create gets a type its switch does
         * not list.
         */
        private int maxFrameSize;
        private AudioDecoder audioDecoder = new AudioDecoder();

        public int decode(byte[] buf, int length, byte[] decode) {
            return audioDecoder.decode(buf, length, decode);
        }

        public int getMaxFrameSize() {
            return maxFrameSize;
        }

        public void release(){
            audioDecoder.release();
        }

        /**
         * Note the argument order channel_layout then sample_fmt, unlike the encoder's init; type
         * 142 gets a size here although the encoder's init rejects it.
         */
        public void create(int type,int sample_rate,int channel_layout,int sample_fmt){
            audioDecoder.create(AudioConvert.AudioCodec.getAudioCodec(type),sample_rate,channel_layout,sample_fmt);

            switch (type) {
                case 134:
                case 135:
                case 136:
                    maxFrameSize = 65535;
                    break;
                case 137:
                case 138:
                case 143:
                    maxFrameSize = 2048;
                    break;
                case 139:
                    maxFrameSize = 640;
                    break;
                case 140:
                    maxFrameSize = 65535;
                    break;
                case 141:
                    maxFrameSize = 320;
                    break;
                case 142:
                    maxFrameSize = 65535;
                    break;
                default:
                    break;
            }
        }
    }
}
