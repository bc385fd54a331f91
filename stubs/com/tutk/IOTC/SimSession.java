package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for one SDK session to a simulated camera (native SDK not in any registry): its AV
 * channels, the IOTC channels 1..31 in use (talk and playback), and the current playback.
 */
final class SimSession {
	final int sid;
	volatile SimCamera cam;
	volatile boolean dropped, closed, stopping;
	final List<SimChannel> channels = new CopyOnWriteArrayList<>();
	private final boolean[] used = new boolean[32];
	volatile Playback playback;

	SimSession(int sid) {
		this.sid = sid;
	}

	boolean alive() {
		return cam != null && !dropped && !closed;
	}

	synchronized int allocChannel() {
		for (int i = 1; i < used.length; i++) {
			if (!used[i]) {
				used[i] = true;
				return i;
			}
		}
		return -1;
	}

	synchronized void freeChannel(int ch) {
		if (ch > 0 && ch < used.length)
			used[ch] = false;
	}

	/** Opens a clip of e from offsetMs on a new channel; returns the channel or -1. */
	synchronized int startPlayback(SimCamera.Event e, long offsetMs, SimChannel control) {
		int ch = allocChannel();
		if (ch > 0)
			playback = new Playback(e, ch, offsetMs, control);
		return ch;
	}

	synchronized void stopPlayback() {
		Playback p = playback;
		if (p != null) {
			p.stopped = true;
			freeChannel(p.channel);
			playback = null;
		}
	}

	/** Sends END on the channel that started the clip once the clip has played. */
	void tick() {
		Playback p = playback;
		if (p != null && !p.endSent && p.finished()) {
			p.endSent = true;
			byte[] r = new byte[12];
			AVIOCTRLDEFs.putInt(r, 0, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END);
			p.control.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, r);
		}
	}

	void close() {
		closed = true;
		for (SimChannel c : channels)
			c.close();
	}

	/** One clip being played: the clock runs while a client is attached and it is not paused. */
	static final class Playback {
		final SimCamera.Event event;
		final int channel;
		final long offsetMs;
		final SimChannel control;
		volatile boolean stopped, endSent;
		private boolean attached, paused;
		private long playedMs, runStart = -1;

		Playback(SimCamera.Event event, int channel, long offsetMs, SimChannel control) {
			this.event = event;
			this.channel = channel;
			this.offsetMs = offsetMs;
			this.control = control;
		}

		synchronized void attach() {
			attached = true;
			if (!paused && runStart < 0)
				runStart = System.nanoTime();
		}

		synchronized void togglePause() {
			paused = !paused;
			if (paused && runStart >= 0) {
				playedMs += (System.nanoTime() - runStart) / 1000000;
				runStart = -1;
			} else if (!paused && attached) {
				runStart = System.nanoTime();
			}
		}

		synchronized long playedMs() {
			return playedMs + (runStart >= 0 ? (System.nanoTime() - runStart) / 1000000 : 0);
		}

		long lengthMs() {
			return event.rsec * 1000L - offsetMs;
		}

		boolean finished() {
			return attached && !stopped && playedMs() >= lengthMs();
		}
	}
}
