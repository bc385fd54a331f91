package com.tutk.IOTC;

/**
 * Callbacks of one camera. They arrive on the camera's worker threads, so UI implementers re-post
 * them to a Handler. Session and channel states: 1 connecting, 2 connected, 3 disconnected,
 * 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed.
 */
public interface IRegisterIOTCListener {
	void receiveSessionInfo(Camera camera, int resultCode);

	/** data is the SID, or the connect error code. */
	void debugSessionInfo(Camera camera, int data);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	/** data is the AV index, or the avClientStart2 error code. */
	void debugChannelInfo(Camera camera, int avChannel, int data);

	/** Software path: the size of the decoded picture, and whether its frame was an I-frame. */
	void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame);

	/** Sent about once a second while video runs; frameCount counts all frames since startShow. */
	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	/** Hardware path: the received frame, with its 16-byte frame info. */
	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId);

	void receiveIOCtrlData(Camera camera, int avChannel, int requestCode, byte[] data);

	/** result is what avSendIOCtrl returned. */
	void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] data);

	/** started is TRUE once audio from the camera plays, FALSE when listening could not start. */
	void retStartListen(Camera camera, int avChannel, Boolean started);

	/** ret is the talk AV index, or a negative code (-99: the audio encoder could not start). */
	void retStartChannel(Camera camera, int avChannel, int ret);
}
