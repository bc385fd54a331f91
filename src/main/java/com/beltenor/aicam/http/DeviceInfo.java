package com.beltenor.aicam.http;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One stored camera (an xUtils table) plus the runtime state shown for it. The public fields
 * below the columns are not stored.
 */
@Table(name = "device_info")
public class DeviceInfo {

	@Column(name = "id", isId = true, autoGen = true)
	private long id;
	@Column(name = "dev_nickname")
	private String dev_nickname;
	@Column(name = "dev_uid")
	private String dev_uid;
	@Column(name = "view_acc")
	private String view_acc;
	@Column(name = "view_pwd")
	private String view_pwd;
	@Column(name = "event_notification")
	private int event_notification;
	@Column(name = "camera_channel")
	private int camera_channel;
	@Column(name = "ask_format_sdcard")
	private int ask_format_sdcard;
	@Column(name = "audioformat")
	private int audioformat;
	@Column(name = "dev_type")
	private int dev_type;
	@Column(name = "debug_mode")
	private int debug_mode;
	@Column(name = "notification_mode")
	private int notification_mode;
	@Column(name = "phone")
	private String phone;
	// stored flag, set to "1" when a device is added; not the display text in Status
	@Column(name = "status")
	private String status;

	/** Pairs this row with MyCamera.getUUID(). */
	public String UUID;
	/** Localized connection text (R.string.connstus_*). */
	public String Status;
	public boolean Online;
	public int Mode;
	public int connect_count;
	/** 1 connecting, 2 connected, 3 disconnected, 4 unknown, 5 wrong password, 6 timeout, 8 failed. */
	public int statusCode;
	/** 1 ok (also for stored devices, accepted when added), 2 unknown device or storage exceeded, 3 device limit. */
	public int authStatus = 1;
	public boolean isGetSnapshot;

	public DeviceInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDev_nickname() {
		return dev_nickname;
	}

	public void setDev_nickname(String dev_nickname) {
		this.dev_nickname = dev_nickname;
	}

	public String getDev_uid() {
		return dev_uid;
	}

	public void setDev_uid(String dev_uid) {
		this.dev_uid = dev_uid;
	}

	public String getView_acc() {
		return view_acc;
	}

	public void setView_acc(String view_acc) {
		this.view_acc = view_acc;
	}

	public String getView_pwd() {
		return view_pwd;
	}

	public void setView_pwd(String view_pwd) {
		this.view_pwd = view_pwd;
	}

	public void setEvent_notification(int event_notification) {
		this.event_notification = event_notification;
	}

	public int getCamera_channel() {
		return camera_channel;
	}

	public void setCamera_channel(int camera_channel) {
		this.camera_channel = camera_channel;
	}

	public void setAsk_format_sdcard(int ask_format_sdcard) {
		this.ask_format_sdcard = ask_format_sdcard;
	}

	public int getAudioformat() {
		return audioformat;
	}

	public void setAudioformat(int audioformat) {
		this.audioformat = audioformat;
	}

	public int getDev_type() {
		return dev_type;
	}

	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}

	public void setDebug_mode(int debug_mode) {
		this.debug_mode = debug_mode;
	}

	public int getNotification_mode() {
		return notification_mode;
	}

	public void setNotification_mode(int notification_mode) {
		this.notification_mode = notification_mode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "DeviceInfo{id=" + id + ", dev_nickname=" + dev_nickname + ", dev_uid=" + dev_uid
				+ ", view_acc=" + view_acc + ", camera_channel=" + camera_channel + ", dev_type=" + dev_type
				+ ", event_notification=" + event_notification + ", notification_mode=" + notification_mode
				+ ", audioformat=" + audioformat + ", phone=" + phone + ", status=" + status
				+ ", UUID=" + UUID + ", Status=" + Status + ", statusCode=" + statusCode + "}";
	}
}
