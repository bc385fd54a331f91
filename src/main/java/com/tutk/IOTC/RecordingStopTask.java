/*
 * TimerTask that, when its timer fires, logs and calls stopRecording on the LocalRecording it was
 * given, ending a recording after a scheduled delay.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.util.TimerTask;

class RecordingStopTask extends TimerTask {
	final LocalRecording recording;

	RecordingStopTask(LocalRecording recording) {
		super();
		this.recording = recording;
	}

	@Override
	public void run() {
		Log.e("LocalRecording","---录像时间到，停止录像---");
		recording.stopRecording();
	}
}
