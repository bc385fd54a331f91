/*
 * Sends one channel's queued IO control items to the device. run() first waits on the camera's
 * session lock until the session and the channel's AV index are both ready, sends one initial
 * control, then dequeues items one at a time and passes each to avSendIOCtrl. stopThread clears
 * the flag and, when the channel has an AV index, calls avSendIOCtrlExit on it. The SID, AV index
 * and queue belong to the camera and channel; this thread only reads them, while other code may
 * change them at any time.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Drains the channel's IO control queue through avSendIOCtrl once the camera's SID and the
 * channel's AV index are both non-negative. Every result goes to listeners through debugIOCtrlData.
 */
public class SendIOCtrlThread extends Thread {
	private final String logTag = "Debug_ThreadSendIOCtrl"
			+ SendIOCtrlThread.class.getSimpleName();
	private final String threadName = "IOTCamera_ThreadSendIOCtrl";
	/**
	 * Checked by both waiting loops in run() and again after each dequeue.
	 */
	private boolean running = true;
	private AVChannel avChannel = null;
	private Camera camera = null;
	/**
	 * Indexed by nibble value, from 0 to 15, in toHexString.
	 */
	private final String hexDigits = "0123456789ABCDEF";

	public SendIOCtrlThread(AVChannel avChannel, Camera camera) {
		this.avChannel = avChannel;
		this.camera = camera;
	}

	public void stopThread() {
		this.running = false;
		// Only a non-negative AV index is passed to avSendIOCtrlExit; the flag is already cleared
		// by then.
		if (this.avChannel.getAVIndex() >= 0) {
			LogUtils.I(this.threadName, "avSendIOCtrlExit("
					+ this.avChannel.getAVIndex() + ")");
			AVAPIs.avSendIOCtrlExit(this.avChannel.getAVIndex());
		}
	}

	@Override
	public void run() {
		LogUtils.I(this.threadName, "=====ThreadSendIOCtrl   start ===");
		if (this.camera == null) {
			LogUtils.E(this.threadName,
					"===ThreadSendIOCtrl mCamera==null exit===");
			return;
		}

		// wait() must hold the camera's session lock. It returns on notify or after 1 s, and then the
		// condition is checked again.
		while (this.running && (this.camera.getSID() < 0 || this.avChannel.getAVIndex() < 0))
			try {
				synchronized (this.camera.getSessionLock()) {
					this.camera.getSessionLock().wait(1000L);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		// Tested again because the wait loop above also ends when stopThread clears the flag.
		if (this.running && this.camera.getSID() >= 0 && this.avChannel.getAVIndex() >= 0) {

			// Sent once, before any queued item is taken, with a four-byte little-endian zero as
			// payload.
			AVAPIs.avSendIOCtrl(this.avChannel.getAVIndex(),
					255, Packet.intToByteArray_Little(0), 4);
			LogUtils.I(this.threadName,
					"avSendIOCtrl(" + this.avChannel.getAVIndex() + ", 0x" + Integer.toHexString(255)
							+ ", " + this.toHexString(Packet.intToByteArray_Little(0), 4) + ")");

		}

		while (this.running) {
			// When not ready, or when the queue is empty, sleep 50 ms and check again.
			if (this.camera.getSID() < 0 || this.avChannel.getAVIndex() < 0
					|| this.avChannel.getIOCtrlQueue().isEmpty()) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			IOCtrlQueue.IOCtrlItem ioCtrlItem = this.avChannel.getIOCtrlQueue().dequeue();

			// An item taken after stopThread, or a null one, is skipped and not put back on the
			// queue.
			if (!this.running || ioCtrlItem == null)
				continue;

			// The whole data array is sent, with its length as the size argument.
			int avSndIOCtrlResult = AVAPIs.avSendIOCtrl(
					this.avChannel.getAVIndex(), ioCtrlItem.ioType, ioCtrlItem.data,
					ioCtrlItem.data.length);

			for (int idx = 0; idx < this.camera.getIOTCListeners().size(); idx++) {
				if (idx < this.camera.getIOTCListeners().size()) {
					this.camera
							.getIOTCListeners()
							.get(idx)
							.debugIOCtrlData(this.camera,
									this.avChannel.getAVIndex(), ioCtrlItem.ioType, avSndIOCtrlResult,
									ioCtrlItem.data);
				}
			}

			for (int idx = 0; idx < this.camera.getSimpleIOTCListeners().size(); idx++) {
				if (idx < this.camera.getSimpleIOTCListeners().size()) {
					this.camera
							.getSimpleIOTCListeners()
							.get(idx)
							.debugIOCtrlData(this.camera,
									this.avChannel.getAVIndex(), ioCtrlItem.ioType, avSndIOCtrlResult,
									ioCtrlItem.data);
				}
			}

			// Listeners have already seen the result. Here success is logged with the payload in
			// hex, and a failure only with its code.
			if (avSndIOCtrlResult >= 0) {
				LogUtils.I(this.threadName, "avSendIOCtrl("
						+ this.avChannel.getAVIndex() + ", 0x"
						+ Integer.toHexString(ioCtrlItem.ioType) + ", "
						+ this.toHexString(ioCtrlItem.data, ioCtrlItem.data.length)
						+ ")  return " + avSndIOCtrlResult);
			}
			else {
				LogUtils.E(this.threadName,
						"avSendIOCtrl failed : " + avSndIOCtrlResult);
			}
		}
		LogUtils.I(this.threadName, "===ThreadSendIOCtrl exit===");
	}
	/**
	 * Each byte becomes two uppercase hex digits and a space, stopping after dataCount bytes or at
	 * the array's end. The 0xF0 mask before the shift keeps a sign-extended negative byte in 0 to
	 * 15. For {0x1F, (byte) 0xA0} and a count of 2: 0x1F gives 1 and F, and -96 & 0xF0 = 160, 160
	 * >> 4 = 10 gives A, so the result is "1F A0 ".
	 */
	private String toHexString(byte[] data, int dataCount) {
		if (data == null)
			return null;

		StringBuilder r = new StringBuilder(data.length * 2);
		int idx = 0;
		for (byte b : data) {
			r.append(this.hexDigits.charAt((b & 0xF0) >> 4));
			r.append(this.hexDigits.charAt(b & 0xF));
			r.append(" ");
			idx++;
			if (idx >= dataCount)
				break;
		}

		return r.toString();
	}
}
