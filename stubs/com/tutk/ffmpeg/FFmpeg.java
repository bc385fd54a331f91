package com.tutk.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

/**
 * Stand-in for the camera SDK's FFmpeg wrapper (native library not in any registry). It decodes
 * the simulated camera's video frames (width, height as LE shorts, then an I420 picture) and
 * renders I420 pictures as RGB onto its Surface.
 */
public class FFmpeg {
	private Surface surface;

	public interface OnEncodeListener {
		void onVideoEncodeCallback(byte[] buf, int width, int height, boolean keyFrame, long timestamp);

		void onVideoEncodeUnSupport();
	}

	public int initDecodeVideo(int codec) {
		return 0;
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	/**
	 * Copies the I420 picture of one frame to outI420 and its size to outWidthHeight; returns the
	 * I420 length, or -1 when the frame is malformed or outI420 is too small.
	 */
	public int decodeVideoFrame(byte[] in, int inLen, byte[] outI420, int[] outWidthHeight) {
		if (in == null || inLen < 4)
			return -1;
		int w = (in[0] & 0xff) | (in[1] & 0xff) << 8;
		int h = (in[2] & 0xff) | (in[3] & 0xff) << 8;
		int len = w * h * 3 / 2;
		if (w <= 0 || h <= 0 || w % 2 != 0 || h % 2 != 0 || inLen < 4 + len || outI420 == null
				|| outI420.length < len)
			return -1;
		System.arraycopy(in, 4, outI420, 0, len);
		outWidthHeight[0] = w;
		outWidthHeight[1] = h;
		return len;
	}

	/** Draws the picture scaled to the Surface; a Surface that cannot be locked is skipped. */
	public void renderFrame(byte[] y, byte[] u, byte[] v, int width, int height, boolean unused) {
		if (surface == null)
			return;
		Bitmap bmp = toBitmap(y, u, v, width, height);
		try {
			Canvas canvas = surface.lockCanvas(null);
			if (canvas == null)
				return;
			try {
				canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			} finally {
				surface.unlockCanvasAndPost(canvas);
			}
		} catch (Throwable ignored) {
		}
	}

	/** An I420 picture (Y plane, then U, then V) as an ARGB_8888 Bitmap. */
	public static Bitmap i420ToBitmap(byte[] i420, int width, int height) {
		int ys = width * height;
		byte[] y = new byte[ys], u = new byte[ys / 4], v = new byte[ys / 4];
		System.arraycopy(i420, 0, y, 0, ys);
		System.arraycopy(i420, ys, u, 0, ys / 4);
		System.arraycopy(i420, ys + ys / 4, v, 0, ys / 4);
		return toBitmap(y, u, v, width, height);
	}

	// BT.601 video-range YUV to RGB
	private static Bitmap toBitmap(byte[] yp, byte[] up, byte[] vp, int w, int h) {
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = (yp[j * w + i] & 0xff) - 16;
				int d = (up[(j / 2) * (w / 2) + i / 2] & 0xff) - 128;
				int e = (vp[(j / 2) * (w / 2) + i / 2] & 0xff) - 128;
				int r = clamp((298 * c + 409 * e + 128) >> 8);
				int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((298 * c + 516 * d + 128) >> 8);
				argb[j * w + i] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : Math.min(x, 255);
	}
}
