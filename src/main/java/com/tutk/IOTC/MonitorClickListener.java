/*
 * Receives a monitor's taps, such as MediaCodecMonitor's confirmed single tap.
 */
package com.tutk.IOTC;

public interface MonitorClickListener {
	void OnClick();
}
