/*
 * Zooms the video view during a pinch by scaling the owner's shared matrix around the pinch focus,
 * keeping the zoom between 1x and 5x, then recentres or clamps it and applies it to the monitor.
 */
package com.tutk.IOTC;

import android.util.Log;
import android.view.ScaleGestureDetector;

class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final MonitorTouchListener owner;

    PinchZoomListener(MonitorTouchListener touchListener) {
        owner = touchListener;
    }

    @Override
    public boolean onScale(ScaleGestureDetector ge) {
        owner.scaling = true;
        float scale = owner.getScale();
        float scaleFactor = ge.getScaleFactor();

        // keep the zoom level between 1x and 5x
        if ((scale < 5.0f && scaleFactor > 1f) || (scale > 1.0f && scaleFactor < 1f)) {
            // A step that would cross a bound is cut so it lands on that bound; for example, zoom
            // 4 with factor 1.5 would reach 6, so the factor becomes 5/4 = 1.25.
            if (scaleFactor * scale < 1f) {
                scaleFactor = 1f / scale;
            }

            if (scaleFactor * scale > 5f) {
                scaleFactor = 5f / scale;
            }

            Log.i("testlog", "scaleFactor = " + scaleFactor + ", X = " + ge.getFocusX() + ", Y = " + ge.getFocusY());
            owner.matrix.postScale(scaleFactor, scaleFactor, ge.getFocusX(), ge.getFocusY());
            owner.constrainTranslation();
            owner.monitor.setTransform(owner.matrix);
        }


        // Returning true tells the detector the event was used, so the next factor is measured
        // from this point.
        return true;
    }
}
