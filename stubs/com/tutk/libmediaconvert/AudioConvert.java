package com.tutk.libmediaconvert;

/**
 * Stand-in for the camera SDK's audio codec table (native library not in any registry). The
 * stand-in codecs handle 16-bit PCM only (ids 137, 138, 143); other ids have no codec.
 */
public class AudioConvert {
	public enum AudioCodec {
		PCM_137(137), PCM_138(138), PCM_143(143);

		public final int id;

		AudioCodec(int id) {
			this.id = id;
		}

		/** The codec for a camera codec id, or null when it is not supported. */
		public static AudioCodec getAudioCodec(int codecId) {
			for (AudioCodec c : values())
				if (c.id == codecId)
					return c;
			return null;
		}
	}
}
