package com.tutk.IOTC;

/**
 * Callbacks of one camera. They arrive on the camera's worker threads, so UI implementers re-post
 * them to a Handler. Session and channel states: 1 connecting, 2 connected, 3 disconnected,
 * 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed.
 */
public interface IRegisterIOTCListener {
	void receiveSessionInfo(Camera camera, int resultCode);

	/** data is the SID, or the connect error code. */
	void debugSessionInfo(Camera camere, int data);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	/** data is the AV index, or the avClientStart2 error code. */
	void debugChannelInfo(Camera camera, int avChannel, int data);

	/** Software path: frameType is the video width, codecId the height, isLastFrameUsedUp tells an I-frame. */
	void receiveFrameData(Camera camere, int avChannel, int frameType, int codecId, boolean isLastFrameUsedUp);

	/** Sent about once a second while video runs; frameCount counts all frames since startShow. */
	void receiveFrameInfo(Camera camere, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	/** Hardware path: (frame data, its length, frame number, 16-byte frame info, is I-frame, codec id). */
	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buay, int i, int i1, byte[] bytes, boolean b, int codecId);

	void receiveIOCtrlData(Camera camera, int avChannel, int requestCode, byte[] data);

	/** avChannel is the AV index here, bytes the avSendIOCtrl result. */
	void debugIOCtrlData(Camera camera, int avChannel, int requestCode, int bytes, byte[] data);

	/** is_shutdown is TRUE once audio from the camera plays, FALSE when listening could not start. */
	void retStartListen(Camera camere, int ret, Boolean is_shutdown);

	/** ret is the talk AV index, or a negative code (-99: the audio encoder could not start). */
	void retStartChannel(Camera camere, int avChannel, int ret);
}
