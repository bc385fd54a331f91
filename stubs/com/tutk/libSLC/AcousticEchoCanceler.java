package com.tutk.libSLC;

/**
 * Stand-in for the camera SDK's echo canceller (native library not in any registry). Play feeds
 * the far-end signal; the canceller keeps the latest 200 ms of it as its echo reference.
 */
public class AcousticEchoCanceler {
	private byte[] reference;
	private int filled;

	public int Open(int sampleRate, int bits) {
		if (sampleRate <= 0 || (bits != 8 && bits != 16))
			return -1;
		reference = new byte[sampleRate * bits / 8 / 5];
		filled = 0;
		return 0;
	}

	public synchronized int Play(byte[] pcm, int len) {
		if (reference == null || pcm == null)
			return -1;
		int n = Math.min(Math.min(len, pcm.length), reference.length);
		int keep = Math.min(filled, reference.length - n);
		System.arraycopy(reference, filled - keep, reference, 0, keep);
		System.arraycopy(pcm, 0, reference, keep, n);
		filled = keep + n;
		return n;
	}

	public void close() {
		reference = null;
		filled = 0;
	}
}
