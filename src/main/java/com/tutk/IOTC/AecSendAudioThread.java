/*
 * Takes audio frames handed in through enqueue, encodes each with the camera's shared encoder, and
 * sends them as audio data on an IOTC channel that run() opens as an AV server. start() arms the
 * running flag. run() then claims a free channel, sends SPEAKERSTART, starts the AV server,
 * reports to both listener lists and sets up the encoder. After that it drains the queue oldest
 * first until stopThread or a failed encoder init clears the flag. avIndex and chIndex are shared
 * with stopThread and are non-negative only while a channel is held; cleanup at the end of run()
 * releases the encoder, server and channel in that order.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AecSendAudioThread extends Thread {
	private final String logTag = "IOTCamera_ThreadSendAudioForAEC";
	/**
	 * Set true only by start(), so run() reaches its send loop only when the thread is launched
	 * through start(). volatile because stopThread and start() write it from other threads while
	 * run() reads it.
	 */
	private volatile boolean running = false;
	/**
	 * AV server index from avServStart2. It is non-negative only from a successful start until the
	 * cleanup at the end of run().
	 */
	private int avIndex = -1;
	/**
	 * Channel claimed by run(). It is negative before that and after release, and stopThread acts
	 * only while it is non-negative.
	 */
	private int chIndex = -1;
	/**
	 * Replaced in run() by the encoder's rate for the channel's sample-rate index. It is then
	 * passed to the encoder's init.
	 */
	private int audioSampleRate = 8000;
	/**
	 * Rate code that sendEncodedFrame writes into each frame's flags; run() takes it from the
	 * encoder's normalizeIndex.
	 */
	private int audioFrameCode = 3;
	private AVChannel avChannel = null;
	private Camera camera = null;
	/**
	 * Filled by enqueue() and drained oldest first by run(), on different threads.
	 */
	private List<BufferedAudioTrack.AudioFrame> audioQueue = Collections.synchronizedList(new ArrayList<BufferedAudioTrack.AudioFrame>());
	/**
	 * Output buffer for encode. run() sizes it to the encoder's maximum payload before the loop
	 * starts, and it is reused for every frame.
	 */
	private byte[] encodedBuffer = null;

	/**
	 * Only stores the references; no channel, server or encoder is touched until the thread runs.
	 */
	public AecSendAudioThread(AVChannel avChannel, Camera camera) {
		this.avChannel = avChannel;
		this.camera = camera;
	}

	/**
	 * Called from the producer's thread. The synchronized list serializes this add with run()'s
	 * remove, and the queue has no size limit.
	 */
	public void enqueue(BufferedAudioTrack.AudioFrame audioPacket) {
		this.audioQueue.add(audioPacket);
	}

	@Override
	public void run() {
		int i = 0;
		// Thread.run does nothing here, since the implicit super() constructor passed no Runnable.
		super.run();
		Glog.I(this.logTag, "=== ThreadSendAudioForAEC start    mAVChannel:"
				+ this.avChannel.getChannel());
		// A negative SID means there is no session, so nothing is claimed and both listener lists
		// are told before returning.
		int sid = this.camera.getSID();
		if (sid < 0) {
			for (i = 0; i < this.camera.getIOTCListeners().size(); i++) {
				if (i < camera.getIOTCListeners().size()) {
					IRegisterIOTCListener listener = camera.getIOTCListeners()
							.get(i);
					Glog.E(logTag, "[retStartChannel]-1-mSID = "
							+ camera.getSID());
					listener.retStartChannel(this.camera,
							this.avChannel.getChannel(), this.camera.getSID());
				}
			}

			// chIndex is still -1 here, so these listeners get -1 while the IRegisterIOTCListener
			// ones got camera.getSID().
			for (i = 0; i < this.camera.getSimpleIOTCListeners().size(); i++) {
				if (i < this.camera.getSimpleIOTCListeners().size()) {
					InterfaceCtrl.SimpleIRegisterIOTCListener listener = this.camera
							.getSimpleIOTCListeners().get(i);
					Glog.E(logTag, "[retStartChannel]-2-chIndexForSendAudio = "
							+ this.chIndex);
					listener.retStartChannel(this.camera,
							this.avChannel.getChannel(), this.chIndex);
				}
			}
			Glog.I(this.logTag, "=== ThreadSendAudio exit because SID < 0 ===");
			return;
		}

		// Claims a free channel on the session; a negative result means none is left and is passed
		// to listeners unchanged.
		this.chIndex = IOTCAPIs
				.IOTC_Session_Get_Free_Channel(this.camera.getSID());
		if (this.chIndex < 0) {
			for (i = 0; i < this.camera.getIOTCListeners().size(); i++) {
				if (i < this.camera.getIOTCListeners().size()) {
					IRegisterIOTCListener listener = this.camera.getIOTCListeners()
							.get(i);
					Glog.E(logTag,
							"[retStartChannel]-2-chIndexForSendAudio = "
									+ this.chIndex);
					listener.retStartChannel(this.camera,
							this.avChannel.getChannel(), this.chIndex);
				}
			}

			for (i = 0; i < this.camera.getSimpleIOTCListeners().size(); i++) {
				if (i < this.camera.getSimpleIOTCListeners().size()) {
					InterfaceCtrl.SimpleIRegisterIOTCListener listener = this.camera
							.getSimpleIOTCListeners().get(i);
					Glog.E(logTag,
							"[retStartChannel]-2-chIndexForSendAudio = "
									+ this.chIndex);
					listener.retStartChannel(this.camera,
							this.avChannel.getChannel(), this.chIndex);
				}
			}
			Glog.I(this.logTag,
					"=== ThreadSendAudio exit becuase no more channel for connection ===");
			return;
		}

		AVChannel ach = this.avChannel;
		if (ach == null) {
			Glog.I(this.logTag, "=== ThreadSendAudio mAVChannel==null===");
			return;
		}

		// The channel's sample-rate index drives both the rate the encoder is set up with and the
		// code stamped into each frame's flags.
		int rateIndex = ach.getSampleRate();
		this.audioSampleRate = this.camera.getAudioCodecPair().encoder.sampleRateFromIndex(rateIndex);
		this.audioFrameCode = this.camera.getAudioCodecPair().encoder.normalizeIndex(rateIndex);
		// SPEAKERSTART carries chIndex and goes out on the channel's IO control path before the AV
		// server is started on that same index.
		byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlAVStream
				.parseContent(this.chIndex);
		this.camera.TK_sendIOCtrlToChannel(this.avChannel.getChannel(),
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART, ioCtrlBuf);
		Glog.I(this.logTag, "start avServerStart(" + this.camera.getSID() + ", "
				+ this.chIndex + ") mAudioSample_rate = "
				+ this.audioSampleRate + " mAudioSample = "
				+ this.audioFrameCode);
		String viewAccount = new String();
		String viewPassword = new String();

		// Starts an AV server on the claimed channel with empty account and password; its result
		// is checked only after listeners are told.
		this.avIndex = AVAPIs.avServStart2(camera.getSID(), viewAccount,
				viewPassword, 10, 0, this.chIndex);
		// Listeners get chIndex here, not avIndex, so the value they receive does not show whether
		// avServStart2 succeeded.
		for (i = 0; i < this.camera.getIOTCListeners().size(); i++) {
			if (i < this.camera.getIOTCListeners().size()) {
				IRegisterIOTCListener l = this.camera.getIOTCListeners()
						.get(i);
				Glog.E(logTag,
						"[retStartChannel]-2-chIndexForSendAudio = "
								+ this.chIndex);
				l.retStartChannel(this.camera, this.avChannel.getChannel(),
						this.chIndex);
			}
		}
		for (i = 0; i < this.camera.getSimpleIOTCListeners().size(); i++) {
			if (i < this.camera.getSimpleIOTCListeners().size()) {
				InterfaceCtrl.SimpleIRegisterIOTCListener l = this.camera
						.getSimpleIOTCListeners().get(i);
				Glog.E(logTag,
						"[retStartChannel]-2-chIndexForSendAudio = "
								+ this.chIndex);
				l.retStartChannel(this.camera, this.avChannel.getChannel(),
						this.chIndex);
			}
		}
		// On a failed start the channel is released at once and both indices reset to -1, so a
		// later stopThread does nothing.
		if (this.avIndex < 0) {
			Glog.I(this.logTag, "false avServerStart(" + this.camera.getSID()
					+ ", " + this.chIndex + ") : " + this.avIndex);
			if (this.chIndex >= 0) {
				IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSID(),
						this.chIndex);
			}
			this.avIndex = -1;
			this.chIndex = -1;
			return;
		} else {
			Glog.I(this.logTag, "true avServerStart(" + this.camera.getSID()
					+ ", " + this.chIndex + ") : " + this.avIndex);
			this.camera.getAudioCodecPair().encoder.setCustomSizes(512, 512);
			Log.e(logTag, "ThreadSendAudioFor Codec = "
					+ this.avChannel.mAudioSpeakCodec);
			// A false result means the encoder cannot handle the speak codec at this rate; the
			// branch below reports it.
			boolean encode_init_ok = this.camera.getAudioCodecPair().encoder.init(
					this.avChannel.mAudioSpeakCodec, this.audioSampleRate, 1, 0);
			// On encoder failure, listeners in both lists receive -99 and the loop is skipped, so the
			// cleanup below releases the encoder, AV server and channel.
			if (!encode_init_ok) {
				// callback
				for (i = 0; i < this.camera.getIOTCListeners().size(); i++) {
					if (i < this.camera.getIOTCListeners().size()) {
						IRegisterIOTCListener listener = this.camera
								.getIOTCListeners().get(i);
						Glog.E(logTag,
								"[retStartChannel]-4-99");
						listener.retStartChannel(this.camera,
								this.avChannel.getChannel(), -99);
					}
				}

				for (i = 0; i < this.camera.getSimpleIOTCListeners().size(); i++) {
					if (i < this.camera.getSimpleIOTCListeners().size()) {
						InterfaceCtrl.SimpleIRegisterIOTCListener l = this.camera
								.getSimpleIOTCListeners().get(i);
						Glog.E(logTag,
								"[retStartChannel]-4-99");
						l.retStartChannel(this.camera,
								this.avChannel.getChannel(), -99);
					}
				}

				Glog.E(logTag, "Can not find this encode format ( "
						+ this.avChannel.mAudioSpeakCodec + ")");
				this.running = false;
			}
		}

		// Allocated on every path that gets this far, including a failed init, because the loop
		// check comes after it.
		this.encodedBuffer = new byte[this.camera.getAudioCodecPair().encoder.getMaxPayloadSize()];
		// Polls without sleeping while the queue is empty, and a null packet is skipped. A packet's
		// data and length are passed to encodeAndSend as buffer and byte count.
		while (this.running) {
			if (this.audioQueue.size() <= 0) {
				continue;
			}

			// remove(0) takes the oldest frame. Within this class only run() removes, so the size
			// check above still holds here.
			BufferedAudioTrack.AudioFrame audioPkt = this.audioQueue.remove(0);
			if (audioPkt != null) {
				this.encodeAndSend(audioPkt.getData(), audioPkt.getLength());
			}
		}

		// Reached after stopThread or a failed init. The encoder goes first, then the AV server,
		// then the channel, and only indices that are still non-negative are released.
		this.camera.getAudioCodecPair().encoder.release();
		if (this.avIndex >= 0) {
			AVAPIs.avServStop(this.avIndex);
		}

		if (this.chIndex >= 0) {
			IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSID(),
					this.chIndex);
		}

		this.avIndex = -1;
		this.chIndex = -1;
		Glog.I(this.logTag, "===ThreadSendAudio exit===" + " mAVChannel:"
				+ this.avChannel.getChannel());
	}

	@Override
	public void start() {
		// Set before super.start() so that run() sees true from its first check.
		this.running = true;
		super.start();
	}

	public void stopThread() {
		// Same guard and order as SendAudioThread.stopThread: avServExit and the 849 control run
		// only while a channel is held, and running is cleared afterwards.
		if (this.camera.getSID() >= 0 && this.chIndex >= 0) {
			AVAPIs.avServExit(this.camera.getSID(), this.chIndex);
			byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlAVStream
					.parseContent(this.chIndex);
			this.camera.TK_sendIOCtrlToChannel(
					this.avChannel.getChannel(),
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP,
					ioCtrlBuf);
		}

		this.running = false;
	}

	private void sendEncodedFrame(int encodeCode, byte[] encodedBuf,
			int encodedLen) {
		// The rate code sits above the low two bits. With the default code 3, 3 << 2 = 12 and 12 |
		// 2 | 0 = 14, which fits the byte cast below.
		int flagDataWidth = 2;
		int flagSampleBit = 0;
		int flagSamplingRateMask = this.audioFrameCode << 2;
		int frameFlags = flagSamplingRateMask | flagDataWidth | flagSampleBit;
		byte isMessageFrame = 0;
		byte n_grid_info = 0;
		// The int cast keeps only the low 32 bits of the millisecond clock, so this timestamp
		// wraps.
		int nutc = (int) System.currentTimeMillis();
		byte[] frameinfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short) encodeCode,
				(byte) frameFlags, isMessageFrame, n_grid_info, nutc);
		AVAPIs.avSendAudioData(this.avIndex, encodedBuf,
				encodedLen, frameinfo, 16);
	}

	/**
	 * Encodes readByte bytes of buff into encodedBuffer and sends only a positive result. A null
	 * buffer or camera sends nothing, and the result is not reported to anyone.
	 */
	public void encodeAndSend(byte[] buff, int readByte) {
		int encodedLen = 0;
		if (buff != null && this.camera != null) {
			encodedLen = this.camera.getAudioCodecPair().encoder.encode(buff, readByte, this.encodedBuffer);
			if (encodedLen > 0) {
				this.sendEncodedFrame(this.avChannel.mAudioSpeakCodec,
						this.encodedBuffer, encodedLen);
			}
		}
	}
}
