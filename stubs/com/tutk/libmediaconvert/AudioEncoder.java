package com.tutk.libmediaconvert;

/**
 * Stand-in for the camera SDK's audio encoder (native library not in any registry): PCM codecs
 * pass the samples through; without a supported codec encode returns -1.
 */
public class AudioEncoder {
	private AudioConvert.AudioCodec codec;

	public void create(AudioConvert.AudioCodec codec, int sampleRate, int sampleFmt, int channelFmt) {
		this.codec = codec;
	}

	public int encode(byte[] pcm, int len, byte[] out) {
		if (codec == null || pcm == null || out == null || len < 0)
			return -1;
		int n = Math.min(Math.min(len, pcm.length), out.length);
		System.arraycopy(pcm, 0, out, 0, n);
		return n;
	}

	public void release() {
		codec = null;
	}
}
