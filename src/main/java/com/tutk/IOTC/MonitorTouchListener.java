/*
 * Lets the user pan and pinch-zoom the video view and detects taps. Every event goes to a gesture
 * detector and a scale detector. PinchZoomListener scales the shared matrix, while onTouch pans it
 * by the movement of the pointers' centre, and only when the monitor's PTZ flag is on. Each change
 * clamps the matrix against the view and hands it to the monitor with setTransform. A touch counts
 * as a click when no pinch and no horizontal move over 10 pixels happen before a pointer lifts.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MonitorTouchListener implements View.OnTouchListener {
    private final String logTag = "ViewMontorListener";
    private Context context = null;
    private ScaleGestureDetector scaleDetector = null;
    private GestureDetector gestureDetector = null;
    Camera camera = null;
    int channel = -1;
    private boolean allowVerticalMove = true, allowHorizontalMove = true;
    /**
     * Set true by PinchZoomListener during a pinch and cleared on each ACTION_DOWN; a pinch
     * cancels the pending click.
     */
    boolean scaling = false;
    private PointF lastDownPoint = new PointF();
    private boolean  clickPending = false;

    /**
     * PinchZoomListener uses the same bounds as literals.
     */
    private final float maxScale = 5, minScale = 1;
    /**
     * Shared with PinchZoomListener; it maps the view's bounds onto the displayed content, and
     * getScale reads the zoom from it.
     */
    final Matrix matrix = new Matrix();
    private float[] matrixValues = new float[9];

    VideoMonitor monitor = null;

    private final int modeNone = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int retryLimit = 8;
    private final int longPressTimeout = 1500;
    private final int touchSlop = 100;
    private final int defaultValue = 0;
    Handler handler = null;


    public MonitorTouchListener(Context context, VideoMonitor viewMonitor) {
        monitor = viewMonitor;
        this.context = context;

        initDetectors();

    }

    /**
     * Centre of the pointers at the previous event; reset whenever the pointer count changes.
     */
    private float lastCenterX, lastCenterY;
    private int lastPointerCount;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        // The detectors see every event even with PTZ off; returning false then leaves the event
        // unconsumed.
        if (!monitor.getPTZ()) {
            return false;
        }
        int pointerCount = event.getPointerCount();
        float centerX = 0;
        float centerY = 0;

        // Averages all pointers; for example, fingers at (100,200) and (300,400) give a centre of
        // (200,300).
        for (int i = 0; i < pointerCount; i++) {
            centerX += event.getX(i);
            centerY += event.getY(i);
        }
        centerX /= pointerCount;
        centerY /= pointerCount;
        // A finger landing or lifting shifts the centre at once. Resetting the last centre here
        // makes that event's delta zero, so the picture does not jump.
        if (pointerCount != lastPointerCount) {
            lastCenterX = centerX;
            lastCenterY = centerY;
        }
        lastPointerCount = pointerCount;

        RectF rect = getDisplayRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                clickPending = true;

                // Once the content is zoomed wider or taller than the view, the parent is asked
                // not to intercept, so a scrolling container does not take the pan.
                if (rect.width() > monitor.getWidth()
                        || rect.height() > monitor.getHeight()) {
                    monitor.getParent().requestDisallowInterceptTouchEvent(true);
                }

                lastDownPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                //判断手势是否移动
                if (rect.width() > monitor.getWidth() || rect.height() > monitor.getHeight())// 缩放宽或高大于屏幕时则请求父容器不拦截子View的操作事件
                {
                    monitor.getParent().requestDisallowInterceptTouchEvent(true);// 请求父容器不拦截子View的操作事件
                }
                float dx = centerX - lastCenterX;
                float dy = centerY - lastCenterY;

                allowHorizontalMove = true;
                allowVerticalMove = true;
                // Content narrower than the view cannot pan sideways; the cleared flag also makes
                // constrainEdges leave that axis alone.
                if (rect.width() < monitor.getWidth()) {
                    allowHorizontalMove = false;
                    dx = 0;
                }

                if (rect.height() < monitor.getHeight()) {
                    allowVerticalMove = false;
                    dy = 0;
                }
                float scale = getScale();
                if (monitor.getSimpleMonitorListener() != null) {
                    monitor.getSimpleMonitorListener().returnScaleLevel(scale);
                }
                // The shift is multiplied by the zoom, so at 2x a 10-pixel finger move shifts the
                // picture 20 pixels.
                matrix.postTranslate(dx * scale, dy * scale);
                constrainEdges();
                monitor.setTransform(matrix);
                lastCenterX = centerX;
                lastCenterY = centerY;

                // a horizontal move of more than 10 pixels, or a pinch, is no click
                int moveX = (int) event.getX() - (int) lastDownPoint.x;
                if (Math.abs(moveX) > 10 || scaling) {
                    clickPending = false;
                }
                //移动
                break;
            case MotionEvent.ACTION_UP:
                // Zero makes the next event take its own centre as the last one.
                lastPointerCount = 0;
                if (clickPending) {
                    // ACTION_UP without move event means screen clicked
                    clickPending = false;
                    if (monitor.getSimpleMonitorListener() != null) {
                        monitor.getSimpleMonitorListener().OnClick();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a two-finger tap also fires OnClick; clearing the flag
                // keeps the later ACTION_UP from firing it again.
                if (clickPending) {
                    clickPending = false;
                    if (monitor.getSimpleMonitorListener() != null) {
                        monitor.getSimpleMonitorListener().OnClick();
                    }
                }
                break;
            // A gesture taken by the parent is no click.
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                clickPending = false;
                break;

        }

        return true;
    }

    /**
     * Called after each zoom step. When the content is at least as big as the view on an axis, it
     * closes any gap at an edge: with view width 1000 and rect 50..2050, deltaX is -50. When the
     * content is smaller, it centres it: rect 0..800 gives deltaX 500 - 800 + 400 = 100, which
     * moves it to 100..900.
     */
    final void constrainTranslation() {
        RectF rect = getDisplayRect();
        int viewWidth = monitor.getWidth();
        int viewHeight = monitor.getHeight();

        float deltaX = 0, deltaY = 0;

        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        // center the content when it is smaller than the view
        if (rect.width() < viewWidth) {
            deltaX = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewHeight) {
            deltaY = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Panning clamp: it pulls back any edge that moved inside the view, but only on axes where
     * onTouch allowed movement, and it never centres.
     */
    private void constrainEdges() {
        RectF rect = getDisplayRect();
        float width = monitor.getWidth();
        float height = monitor.getHeight();

        float deltaX = 0, deltaY = 0;
        if (rect.top > 0 && allowVerticalMove) {
            deltaY = -rect.top;
        }
        if (rect.bottom < height && allowVerticalMove) {
            deltaY = height - rect.bottom;
        }
        if (rect.left > 0 && allowHorizontalMove) {
            deltaX = -rect.left;
        }
        if (rect.right < width && allowHorizontalMove) {
            deltaX = width - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist when
     * initDetectors uses them.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new PinchZoomListener(this);

    private GestureDetector.OnGestureListener gestureListener = new MonitorGestureListener(this);

    /**
     * Maps the view's own bounds through the matrix; for example, a 1000x500 view at zoom 2 with
     * no shift gives the rect from 0,0 to 2000,1000.
     */
    private RectF getDisplayRect() {
        RectF rect = new RectF();
        rect.set(0, 0, monitor.getWidth(), monitor.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private void initDetectors() {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        handler = new Handler();
    }

    /**
     * Back to identity: zoom 1 and no shift.
     */
    public final void resetMatrix() {
        if (matrix != null && monitor != null) {
            matrix.reset();
            monitor.setTransform(matrix);
        }
    }

    public void bindCamera(Camera cam, int avChannel) {
        camera = cam;
        channel = avChannel;
    }

    /**
     * Only the x scale is read. PinchZoomListener always scales both axes by the same factor, so
     * this value serves as the zoom level.
     */
    public final float getScale() {

        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }


}
