package com.tutk.IOTC;

/**
 * One received video frame: the 16-byte frame-info header (SFrameInfo layout) and the frame data.
 */
public class AVFrame {
	private final int frmNo;
	private final byte[] frmInfo;
	private final byte[] frmData;
	private final int frmSize;
	public long receiveTime;

	public AVFrame(int frmNo, byte frmState, byte[] frmInfo, byte[] frmData, int frmSize) {
		this.frmNo = frmNo;
		this.frmInfo = frmInfo;
		this.frmData = frmData;
		this.frmSize = frmSize;
	}

	public int getFrmNo() {
		return frmNo;
	}

	public byte[] getFrmInfoBuf() {
		return frmInfo;
	}

	public byte[] getFrmData() {
		return frmData;
	}

	public int getFrmSize() {
		return frmSize;
	}

	public short getCodecId() {
		return frmInfo == null || frmInfo.length < 2 ? 0 : Packet.byteArrayToShort_Little(frmInfo, 0);
	}

	public int getTimeStamp() {
		return frmInfo == null || frmInfo.length < 12 ? 0 : Packet.byteArrayToInt_Little(frmInfo, 8);
	}

	// bit 0 of the flags byte marks an I-frame
	public boolean isIFrame() {
		return frmInfo != null && frmInfo.length > 2 && (frmInfo[2] & 0x01) == 1;
	}
}
