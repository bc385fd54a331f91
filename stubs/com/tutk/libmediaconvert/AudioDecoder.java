package com.tutk.libmediaconvert;

/**
 * Stand-in for the camera SDK's audio decoder (native library not in any registry): PCM codecs
 * pass the samples through; without a supported codec decode returns -1.
 */
public class AudioDecoder {
	private AudioConvert.AudioCodec codec;

	public void create(AudioConvert.AudioCodec codec, int sampleRate, int channelLayout, int sampleFmt) {
		this.codec = codec;
	}

	public int decode(byte[] in, int len, byte[] out) {
		if (codec == null || in == null || out == null || len < 0)
			return -1;
		int n = Math.min(Math.min(len, in.length), out.length);
		System.arraycopy(in, 0, out, 0, n);
		return n;
	}

	public void release() {
		codec = null;
	}
}
