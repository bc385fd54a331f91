package com.tutk.kalay;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner, started for result by LanSerchActivity once CAMERA is granted. It shows the back
 * camera and decodes each preview frame; the first UID read goes to LanSerchActivity as extra
 * "uid" (its onNewIntent opens AddDeviceActivity), as AddWifiDeviceActivity does, and this screen
 * closes without a result.
 */
public class qr_codeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceHolder mHolder;
	private boolean mHasSurface;
	private Camera mCamera;
	private int mWidth, mHeight;
	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
		((TextView) findViewById(R.id.navigationbar_title)).setText(R.string.scan_qr);
		ImageView back = findViewById(R.id.iv_bar_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHolder = ((SurfaceView) findViewById(R.id.qr_preview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface)
			startCamera();
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		stopCamera();
	}

	private void startCamera() {
		if (mCamera != null)
			return;
		try {
			mCamera = Camera.open();
			if (mCamera == null)
				throw new IOException("no back camera");
			// the screen is held in portrait (manifest)
			mCamera.setDisplayOrientation(90);
			Camera.Parameters p = mCamera.getParameters();
			if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(p);
			}
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mWidth = size.width;
			mHeight = size.height;
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			// no camera, or another app holds it
			stopCamera();
			Toast.makeText(this, R.string.no_camera, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone)
			return;
		String uid = decode(data, mWidth, mHeight);
		if (uid == null)
			return;
		mDone = true;
		Intent intent = new Intent(this, LanSerchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("uid", uid.trim());
		startActivity(intent);
		finish();
	}

	/**
	 * The text of a QR code in an NV21 frame (only its luminance plane is read), or null when the
	 * frame holds none.
	 */
	static String decode(byte[] nv21, int width, int height) {
		if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height)
			return null;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
