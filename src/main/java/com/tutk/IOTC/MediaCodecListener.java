package com.tutk.IOTC;

/**
 * Events of a hardware-decoding monitor.
 */
public interface MediaCodecListener {
	/** The monitor cannot show the stream; the app switches to software decoding. */
	void Unavailable();

	/** The first picture is on screen. */
	void monitorIsReady();

	void zoomSurface(float scale);
}
