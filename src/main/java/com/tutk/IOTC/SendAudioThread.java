/*
 * run() claims a channel, sends SPEAKERSTART, starts an AV server (avServStart3 when built for an
 * auth server, avServStart2 otherwise) and sets up the camera's shared encoder. It then reads the
 * microphone one encoder frame at a time until stopThread clears the running flag. Each frame is
 * either encoded and sent here or, when the camera has an audio or AEC output listener, handed to
 * those listeners instead. The AudioRecord and acoustic echo canceler live on the camera; this
 * thread creates them when absent and releases and clears them on exit. avIndex and chIndex are
 * shared with stopThread, which acts only while they mark a held channel.
 */
package com.tutk.IOTC;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.utils.LogUtils;
import com.tutk.webrtc.NoiseSuppressor;

/**
 * Captures microphone audio, encodes it and sends it on a free IOTC channel opened as an AV
 * server. Listeners in both of the camera's lists learn the start result through retStartChannel.
 */
public class SendAudioThread extends Thread {
	private final String logTag = "Debug_ThreadSendAudio"
			+ SendAudioThread.class.getSimpleName();
	private final String threadName = "ThreadSendAudio";

	/**
	 * Starts true so the read loop runs as soon as run() reaches it; only stopThread clears it.
	 * volatile because the write comes from another thread.
	 */
	private volatile boolean running = true;
	/**
	 * Set from the noise suppressor's a(rate) result in run(). While false, encodeAndSend skips
	 * the a(buff) check entirely.
	 */
	private boolean noiseSuppressOn = false;
	/**
	 * Chooses avServStart3 over avServStart2 in run().
	 */
	private boolean useAuthServer = false;
	private final int defaultSampleRate = 8000;
	/**
	 * AV server index. It is non-negative only from a successful start until run()'s cleanup or
	 * failure path resets it.
	 */
	private int avIndex = -1;
	/**
	 * Channel claimed in run(). It is reset to -1 after release, which keeps stopThread from
	 * acting on a channel already turned off.
	 */
	private int chIndex = -1;
	private int audioSampleRate = defaultSampleRate;
	/**
	 * Rate code for frame flags, taken from the encoder's normalizeIndex in run().
	 */
	private int audioFrameCode = 3;
	private AVChannel avChannel = null;
	private Camera camera = null;
	private NoiseSuppressor noiseSuppressor = null;
	/**
	 * Encoder output, sized in run() to the encoder's maximum payload and reused for every frame.
	 */
	private byte[] encodedBuffer = null;

	short markLow = (short)0x8100;
	short markHigh = (short)0x7F00;

	public SendAudioThread(AVChannel avChannel, Camera camera,
			boolean useAuth) {
		this.avChannel = avChannel;
		this.camera = camera;
		this.useAuthServer = useAuth;
	}

	/**
	 * avServExit and the 849 control run only once run() holds a channel, that is, when the SID
	 * and chIndex are both non-negative. The 849 control carries the same chIndex payload that
	 * run() sent with 848. running starts true, so a call made before run() reaches its loop still
	 * ends it.
	 */
	public void stopThread() {
		LogUtils.I(threadName, "=====ThreadSendAudio   stopThread() ===");

		if (camera.getSID() >= 0 && chIndex >= 0) {

			AVAPIs.avServExit(camera.getSID(), chIndex);
			byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlAVStream
					.parseContent(chIndex);
			camera.TK_sendIOCtrlToChannel(
					avChannel.getChannel(),
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP,
					ioCtrlBuf);
		}

		this.running = false;
	}

	@Override
	public void run() {
		int i = 0;
		LogUtils.I(threadName, "=====ThreadSendAudio start ===");
		// A missing camera ends the thread before any listener is told.
		if (this.camera == null) {
			LogUtils.E(threadName, "===ThreadSendAudio mCamera==null exit===");
			return;
		}

		// Each exit path reports its own value to listeners: a negative SID, a negative
		// chIndex, avIndex (negative or not), or -99 when the encoder cannot be set up.
		int sid = this.camera.getSID();
		if (sid < 0) {
			for (int idx = 0; idx < camera.getIOTCListeners().size(); idx++) {
				if (idx < this.camera.getIOTCListeners().size()) {
					this.camera.getIOTCListeners().get(idx).retStartChannel(
							camera, avChannel.getChannel(),
							camera.getSID());
				}
			}

			for (int idx = 0; idx < this.camera.getSimpleIOTCListeners().size(); idx++) {
				if (idx < this.camera.getSimpleIOTCListeners().size()) {
					this.camera.getSimpleIOTCListeners().get(idx).retStartChannel(
							camera, avChannel.getChannel(),
							camera.getSID());
				}
			}

			LogUtils.I(threadName, "=== ThreadSendAudio exit because SID < 0 ===" + camera.getSID());
			return;
		}

		// A negative result means the session has no free channel; it is reported to listeners
		// before returning.
		this.chIndex = IOTCAPIs.IOTC_Session_Get_Free_Channel(camera.getSID());

		LogUtils.I(threadName, "SID = " + camera.getSID() + ", chIndexForSendAudio = "
						+ this.chIndex);

		if (this.chIndex < 0) {
			for (int idx = 0; idx < this.camera.getIOTCListeners().size(); idx++) {
				if (idx < this.camera.getIOTCListeners().size()) {
					this.camera.getIOTCListeners().get(idx).retStartChannel(
							this.camera, avChannel.getChannel(),
							this.chIndex);
				}
			}

			for (int idx = 0; idx < this.camera.getSimpleIOTCListeners().size(); idx++) {
				if (idx < this.camera.getSimpleIOTCListeners().size()) {
					this.camera.getSimpleIOTCListeners().get(idx).retStartChannel(
							this.camera, avChannel.getChannel(),
							this.chIndex);
				}
			}
			LogUtils.E(threadName,
					"=== ThreadSendAudio exit becuase no more channel for connection ===");
			return;
		}

		AVChannel ach = this.avChannel;
		if (ach == null) {
			LogUtils.E(threadName, "=== ThreadSendAudio mAVChannel==null===");
			return;
		}

		// The channel's rate index sets the rate used for the encoder and a newly created
		// recorder, and the flag code sent with each frame.
		int rateIndex = ach.getSampleRate();
		this.audioSampleRate = this.camera.getAudioCodecPair().encoder.sampleRateFromIndex(rateIndex);
		this.audioFrameCode = this.camera.getAudioCodecPair().encoder.normalizeIndex(rateIndex);
		// SPEAKERSTART carries chIndex and is sent before the AV server is started on that
		// channel.
		byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.chIndex);

		camera.TK_sendIOCtrlToChannel(avChannel.getChannel(),
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART, ioCtrlBuf);

		LogUtils.I(threadName, "start avServerStart(" + camera.getSID() + ", " + this.chIndex + ") mAudioSample_rate = " + this.audioSampleRate + " mAudioSample = " + this.audioFrameCode);
		String viewAccount = new String();
		String viewPassword = new String();

		// Both branches pass an empty account and password; only the auth-server branch also
		// passes the camera's resend setting.
		if (this.useAuthServer) {
			this.avIndex = AVAPIs.avServStart3(
					camera.getSID(),
					"",
					"",
					10,
					0,
					this.chIndex,
					camera.getResend());
		} else {
			this.avIndex = AVAPIs.avServStart2(
					camera.getSID(),
					viewAccount,
					viewPassword, 10, 0,
					this.chIndex);
		}

		LogUtils.I(logTag, "[AVAPIs.avServStart]-chIndexForSendAudio = "+ this.chIndex +", avIndexForSendAudio = " + this.avIndex
			+ " ,  mAudioSpeakCodec:" + this.avChannel.mAudioSpeakCodec);
		// Listeners receive avIndex, so a negative value reaches them before the failure branch
		// below releases the channel.
		for (int idx = 0; idx < this.camera.getIOTCListeners().size(); idx++) {
			if (idx < this.camera.getIOTCListeners().size()) {
				this.camera.getIOTCListeners().get(idx).retStartChannel(
						this.camera, avChannel.getChannel(),
						this.avIndex);
			}
		}

		for (i = 0; i < this.camera.getSimpleIOTCListeners().size(); i++) {
			if (i < this.camera.getSimpleIOTCListeners().size()) {
				this.camera.getSimpleIOTCListeners().get(i).retStartChannel(this.camera,
						avChannel.getChannel(), this.avIndex);
			}
		}
		// The claimed channel is released and both indices reset to -1, so stopThread and the
		// cleanup skip them.
		if (this.avIndex < 0) {
			if (this.chIndex >= 0)
				IOTCAPIs.IOTC_Session_Channel_OFF(camera.getSID(), this.chIndex);

			this.avIndex = -1;
			this.chIndex = -1;
			return;
		}
		else
		{
			this.camera.getAudioCodecPair().encoder.setCustomSizes(512, 512);

			// A false result sends -99 to listeners; this happens before any recorder is created,
			// so that path has no recorder to release.
			boolean encode_init_ok = this.camera.getAudioCodecPair().encoder.init(this.avChannel.mAudioSpeakCodec, this.audioSampleRate, 1, 0);
			if(!encode_init_ok)
			{
				//callback
				for (i = 0; i < this.camera.getIOTCListeners().size(); i++) {
					if (i < this.camera.getIOTCListeners().size()) {
						this.camera.getIOTCListeners().get(i).retStartChannel(this.camera,
							avChannel.getChannel(), -99);
					}
				}

				for (i = 0; i < this.camera.getSimpleIOTCListeners().size(); i++) {
					if (i < this.camera.getSimpleIOTCListeners().size()) {
						this.camera.getSimpleIOTCListeners().get(i).retStartChannel(this.camera,
								avChannel.getChannel(), -99);
					}
				}

				LogUtils.E(threadName, "Can not find this encode format ( "+this.avChannel.mAudioSpeakCodec+"), -99");
				// The encoder, AV server and channel are released here, as the end of run() does.
				this.camera.getAudioCodecPair().encoder.release();
				AVAPIs.avServStop(this.avIndex);
				IOTCAPIs.IOTC_Session_Channel_OFF(camera.getSID(), this.chIndex);
				this.avIndex = -1;
				this.chIndex = -1;
				return;
			}
		}

		byte[] buff = null;
		// A recorder the camera already holds is reused.
		if (this.camera.getAudioRecord() == null) {
			// A new recorder uses the derived rate, mono 16-bit PCM and the platform's minimum
			// buffer size, and starts recording at once.
			this.camera.setAudioRecord(new AudioRecord(MediaRecorder.AudioSource.MIC, this.audioSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(this.audioSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
			this.camera.getAudioRecord().startRecording();
		}
		
		// buff holds exactly one encoder frame, so each read asks for that many bytes.
		buff = new byte[this.camera.getAudioCodecPair().encoder.getFrameSize()];
		this.encodedBuffer = new byte[this.camera.getAudioCodecPair().encoder.getMaxPayloadSize()];
		this.noiseSuppressor = new NoiseSuppressor();
		// Uses the recorder's own sample rate, which can differ from audioSampleRate when a
		// recorder the camera already held is reused.
		this.noiseSuppressOn = noiseSuppressor.a(camera.getAudioRecord().getSampleRate());
		
		while (this.running) {
			int readByte = 0;
			// AudioRecord.read returns a negative error code on failure. Zero and errors are both
			// skipped and the loop reads again at once.
			readByte = this.camera.getAudioRecord().read(buff, 0, buff.length);
			if (readByte <= 0)
				continue;
			// This thread encodes and sends only when neither output listener is set. Otherwise the
			// raw PCM goes to them and nothing is sent here.
			if (this.camera.getAudioOutputListener() == null && this.camera.getAecAudioOutputListener() == null) {
				this.encodeAndSend(buff, readByte,false);
				continue;
			}

			if (this.camera.getAudioOutputListener() != null)
				this.camera.getAudioOutputListener().didSendAudioOutput(buff, readByte, this.avChannel.mAudioSpeakCodec, this.avChannel.getChannel());

			if (this.camera.getAecAudioOutputListener() != null)
				this.camera.getAecAudioOutputListener().didSendAudioOutput(buff, readByte, this.avChannel.mAudioSpeakCodec,  this.avChannel.getChannel());

		}

		// The local audio parts are released before the network side below.
		this.noiseSuppressor.a();
		this.camera.getAudioCodecPair().encoder.release();
		// The recorder is stopped, released and cleared from the camera, so the next run creates a
		// fresh one.
		if (this.camera.getAudioRecord() != null) {
			this.camera.getAudioRecord().stop();
			this.camera.getAudioRecord().release();
			this.camera.setAudioRecord(null);
		}

		// The echo canceler that encodeAndSend creates on first use is closed and cleared the same
		// way.
		if (this.camera.getAcousticEchoCanceler() != null) {
			this.camera.getAcousticEchoCanceler().close();
			this.camera.setAcousticEchoCanceler(null);
		}

		// The AV server stops before its channel is turned off. The indices then reset to -1, so a
		// later stopThread does nothing.
		if (this.avIndex >= 0) {
			AVAPIs.avServStop(this.avIndex);
		}

		if (this.chIndex >= 0) {
			IOTCAPIs.IOTC_Session_Channel_OFF(camera.getSID(), this.chIndex);
		}

		this.avIndex = -1;
		this.chIndex = -1;

		LogUtils.I(threadName, "===ThreadSendAudio exit===");
	}

	private void sendEncodedFrame(int encodeCode, byte[] encodedBuf,
			int encodedLen) {
		int flagDataWidth = 2;
		int flagSampleBit = 0;
		// Two low bits hold 2 and 0, and the rate code sits above them: code 3 gives (3 << 2) | 2
		// | 0 = 14. The timestamp below is the millisecond clock cut to 32 bits.
		int flagSamplingRateMask = this.audioFrameCode << 2;
		int frameFlags = flagSamplingRateMask | flagDataWidth | flagSampleBit;
		byte isMessageFrame = 0;
		byte n_grid_info = 0;
		int nutc = (int) System.currentTimeMillis();
		byte[] frameinfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short) encodeCode,
				(byte) frameFlags, isMessageFrame, n_grid_info, nutc);
		// Sends the encoded bytes with their frame info on the AV server index started in run().
		AVAPIs.avSendAudioData(this.avIndex, encodedBuf,
				encodedLen, frameinfo, 16);
	}
	
	/**
	 * The read loop always passes needAEC as false. Each frame then goes to the echo canceler when
	 * AEC is enabled and the camera has an audio track; a true value skips that step.
	 */
	public void encodeAndSend(byte[] buff, int readByte,boolean needAEC) {
		int encodedLen = 0;
		if (camera.isAecEnabled() && camera.getAudioTrack() != null && !needAEC) {
			// Created on first use and opened with the recorder's sample rate and a bit depth of 8
			// or 16, chosen from its format; a recorder created in run() always gives 16.
			if (camera.getAcousticEchoCanceler() == null) {
				camera.setAcousticEchoCanceler(new AcousticEchoCanceler());
				camera.getAcousticEchoCanceler().Open(
						camera.getAudioRecord().getSampleRate(),
						camera.getAudioRecord().getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
			}
			camera.getAcousticEchoCanceler().Play(buff, readByte);
		}

		// With noise suppression on, a frame for which a(buff) returns false is dropped before
		// encoding.
		if (noiseSuppressOn && !noiseSuppressor.a(buff)) {
			return;
		}

		if(buff != null)
		{
			// Only a positive encoded length is sent; anything else drops the frame without a
			// report.
			encodedLen = camera.getAudioCodecPair().encoder.encode(buff, readByte, this.encodedBuffer);
			if (encodedLen > 0) {
				this.sendEncodedFrame(this.avChannel.mAudioSpeakCodec, this.encodedBuffer, encodedLen);
			}
		}
	}
}
