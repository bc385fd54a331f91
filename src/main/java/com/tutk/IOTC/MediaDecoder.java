/*
 * Creates, configures and starts a MediaCodec video decoder for a given MIME type. findDecoderInfo
 * scans the platform codec list to pick a decoder by name, and init falls back to the platform
 * default for the type when that scan finds nothing. Until init succeeds, getCodec returns null.
 * release stops and frees the codec and resets the field to null.
 */
package com.tutk.IOTC;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.tutk.utils.LogUtils;

import java.io.IOException;

public class MediaDecoder {

    private final String tag = "MediaDecode";

    private MediaCodec codec;

    /**
     * These fixed values go to createVideoFormat for every MIME type, because init takes no size
     * or rate parameters.
     */
    private final int width = 1080;
    private final int height = 720;
    private final int frameRate = 30;

    public MediaCodec getCodec() {
        return codec;
    }

    public MediaDecoder() {
        super();
    }

    public synchronized void release() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * showRgbInfo takes precedence over openYuv. The surface is only used when both flags are
     * false.
     */
    public void init(String mime, Surface surface, boolean openYuv, boolean showRgbInfo) {
        LogUtils.I(tag, "init");
        try {
            MediaCodecInfo mediaCodecInfo = findDecoderInfo(mime);
            if (mediaCodecInfo != null) {
                String codecName = mediaCodecInfo.getName();
                codec = MediaCodec.createByCodecName(codecName);
            } else {
                codec = MediaCodec.createDecoderByType(mime);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.E(tag, "Init Exception " + e.getMessage());
            // codec stays null, which the decode thread reports as no decoder for the type
            return;
        }
        //video/avc
        //video/hevc
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
        //帧率
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

        if (showRgbInfo) {
            // With a null surface, decoded frames come back in output ByteBuffers in the requested
            // YUV420 semi-planar format. This branch and the openYuv branch configure the codec
            // identically and differ only in their log text.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            codec.configure(mediaFormat, null, null, 0);
            Log.i(tag, "获取rgb数据");
        } else {
            if (openYuv) {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                codec.configure(mediaFormat, null, null, 0);
                Log.i(tag, "获取yuv数据");
            } else {
                //直接输出到 Surface
                codec.configure(mediaFormat, surface, null, 0);
                Log.i(tag, "直接显示");
            }
        }

        // start must follow configure before callers can queue input through getCodec.
        codec.start();
    }

    //查找指定类型的解码器
    private MediaCodecInfo findDecoderInfo(String mimeType) {
        // size is declared outside the outer loop, so it counts exact MIME matches across every
        // decoder scanned so far. Example for video/avc: the first decoder is
        // OMX.qcom.video.decoder.avc, so size becomes 1 and its name is skipped. A later plain avc
        // decoder raises size to 2 and is returned.
        int numCodecs = MediaCodecList.getCodecCount();
        int size = 0;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            if (info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                String codecStr = types[j];
                if (codecStr.equals(mimeType)) {
                    size++;
                }
                Log.i(tag, "Types = " + codecStr + ", mimeType = " + mimeType + ", Name = " + info.getName() + ", Brand = " + android.os.Build.BRAND + ", size = " + size);
            }

            // This second loop matches the type ignoring case. A decoder that matches only
            // ignoring case, with no exact match seen yet, is returned because size is still 0.
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if (size < 1) {
                        Log.e(tag, "解码器名称：" + info.getName());
                        return info;
                    } else {
                        if (info.getName().equals("OMX.qcom.video.decoder.avc") || info.getName().equals("OMX.IMG.MSVDX.Decoder.AVC")) {
                            Log.i(tag, "[continue]");
                            continue;
                        } else {
                            return info;
                        }
                    }
                }
            }
        }

        // Null is returned when no decoder matched or every match was one of the two excluded
        // names.
        return null;
    }
}
