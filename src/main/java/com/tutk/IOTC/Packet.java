package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

/**
 * Little-endian byte helpers for IO control payloads.
 */
public class Packet {

	public static int byteArrayToInt_Little(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static short byteArrayToShort_Little(byte[] b, int off) {
		return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
	}

	/**
	 * Reads at most len bytes and stops at the first zero byte.
	 */
	public static String byteArrayToString(byte[] b, int off, int len) {
		int end = Math.min(off + len, b.length);
		int i = off;
		while (i < end && b[i] != 0)
			i++;
		return new String(b, off, i - off, StandardCharsets.UTF_8);
	}

	/**
	 * Decodes the whole field as UTF-8 and trims the zero padding.
	 */
	public static String byteArrayToString2(byte[] b, int off, int len) {
		int end = Math.min(off + len, b.length);
		while (end > off && b[end - 1] == 0)
			end--;
		return new String(b, off, end - off, StandardCharsets.UTF_8).replace("\0", "");
	}

	public static int byteToInt(byte[] b, int off) {
		return b[off] & 0xff;
	}

	public static byte[] intToByteArray_Little(int v) {
		return new byte[] { (byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24) };
	}

	public static byte[] shortToByteArray_Little(short v) {
		return new byte[] { (byte) v, (byte) (v >>> 8) };
	}
}
