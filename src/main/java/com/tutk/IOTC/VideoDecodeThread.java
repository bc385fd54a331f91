package com.tutk.IOTC;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tutk.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * Feeds the monitor's queued frames to its MediaCodec decoder, which draws them on the monitor's
 * surface, and keeps the monitor's video size. When the decoder fails, a DecodeThread switches
 * the monitor to software decoding.
 */
class VideoDecodeThread extends Thread {
	final String tag = "VideoDecodeThread";
	final VideoMonitor owner;
	private final MediaDecoder decoder;
	private volatile boolean running = true;
	private volatile boolean waitForIFrame = true;

	VideoDecodeThread(VideoMonitor owner, MediaDecoder decoder) {
		super("VideoDecodeThread");
		this.owner = owner;
		this.decoder = decoder;
	}

	/** Frames up to the next I-frame are dropped, as after attaching another camera. */
	void reset() {
		waitForIFrame = true;
	}

	void stopDecode() {
		running = false;
	}

	@Override
	public void run() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (running && !owner.isSurfaceDestroyed()) {
			MediaCodec codec = decoder.getCodec();
			try {
				if (codec == null)
					throw new IllegalStateException("no decoder for " + owner.getmMimeType());
				AVFrame frame = owner.pollFrame();
				if (frame != null && (frame.isIFrame() || !waitForIFrame)) {
					waitForIFrame = false;
					int in = codec.dequeueInputBuffer(10000);
					if (in >= 0) {
						ByteBuffer buffer = codec.getInputBuffer(in);
						buffer.clear();
						buffer.put(frame.getFrmData(), 0, frame.getFrmSize());
						codec.queueInputBuffer(in, 0, frame.getFrmSize(), frame.getTimeStamp() * 1000L, 0);
					}
				}
				int out = codec.dequeueOutputBuffer(info, frame == null ? 10000 : 0);
				if (out >= 0) {
					codec.releaseOutputBuffer(out, true);
				} else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat format = codec.getOutputFormat();
					owner.setVideoWidth(format.getInteger(MediaFormat.KEY_WIDTH));
					owner.setVideoHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
				}
			} catch (RuntimeException e) {
				LogUtils.E(tag, "hardware decoding failed: " + e);
				new DecodeThread(this).start();
				break;
			}
		}
	}
}
