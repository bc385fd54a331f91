package com.tutk.IOTC;

import android.view.GestureDetector;

/**
 * Gesture listener of MonitorTouchListener's GestureDetector. Pan, pinch and tap are handled by
 * MonitorTouchListener itself and PinchZoomListener, so no other gesture acts on the monitor.
 */
class MonitorGestureListener extends GestureDetector.SimpleOnGestureListener {

	MonitorGestureListener(MonitorTouchListener touchListener) {
	}
}
