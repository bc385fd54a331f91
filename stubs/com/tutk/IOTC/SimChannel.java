package com.tutk.IOTC;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for one AV channel (avIndex) of the native SDK (not in any registry): the queue of
 * IO-control replies, and the video and audio frames the simulated camera sends on it. Frames are
 * made on demand from the time elapsed since the stream started (10 video frames/s, an I-frame
 * every 10th; 20 ms audio frames), so no thread runs behind them.
 */
final class SimChannel {
	static final int LIVE = 0, PLAYBACK = 1, TALK = 2;
	static final int WIDTH = 320, HEIGHT = 240;
	static final int FRAME_MS = 100, AUDIO_MS = 20;

	final int avIndex, kind;
	final SimSession session;
	final SimSession.Playback playback;
	volatile boolean closed;
	final LinkedBlockingQueue<Object[]> io = new LinkedBlockingQueue<>();
	private long videoStart = -1, audioStart = -1;
	private int videoNext, audioNext;

	SimChannel(int avIndex, SimSession session, int kind, SimSession.Playback playback) {
		this.avIndex = avIndex;
		this.session = session;
		this.kind = kind;
		this.playback = playback;
		if (kind == PLAYBACK) {
			playback.attach();
			setVideo(true);
		}
	}

	boolean open() {
		return !closed && session.alive();
	}

	void reply(int type, byte[] data) {
		io.add(new Object[] { type, data });
	}

	void close() {
		closed = true;
	}

	synchronized void setVideo(boolean on) {
		videoStart = on ? System.nanoTime() : -1;
		videoNext = 0;
	}

	synchronized void setAudio(boolean on) {
		audioStart = on ? System.nanoTime() : -1;
		audioNext = 0;
	}

	// ms of stream time so far: the clip clock for playback, else the time since the start
	private long elapsed(long start) {
		if (kind == PLAYBACK)
			return playback.stopped ? -1 : Math.min(playback.playedMs(), playback.lengthMs() - 1);
		return start < 0 ? -1 : (System.nanoTime() - start) / 1000000;
	}

	/** Next due video frame into buf; returns its size, -20012 when none is due. */
	synchronized int nextVideo(byte[] buf, int bufSize, int[] outSize, byte[] info, int[] frameIndex) {
		long t = elapsed(videoStart);
		if (videoStart < 0 || t < 0)
			return -20012;
		int due = (int) (t / FRAME_MS) + 1;
		if (videoNext >= due)
			return -20012;
		// a reader that fell behind skips to the latest I-frame
		if (due - videoNext > 10)
			videoNext = Math.max(videoNext, (due - 1) / 10 * 10);
		int n = videoNext++;
		SimCamera cam = session.cam;
		long clip = kind == PLAYBACK ? playback.event.startMs + playback.offsetMs + (long) n * FRAME_MS : -1;
		byte[] f = picture(cam, n, clip);
		if (bufSize < f.length || buf.length < f.length)
			return -20023;
		System.arraycopy(f, 0, buf, 0, f.length);
		int ts = (int) (kind == PLAYBACK ? clip : System.currentTimeMillis() + cam.clockOffsetMs);
		byte[] fi = AVIOCTRLDEFs.SFrameInfo.parseContent((short) AVIOCTRLDEFs.MEDIA_CODEC_VIDEO_H264,
				(byte) (n % 10 == 0 ? 1 : 0), (byte) 0, (byte) Math.max(1, cam.liveClients), ts);
		System.arraycopy(fi, 0, info, 0, Math.min(info.length, 16));
		if (outSize != null)
			outSize[0] = f.length;
		if (frameIndex != null)
			frameIndex[0] = n;
		return f.length;
	}

	/** Next due 20 ms PCM frame (8 kHz, 16-bit, mono tone); -20012 when none is due. */
	synchronized int nextAudio(byte[] buf, int bufSize, byte[] info, int[] frameIndex) {
		long t = elapsed(audioStart);
		if (audioStart < 0 || t < 0)
			return -20012;
		int due = (int) (t / AUDIO_MS) + 1;
		if (audioNext >= due)
			return -20012;
		if (due - audioNext > 25)
			audioNext = due - 1;
		int n = audioNext++;
		if (bufSize < 320 || buf.length < 320)
			return -20023;
		double hz = kind == PLAYBACK ? 660 : 440;
		for (int i = 0; i < 160; i++) {
			short s = (short) (6000 * Math.sin(2 * Math.PI * hz * (n * 160 + i) / 8000));
			buf[2 * i] = (byte) s;
			buf[2 * i + 1] = (byte) (s >> 8);
		}
		// rate index 0 (8 kHz) << 2 | 16-bit << 1 | mono
		byte[] fi = AVIOCTRLDEFs.SFrameInfo.parseContent((short) AVIOCTRLDEFs.MEDIA_CODEC_AUDIO_PCM, (byte) 2,
				(byte) 0, (byte) 1, n * AUDIO_MS);
		System.arraycopy(fi, 0, info, 0, Math.min(info.length, 16));
		if (frameIndex != null)
			frameIndex[0] = n;
		return 320;
	}

	// 3x5 glyphs for 0-9 and ':'
	private static final int[] FONT = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF,
			0x7BCF, 0x0410 };

	/**
	 * A video frame: width and height (LE shorts), then a 320x240 I420 picture with a bar that
	 * moves with frame n and, in large digits on a dark band, n (live) or the clip's phone-local time (playback).
	 * The camera's video mode flips and/or mirrors it; each camera has its own tint.
	 */
	static byte[] picture(SimCamera cam, int n, long clipMs) {
		int w = WIDTH, h = HEIGHT, ys = w * h;
		byte[] f = new byte[4 + ys * 3 / 2];
		f[0] = (byte) w;
		f[1] = (byte) (w >> 8);
		f[2] = (byte) h;
		f[3] = (byte) (h >> 8);
		int bar = (n * 8) % (w - 24);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				f[4 + y * w + x] = (byte) (y < 56 ? 16 : x >= bar && x < bar + 24 ? 235 : 40 + y * 120 / h);
		String text;
		if (clipMs < 0) {
			text = String.valueOf(n);
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(clipMs);
			text = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}
		int scale = 6;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int g = FONT[ch == ':' ? 10 : ch - '0'];
			for (int gy = 0; gy < 5; gy++)
				for (int gx = 0; gx < 3; gx++)
					if ((g >> (14 - gy * 3 - gx) & 1) != 0)
						for (int py = 0; py < scale; py++)
							for (int px = 0; px < scale; px++)
								f[4 + (16 + gy * scale + py) * w + 16 + i * 4 * scale + gx * scale + px] = (byte) 235;
		}
		int mode = cam.videoMode;
		if (mode != 0) {
			byte[] y2 = new byte[ys];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					y2[((mode & 1) != 0 ? h - 1 - y : y) * w + ((mode & 2) != 0 ? w - 1 - x : x)] = f[4 + y * w + x];
			System.arraycopy(y2, 0, f, 4, ys);
		}
		byte u = (byte) (128 + (cam.number * 37 % 80) - 40), v = (byte) (128 + (cam.number * 53 % 80) - 40);
		Arrays.fill(f, 4 + ys, 4 + ys + ys / 4, u);
		Arrays.fill(f, 4 + ys + ys / 4, f.length, v);
		return f;
	}
}
