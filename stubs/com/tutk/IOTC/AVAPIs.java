package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the camera SDK's AV layer (native library not in any registry), served by the
 * simulated cameras (SimCamera). Errors: -20009 wrong account or password, -20010 invalid or
 * closed index, -20011 time-out (nothing came), -20012 no frame due yet, -20016 session dropped,
 * -20023 caller's buffer too small for the frame or reply.
 */
public final class AVAPIs {
	private static final Map<Integer, SimChannel> channels = new ConcurrentHashMap<>();
	private static final AtomicInteger nextIndex = new AtomicInteger();

	public static int avInitialize(int maxChannels) {
		return 0;
	}

	public static int avDeInitialize() {
		for (SimChannel c : channels.values())
			remove(c);
		return 0;
	}

	public static int avGetAVApiVer() {
		return 0x03040100;
	}

	/**
	 * Channel 0 is the live view; a channel that RECORD_PLAYCONTROL START gave plays that clip.
	 * Any other channel never answers (-20011).
	 */
	public static int avClientStart2(int sid, String acc, String pwd, int timeoutSec, int[] servType, int ch,
			int[] resend) {
		SimSession s = IOTCAPIs.sessions.get(sid);
		if (s == null || s.closed)
			return -20010;
		if (!s.alive())
			return -20016;
		SimCamera cam = s.cam;
		if (!"admin".equals(acc) || pwd == null || !pwd.equals(cam.password))
			return -20009;
		SimSession.Playback p = s.playback;
		SimChannel c;
		if (ch == 0) {
			c = add(s, SimChannel.LIVE, null);
		} else if (p != null && p.channel == ch && !p.stopped) {
			c = add(s, SimChannel.PLAYBACK, p);
		} else {
			return -20011;
		}
		if (servType != null && servType.length > 0)
			servType[0] = 0;
		if (resend != null && resend.length > 0)
			resend[0] = 0;
		return c.avIndex;
	}

	public static void avClientStop(int avIndex) {
		SimChannel c = channels.get(avIndex);
		if (c != null)
			remove(c);
	}

	public static void avClientExit(int sid, int ch) {
		// avClientStart2 never waits, so there is nothing to abort
	}

	/** A talk channel on an IOTC channel the app took with IOTC_Session_Get_Free_Channel. */
	public static int avServStart2(int sid, String acc, String pwd, int timeoutSec, int servType, int ch) {
		SimSession s = IOTCAPIs.sessions.get(sid);
		if (s == null || s.closed)
			return -20010;
		if (!s.alive())
			return -20016;
		if (ch <= 0 || ch > 31)
			return -20011;
		return add(s, SimChannel.TALK, null).avIndex;
	}

	public static int avServStart3(int sid, String acc, String pwd, int timeoutSec, int servType, int ch,
			int[] resend) {
		if (resend != null && resend.length > 0)
			resend[0] = 0;
		return avServStart2(sid, acc, pwd, timeoutSec, servType, ch);
	}

	public static void avServStop(int avIndex) {
		avClientStop(avIndex);
	}

	public static void avServExit(int sid, int ch) {
		// avServStart2 never waits, so there is nothing to abort
	}

	public static int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int len) {
		SimChannel c = channels.get(avIndex);
		if (c == null || !c.open())
			return -20010;
		byte[] d = new byte[Math.max(0, Math.min(len, buf == null ? 0 : buf.length))];
		if (d.length > 0)
			System.arraycopy(buf, 0, d, 0, d.length);
		c.session.cam.ioctrl(c, ioType, d);
		return 0;
	}

	public static void avSendIOCtrlExit(int avIndex) {
		// avSendIOCtrl never waits
	}

	/** Waits up to timeoutMs for the next reply; queued replies are still given after a drop. */
	public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int bufSize, int timeoutMs) {
		SimChannel c = channels.get(avIndex);
		if (c == null)
			return -20010;
		long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
		while (true) {
			c.session.tick();
			Object[] m;
			try {
				m = c.io.poll(Math.max(0, Math.min(20, end - System.currentTimeMillis())), TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return -20011;
			}
			if (m != null) {
				byte[] d = (byte[]) m[1];
				if (d.length > bufSize || d.length > buf.length)
					return -20023;
				System.arraycopy(d, 0, buf, 0, d.length);
				ioType[0] = (Integer) m[0];
				return d.length;
			}
			if (!c.open())
				return -20010;
			if (System.currentTimeMillis() >= end)
				return -20011;
		}
	}

	public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outFrameSize, byte[] frameInfo,
			int frameInfoSize, int[] frameIndex) {
		SimChannel c = channels.get(avIndex);
		if (c == null || !c.open() || c.kind == SimChannel.TALK)
			return -20010;
		c.session.tick();
		return c.nextVideo(buf, bufSize, outFrameSize, frameInfo, frameIndex);
	}

	public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize,
			int[] frameIndex) {
		SimChannel c = channels.get(avIndex);
		if (c == null || !c.open() || c.kind == SimChannel.TALK)
			return -20010;
		return c.nextAudio(buf, bufSize, frameInfo, frameIndex);
	}

	/** Talk audio from the app: the camera counts what it gets. */
	public static int avSendAudioData(int avIndex, byte[] buf, int len, byte[] frameInfo, int frameInfoLen) {
		SimChannel c = channels.get(avIndex);
		if (c == null || !c.open() || c.kind != SimChannel.TALK)
			return -20010;
		SimCamera cam = c.session.cam;
		cam.talkBytes += len;
		cam.talkFrames++;
		return 0;
	}

	private static SimChannel add(SimSession s, int kind, SimSession.Playback p) {
		SimChannel c = new SimChannel(nextIndex.getAndIncrement(), s, kind, p);
		channels.put(c.avIndex, c);
		s.channels.add(c);
		if (kind == SimChannel.LIVE) {
			synchronized (s.cam) {
				s.cam.liveClients++;
			}
		}
		return c;
	}

	static void remove(SimChannel c) {
		if (channels.remove(c.avIndex) == null)
			return;
		c.close();
		c.session.channels.remove(c);
		if (c.kind == SimChannel.LIVE) {
			synchronized (c.session.cam) {
				c.session.cam.liveClients--;
			}
		} else if (c.kind == SimChannel.PLAYBACK && c.session.playback == c.playback) {
			c.session.stopPlayback();
		}
	}
}
