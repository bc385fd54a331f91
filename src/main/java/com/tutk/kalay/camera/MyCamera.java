package com.tutk.kalay.camera;

import android.content.Context;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.util.UUID;

/**
 * The app's camera: a Camera with the app's state fields and one method per IO-control request
 * it sends. Requests go over the default AV channel; their replies reach receiveIOCtrlData.
 */
public class MyCamera extends Camera {
	/** 0 none, 1 listening, 2 speaking: the audio mode the live view had last. */
	public int LastAudioMode = 0;
	public boolean bIsInLive = false;
	public boolean mEnableDither = false;
	public IState iState;
	// last SID, AV index, sent IO type and avSendIOCtrl result, shown by the debug panel
	public int debugSID = -1, debugavIndex = -1, debugavIOType = 0, debugavIOret = 0;

	private final String uuid = UUID.randomUUID().toString();
	private int eventCount = 0;

	private final InterfaceCtrl.SimpleIRegisterIOTCListener debugListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
		@Override
		public void debugSessionInfo(Camera camera, int data) {
			debugSID = data;
		}

		@Override
		public void debugChannelInfo(Camera camera, int avChannel, int data) {
			debugavIndex = data;
		}

		@Override
		public void debugIOCtrlData(Camera camera, int avIndex, int ioType, int result, byte[] data) {
			debugavIOType = ioType;
			debugavIOret = result;
		}
	};

	public MyCamera(String nickname, String uid, String viewAcc, String viewPwd) {
		super(uid, viewAcc, viewPwd);
		TK_registerIOTCListener(debugListener);
	}

	/** Initialises the IOTC and AV layers once for the app. */
	public static void init(Context context) {
		int result = IOTCAPIs.IOTC_Initialize2(0);
		setCheckResult(result < 0 ? result : AVAPIs.avInitialize(32));
	}

	/** Reverse action of init. */
	public static void uninit() {
		AVAPIs.avDeInitialize();
		IOTCAPIs.IOTC_DeInitialize();
	}

	/** Identifies this camera object; the device list keeps it as DeviceInfo.UUID. */
	public String getUUID() {
		return uuid;
	}

	/** Clears the count of new events of this camera. */
	public void resetEventCount() {
		eventCount = 0;
	}

	private void send(int ioType, byte[] data) {
		TK_sendIOCtrlToChannel(DEFAULT_AV_CHANNEL, ioType, data);
	}

	// a request with no parameters: 4 reserved bytes
	private void send(int ioType) {
		send(ioType, new byte[4]);
	}

	// an int, then 4 reserved bytes
	private static byte[] intReq(int value) {
		return AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(value);
	}

	public void SMsgAVIoctrlGetDevInfoReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_DEVICEINFO_REQ);
	}

	public void commandGetDeviceInfo() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ);
	}

	public void commandSMsgAVIoctrlGetSystemReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTEM_REQ);
	}

	public void commandSMsgAVIoctrlSetSystemReq(int pushEnable) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTEM_REQ, Packet.intToByteArray_Little(pushEnable));
	}

	public void commandSMsgAVIoctrlGetPirReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_REQ);
	}

	public void commandSMsgAVIoctrlSetPirReq(int enable) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ, Packet.intToByteArray_Little(enable));
	}

	public void commandSMsgAVIoctrlRebootReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ);
	}

	public void commandSMsgAVIoctrlDefaultReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFAULT_REQ);
	}

	public void commandSMsgAVIoctrlGetSystemTimeReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTIME_REQ);
	}

	/** utcTime is an 8-byte STimeDay in UTC. */
	public void commandSMsgAVIoctrlSetSystemTimeReq(byte[] utcTime, String timeZone, int dateFmt, int timeFmt) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTIME_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetSystemTimeReq.parseContent(utcTime, timeZone, dateFmt, timeFmt));
	}

	public void SMsgAVIoctrlGetOsdReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_REQ);
	}

	/** The positions come as decimal text. */
	public void commandSMsgAVIoctrlSetOsdReq(int nameShow, String nameX, String nameY, String name, int timeShow, String timeX, String timeY) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetOsdReq.parseContent(nameShow,
				Integer.parseInt(nameX.trim()), Integer.parseInt(nameY.trim()), name, timeShow,
				Integer.parseInt(timeX.trim()), Integer.parseInt(timeY.trim())));
	}

	public void commandSMsgAVIoctrlGetDiskInfoReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SDCARD_REQ);
	}

	public void commandFormatExtStorageReq(int storage) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, intReq(storage));
	}

	public void commandSMsgAVIoctrlGetNetStatReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_NETSTAT_REQ);
	}

	public void commandSMsgAVIoctrlGetEnvironmentReq(int channel) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ, intReq(channel));
	}

	public void commandSMsgAVIoctrlSetEnvironmentReq(int channel, int mode) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(channel, (byte) mode));
	}

	public void commandSMsgAVIoctrlGetVideoModeReq(int channel) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, intReq(channel));
	}

	/** mode: 0 normal, 1 flip, 2 mirror, 3 both. */
	public void commandSetVideoModeReq(int channel, int mode) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(channel, (byte) mode));
	}

	public void commandSMsgAVIoctrlGetRecordReq(int channel) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, intReq(channel));
	}

	/** type: 0 off, 1 all day, 2 on events, 3 the fourth mode. */
	public void commandSetRecordReq(int channel, int type) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(channel, type));
	}

	public void commandSetPasswordWithOld(String oldPassword, String newPassword) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword));
	}

	/** The reply carries the sensitivity of channel 0. */
	public void commandGetMotionDetect() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, intReq(DEFAULT_AV_CHANNEL));
	}

	/** sensitivity: 0 off up to 100. */
	public void commandSetMotionDetectReq(int channel, int sensitivity) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(channel, sensitivity));
	}

	public void commandListWifiApReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ);
	}

	public void commandSetWifiReq(byte[] ssid, byte[] password, byte mode, byte enctype) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, password, mode, enctype));
	}

	public void commandGetWifiReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ);
	}

	public void commandGetWifiStatusReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_WIFISTATUS_REQ);
	}

	public void commandGetAudioOutFormatWithChannel(int channel) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, intReq(channel));
	}

	/** Asks for the stream quality. */
	public void commandGetQVGAWithChannel(int channel) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, intReq(channel));
	}

	/** level: stream quality 1..5. */
	public void commandSetStreamReq(int channel, byte level) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(channel, level));
	}

	/** cmd 0 stops the movement; the camera does not reply. */
	public void commandSMsgAVIoctrlPtzCmd(int cmd, int channel) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
				AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) cmd, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) channel));
	}

	/** Lists the recorded events between two phone-local times. */
	public void commandListEventReq(long startTimeMs, long stopTimeMs, int eventType, int channel) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(channel, startTimeMs, stopTimeMs, (byte) eventType, (byte) 0));
	}

	/** command: AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_*; time is the 8-byte STimeDay of the recording. */
	public void commandRecordPlayControl(int channel, int command, int param, byte[] time) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(channel, command, param, time));
	}

	/** Asks for the picture of the recording at a phone-local time. */
	public void commandGetRecPicReq(int channel, long timeMs) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetRecPicReq.parseContent(channel, timeMs));
	}
}
