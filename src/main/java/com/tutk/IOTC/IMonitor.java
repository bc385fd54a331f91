package com.tutk.IOTC;

/**
 * A view that shows one channel of a camera. Implementers are SurfaceViews.
 */
public interface IMonitor {
	void SetOnMonitorClickListener(MonitorClickListener listener);

	void setMaxZoom(float maxZoom);

	void enableDither(boolean dither);

	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void setMonitorBackgroundColor(int color);

	void setMediaCodecListener(MediaCodecListener listener);

	void cleanFrameQueue();
}
