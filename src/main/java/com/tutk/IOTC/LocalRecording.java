package com.tutk.IOTC;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

/**
 * Writes received video frames to a file, one after another, starting at an I-frame. A Timer
 * stops the recording after three minutes, the limit the live views also keep.
 */
public class LocalRecording {
	private static final String TAG = "LocalRecording";
	private static final long maxDurationMs = 3 * 60 * 1000;
	private FileOutputStream out;
	private boolean waitForIFrame;
	private Timer timer;

	public synchronized boolean startRecording(String filePath) {
		stopRecording();
		File file = new File(filePath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			Log.e(TAG, "cannot record to " + filePath + ": " + e);
			return false;
		}
		waitForIFrame = true;
		timer = new Timer("LocalRecording", true);
		timer.schedule(new RecordingStopTask(this), maxDurationMs);
		return true;
	}

	public synchronized boolean isActive() {
		return out != null;
	}

	public synchronized void writeVideoData(byte[] buf, int length, boolean keyFrame) {
		if (out == null || (waitForIFrame && !keyFrame))
			return;
		waitForIFrame = false;
		try {
			out.write(buf, 0, length);
		} catch (IOException e) {
			Log.e(TAG, "write failed: " + e);
			stopRecording();
		}
	}

	/** Closes the file; false when nothing was being recorded. */
	public synchronized boolean stopRecording() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (out == null)
			return false;
		try {
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed: " + e);
		}
		out = null;
		return true;
	}
}
