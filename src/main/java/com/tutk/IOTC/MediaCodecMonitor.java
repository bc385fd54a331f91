/*
 * Frames are not decoded here: the frame listener only treats each frame callback of the attached
 * channel as a cue to fetch the camera's current picture and repaint the surface. attachCamera
 * registers that listener and deattachCamera removes it, so nothing is drawn until a camera is
 * attached. The ready flag is cleared by attachCamera and cleanFrameQueue, so monitorIsReady fires
 * once after the first picture that actually reaches the surface. Pinch zoom is kept in zoom and
 * takes effect on the next repaint.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * A SurfaceView that shows one channel of a camera: each frame the camera reports, its current
 * picture is drawn fitted to the view. A pinch zooms up to the maximum zoom, a tap is a click.
 */
public class MediaCodecMonitor extends SurfaceView implements IMonitor {
	private Camera camera;
	/**
	 * Set back to -1 while no camera is attached.
	 */
	private int avChannel = -1;
	/**
	 * Written on the camera's callback thread in drawPicture and read through the getters.
	 */
	private volatile int videoWidth, videoHeight;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int backgroundColor = Color.BLACK;
	/**
	 * zoom stays between 1 and maxZoom, and setMaxZoom keeps maxZoom at 1 or more.
	 */
	private float maxZoom = 1f, zoom = 1f;
	private boolean ready;
	private MonitorClickListener clickListener;
	private MediaCodecListener mediaCodecListener;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;

	/**
	 * Software and hardware frame callbacks both just trigger a repaint; callbacks for other
	 * channels of the same camera are ignored.
	 */
	private final InterfaceCtrl.SimpleIRegisterIOTCListener frameListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
		@Override
		public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean iFrame) {
			if (avChannel == MediaCodecMonitor.this.avChannel)
				drawPicture();
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo, byte[] frameInfo, boolean iFrame, int codecId) {
			if (avChannel == MediaCodecMonitor.this.avChannel)
				drawPicture();
		}
	};

	public MediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: zoom 1.5, factor 2 and maxZoom 2 give min(2, 3) = 2; factor 0.4 gives
				// 0.6, which is raised to 1.
				zoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				if (mediaCodecListener != null)
					mediaCodecListener.zoomSurface(zoom);
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (clickListener != null)
					clickListener.OnClick();
				return true;
			}
		});
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = Math.max(1f, maxZoom);
	}

	@Override
	public void enableDither(boolean dither) {
		paint.setDither(dither);
	}

	@Override
	public void attachCamera(Camera camera, int avChannel) {
		// Unregisters from any previous camera so that it no longer triggers repaints here.
		deattachCamera();
		this.camera = camera;
		this.avChannel = avChannel;
		ready = false;
		camera.TK_registerIOTCListener(frameListener);
	}

	@Override
	public void deattachCamera() {
		if (camera != null)
			camera.TK_unregisterIOTCListener(frameListener);
		camera = null;
		avChannel = -1;
	}

	@Override
	public void setMonitorBackgroundColor(int color) {
		backgroundColor = color;
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener listener) {
		mediaCodecListener = listener;
	}

	/** Clears the picture shown; the next frame is reported as ready again. */
	@Override
	public void cleanFrameQueue() {
		ready = false;
		drawOnSurface(null);
	}

	// Called on the camera's thread for each frame of the channel.
	private void drawPicture() {
		Camera cam = camera;
		Bitmap picture = cam == null ? null : cam.currentPicture(avChannel);
		// If the surface cannot be locked, the stored size and the ready flag stay unchanged.
		if (picture == null || !drawOnSurface(picture))
			return;
		videoWidth = picture.getWidth();
		videoHeight = picture.getHeight();
		if (!ready) {
			ready = true;
			if (mediaCodecListener != null)
				mediaCodecListener.monitorIsReady();
		}
	}

	private synchronized boolean drawOnSurface(Bitmap picture) {
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.getSurface() != null && holder.getSurface().isValid() ? holder.lockCanvas() : null;
		if (canvas == null)
			return false;
		try {
			canvas.drawColor(backgroundColor);
			if (picture != null) {
				// Example: a 1080x1920 canvas, a 1920x1080 picture and zoom 1 give fit =
				// min(0.5625, 1.78) = 0.5625, so the picture is 1080x607.5 at top 656.25. Zoom 2
				// makes it 2160 wide at left -540, which crops the sides.
				float fit = Math.min((float) canvas.getWidth() / picture.getWidth(), (float) canvas.getHeight() / picture.getHeight()) * zoom;
				float w = picture.getWidth() * fit, h = picture.getHeight() * fit;
				float left = (canvas.getWidth() - w) / 2, top = (canvas.getHeight() - h) / 2;
				canvas.drawBitmap(picture, null, new RectF(left, top, left + w, top + h), paint);
			}
		} finally {
			// Runs even if drawing throws, so the surface is not left locked.
			holder.unlockCanvasAndPost(canvas);
		}
		return true;
	}
}
