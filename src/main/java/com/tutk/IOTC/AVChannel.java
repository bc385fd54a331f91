package com.tutk.IOTC;

/**
 * One AV channel of a camera session: its AV index once started, its IO-control queue, the
 * codecs seen on it, and the threads Camera runs for it.
 */
public class AVChannel {
	private final int channel;
	private volatile int avIndex = -1;
	private long serviceType = -1;
	private final IOCtrlQueue ioCtrlQueue = new IOCtrlQueue();
	private volatile int sampleRateIndex = 0;
	/** Codec of the audio sent to the camera while talking. */
	public int mAudioSpeakCodec = 0;

	volatile int videoCodecId = 0;
	volatile int audioCodecId = 0;
	final FrameBuffer frameBuffer = new FrameBuffer();

	DeviceStartThread startThread;
	SendIOCtrlThread sendIOCtrlThread;
	Thread recvIOCtrlThread, recvVideoThread, showVideoThread, recvAudioThread;
	SendAudioThread sendAudioThread;
	volatile boolean closed, showing, listening, playAudio, runSoft = true;

	/** Last decoded picture (I420) of this channel, for snapshots and thumbnails. */
	byte[] picture;
	int pictureWidth, pictureHeight;

	public AVChannel(int channel) {
		this.channel = channel;
	}

	public int getChannel() {
		return channel;
	}

	public int getAVIndex() {
		return avIndex;
	}

	public void setAVIndex(int avIndex) {
		this.avIndex = avIndex;
	}

	public void setServiceType(long serviceType) {
		this.serviceType = serviceType;
	}

	public IOCtrlQueue getIOCtrlQueue() {
		return ioCtrlQueue;
	}

	/**
	 * The sample-rate index (0..8) of the camera's audio, taken from its audio frames.
	 */
	public int getSampleRate() {
		return sampleRateIndex;
	}

	void setSampleRate(int index) {
		sampleRateIndex = index;
	}
}
