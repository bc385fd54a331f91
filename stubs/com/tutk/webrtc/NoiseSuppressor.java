package com.tutk.webrtc;

/**
 * Stand-in for the camera SDK's noise suppressor (native library not in any registry): a noise
 * gate on 16-bit little-endian PCM that silences samples below a small floor.
 */
public class NoiseSuppressor {
	private static final int FLOOR = 64;
	private boolean on;

	/** Starts suppression for a rate it supports; returns whether it is on. */
	public boolean a(int sampleRate) {
		on = sampleRate == 8000 || sampleRate == 16000 || sampleRate == 32000 || sampleRate == 48000;
		return on;
	}

	/** Gates the frame in place; false means the frame should be dropped. */
	public boolean a(byte[] pcm) {
		if (!on || pcm == null)
			return false;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			int s = (short) ((pcm[i] & 0xff) | pcm[i + 1] << 8);
			if (s > -FLOOR && s < FLOOR) {
				pcm[i] = 0;
				pcm[i + 1] = 0;
			}
		}
		return true;
	}

	public void a() {
		on = false;
	}
}
