/*
 * Builds and reads the fixed-size byte payloads exchanged with the camera over IO control. Each
 * nested builder's static parseContent allocates a new array, which Java fills with zeros, and
 * writes fields at fixed offsets through putInt, putShort, putString and putBytes, so reserved
 * bytes, unset fields and the tail of short strings all stay zero. STimeDay converts between a
 * millisecond instant and the 8-byte date record in a chosen time zone, and several builders embed
 * its bytes. The record classes only hold decoded fields.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * IO control types and payload structs shared with the camera. All ints are little-endian;
 * every reply type is its request type + 1.
 */
public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_START = 0x1FF;
	public static final int IOTYPE_USER_IPCAM_STOP = 0x2FF;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x300;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x301;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x350;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x351;

	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x310;
	public static final int IOTYPE_USER_IPCAM_SETRECORD_RESP = 0x311;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x312;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 0x313;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x319;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x31A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x31B;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x320;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP = 0x321;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x322;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x323;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x324;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP = 0x325;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x326;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x327;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x32A;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 0x32B;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x331;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x332;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x333;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x346;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP = 0x347;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 0x360;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP = 0x361;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ = 0x362;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP = 0x363;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x370;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP = 0x371;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x372;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP = 0x373;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x380;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x381;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x3F0;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x3F1;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x3F2;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x3F3;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

	public static final int IOTYPE_USER_IPCAM_GET_SYSTIME_REQ = 0x30000000;
	public static final int IOTYPE_USER_IPCAM_GET_SYSTIME_RESP = 0x30000001;
	public static final int IOTYPE_USER_IPCAM_SET_SYSTIME_REQ = 0x30000002;
	public static final int IOTYPE_USER_IPCAM_SET_SYSTIME_RESP = 0x30000003;
	public static final int IOTYPE_USER_IPCAM_GET_OSD_REQ = 0x30000008;
	public static final int IOTYPE_USER_IPCAM_GET_OSD_RESP = 0x30000009;
	public static final int IOTYPE_USER_IPCAM_SET_OSD_REQ = 0x3000000A;
	public static final int IOTYPE_USER_IPCAM_SET_OSD_RESP = 0x3000000B;
	public static final int IOTYPE_USER_IPCAM_GET_SDCARD_REQ = 0x3000000C;
	public static final int IOTYPE_USER_IPCAM_GET_SDCARD_RESP = 0x3000000D;
	public static final int IOTYPE_USER_IPCAM_GET_DEVICEINFO_REQ = 0x3000000E;
	public static final int IOTYPE_USER_IPCAM_GET_DEVICEINFO_RESP = 0x3000000F;
	public static final int IOTYPE_USER_IPCAM_GET_PIR_REQ = 0x30000010;
	public static final int IOTYPE_USER_IPCAM_GET_PIR_RESP = 0x30000011;
	public static final int IOTYPE_USER_IPCAM_SET_PIR_REQ = 0x30000012;
	public static final int IOTYPE_USER_IPCAM_SET_PIR_RESP = 0x30000013;
	public static final int IOTYPE_USER_IPCAM_GET_NETSTAT_REQ = 0x30000014;
	public static final int IOTYPE_USER_IPCAM_GET_NETSTAT_RESP = 0x30000015;
	public static final int IOTYPE_USER_IPCAM_REBOOT_REQ = 0x30000016;
	public static final int IOTYPE_USER_IPCAM_REBOOT_RESP = 0x30000017;
	public static final int IOTYPE_USER_IPCAM_DEFAULT_REQ = 0x30000018;
	public static final int IOTYPE_USER_IPCAM_DEFAULT_RESP = 0x30000019;
	public static final int IOTYPE_USER_IPCAM_GET_SYSTEM_REQ = 0x3000001A;
	public static final int IOTYPE_USER_IPCAM_GET_SYSTEM_RESP = 0x3000001B;
	public static final int IOTYPE_USER_IPCAM_SET_SYSTEM_REQ = 0x3000001C;
	public static final int IOTYPE_USER_IPCAM_SET_SYSTEM_RESP = 0x3000001D;
	public static final int IOTYPE_USER_IPCAM_GET_RECPIC_REQ = 0x3000001E;
	public static final int IOTYPE_USER_IPCAM_GET_RECPIC_RESP = 0x3000001F;
	/**
	 * GET_RECPIC_DATA takes the value right after GET_RECPIC_RESP, so the WIFISTATUS request that
	 * follows is odd and its reply is that odd value + 1, shifted from the even-request pattern of
	 * the pairs above.
	 */
	public static final int IOTYPE_USER_IPCAM_GET_RECPIC_DATA = 0x30000020;
	public static final int IOTYPE_USER_IPCAM_GET_WIFISTATUS_REQ = 0x30000021;
	public static final int IOTYPE_USER_IPCAM_GET_WIFISTATUS_RESP = 0x30000022;

	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
	public static final int AVIOCTRL_RECORD_PLAY_END = 7;
	public static final int AVIOCTRL_RECORD_PLAY_START = 16;

	/**
	 * Codec ids as carried in the first little-endian short of an SFrameInfo header, which
	 * AVFrame.getCodecId reads back.
	 */
	public static final int MEDIA_CODEC_VIDEO_H264 = 78;
	public static final int MEDIA_CODEC_AUDIO_PCM = 138;

	// last values of the 817 reply, shown by the system-info page
	public static String model = "";
	public static String ipcVersion = "";
	public static String comp = "";
	public static String total = "";
	public static String free = "";

	/**
	 * Reads the five bytes at off..off + 4 in order; b must hold them or an
	 * ArrayIndexOutOfBoundsException is thrown, and any bytes after them are ignored.
	 */
	public static SDstTimeInfo byteArrayToSDstTimeInfo(byte[] b, int off) {
		return new SDstTimeInfo(b[off], b[off + 1], b[off + 2], b[off + 3], b[off + 4]);
	}

	/**
	 * Copies the string's UTF-8 bytes, cut to max: "abc" into a 32-byte field sets 3 bytes and
	 * leaves 29 zeros, while a string of max bytes or more fills the field with no zero after it.
	 * A cut can land inside a multi-byte character. Null writes nothing.
	 */
	static void putString(byte[] dst, int off, int max, String s) {
		if (s != null)
			putBytes(dst, off, max, s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Copies min(max, src.length) bytes to off; null leaves the field as it was, and dst must have
	 * room for the copied bytes or System.arraycopy throws.
	 */
	static void putBytes(byte[] dst, int off, int max, byte[] src) {
		if (src != null)
			System.arraycopy(src, 0, dst, off, Math.min(max, src.length));
	}

	/**
	 * Writes v's four little-endian bytes at off, so 1 becomes 01 00 00 00; Packet does the
	 * int-to-bytes work.
	 */
	static void putInt(byte[] dst, int off, int v) {
		System.arraycopy(Packet.intToByteArray_Little(v), 0, dst, off, 4);
	}

	/**
	 * The cast keeps only the low 16 bits: 70000 (0x11170) is stored as 0x1170, bytes 70 11.
	 */
	static void putShort(byte[] dst, int off, int v) {
		System.arraycopy(Packet.shortToByteArray_Little((short) v), 0, dst, off, 2);
	}

	/** channel int, 4 reserved bytes: start/stop video and audio, speaker start/stop, and the plain channel gets. */
	public static class SMsgAVIoctrlAVStream {
		public static byte[] parseContent(int channel) {
			byte[] b = new byte[8];
			putInt(b, 0, channel);
			return b;
		}
	}

	/** 16-byte frame header: codec, flags (video bit 0 = I-frame), camera index, online count, timestamp ms. */
	public static class SFrameInfo {
		/**
		 * Offsets match AVFrame's readers: codec at 0, flags at 2 (isIFrame tests bit 0),
		 * timestamp at 8; bytes 5-7 and 12-15 stay zero.
		 */
		public static byte[] parseContent(short codecId, byte flags, byte camIndex, byte onlineNum, int timestamp) {
			byte[] b = new byte[16];
			putShort(b, 0, codecId);
			b[2] = flags;
			b[3] = camIndex;
			b[4] = onlineNum;
			putInt(b, 8, timestamp);
			return b;
		}
	}

	/** channel int, quality byte (1..5), 3 reserved bytes. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		/**
		 * quality is written as given, with no check against its range.
		 */
		public static byte[] parseContent(int channel, byte quality) {
			byte[] b = new byte[8];
			putInt(b, 0, channel);
			b[4] = quality;
			return b;
		}
	}

	/** channel int, sensitivity int (0..100). */
	public static class SMsgAVIoctrlSetMotionDetectReq {
		/**
		 * Unlike the quality builder, sensitivity takes a full int at 4, so this payload has no
		 * reserved bytes.
		 */
		public static byte[] parseContent(int channel, int sensitivity) {
			byte[] b = new byte[8];
			putInt(b, 0, channel);
			putInt(b, 4, sensitivity);
			return b;
		}
	}

	/** old password [32], new password [32]. */
	public static class SMsgAVIoctrlSetPasswdReq {
		/**
		 * Each password is cut at 32 UTF-8 bytes; a password of exactly 32 bytes leaves no zero
		 * byte after it in its field.
		 */
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] b = new byte[64];
			putString(b, 0, 32, oldPwd);
			putString(b, 32, 32, newPwd);
			return b;
		}
	}

	/** channel int, record type int (0 off, 1 all day, 2 event, 3 fourth mode). */
	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			byte[] b = new byte[8];
			putInt(b, 0, channel);
			putInt(b, 4, recordType);
			return b;
		}
	}

	/** channel int, start STimeDay, end STimeDay (both phone-local), event byte, status byte, 2 reserved. */
	public static class SMsgAVIoctrlListEventReq {
		/**
		 * Layout: channel 0-3, start 4-11, stop 12-19, event 20, status 21, 22-23 zero. Both times
		 * are broken down in the phone's default zone, so changing the zone shifts the range sent.
		 */
		public static byte[] parseContent(int channel, long startMs, long stopMs, byte event, byte status) {
			byte[] b = new byte[24];
			putInt(b, 0, channel);
			putBytes(b, 4, 8, STimeDay.parseContent(startMs, TimeZone.getDefault()));
			putBytes(b, 12, 8, STimeDay.parseContent(stopMs, TimeZone.getDefault()));
			b[20] = event;
			b[21] = status;
			return b;
		}
	}

	/** channel int, command int, param int, STimeDay, 4 reserved bytes. */
	public static class SMsgAVIoctrlPlayRecord {
		/**
		 * time is copied as up to 8 raw bytes at 12, such as the output of STimeDay.toByteArray;
		 * null leaves them zero, and bytes 20-23 stay zero.
		 */
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			byte[] b = new byte[24];
			putInt(b, 0, channel);
			putInt(b, 4, command);
			putInt(b, 8, param);
			putBytes(b, 12, 8, time);
			return b;
		}
	}

	/** channel int, mode byte, 3 reserved bytes. */
	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] b = new byte[8];
			putInt(b, 0, channel);
			b[4] = mode;
			return b;
		}
	}

	/** channel int, mode byte (0 normal, 1 flip, 2 mirror, 3 both), 3 reserved bytes. */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			// Reuses the environment builder since both layouts are identical; a change there
			// changes this payload too.
			return SMsgAVIoctrlSetEnvironmentReq.parseContent(channel, mode);
		}
	}

	/** ssid [32], password [64], mode byte, enctype byte, 2 reserved bytes. */
	public static class SMsgAVIoctrlSetWifiReq {
		/**
		 * ssid and password are raw bytes cut to 32 and 64; with 32 + 64 = 96, mode lands at 96
		 * and enctype at 97.
		 */
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] b = new byte[100];
			putBytes(b, 0, 32, ssid);
			putBytes(b, 32, 64, password);
			b[96] = mode;
			b[97] = enctype;
			return b;
		}
	}

	/** control, speed, point, limit, aux and channel bytes, 2 reserved bytes. */
	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			// Built literally, so the field order here is the wire order.
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}

	/** UTC STimeDay, time zone [32], date format byte @40, time format byte @41, padded to 64. */
	public static class SMsgAVIoctrlSetSystemTimeReq {
		/**
		 * utcTime is copied as up to 8 raw bytes, such as STimeDay.parseContent(now, UTC). The
		 * zone name fills 8-39, the two format ints keep only their low 8 bits, and 42-63 stay
		 * zero.
		 */
		public static byte[] parseContent(byte[] utcTime, String timeZone, int dateFmt, int timeFmt) {
			byte[] b = new byte[64];
			putBytes(b, 0, 8, utcTime);
			putString(b, 8, 32, timeZone);
			b[40] = (byte) dateFmt;
			b[41] = (byte) timeFmt;
			return b;
		}
	}

	/** Same 48-byte layout as the GET_OSD reply. */
	public static class SMsgAVIoctrlSetOsdReq {
		/**
		 * Name flag at 0, name position shorts at 4 and 6, name bytes 8-39, time flag at 40, time
		 * position shorts at 44 and 46; bytes 1-3 and 41-43 stay zero, flags keep only their low 8
		 * bits and positions their low 16.
		 */
		public static byte[] parseContent(int nameShow, int nameX, int nameY, String name, int timeShow, int timeX, int timeY) {
			byte[] b = new byte[48];
			b[0] = (byte) nameShow;
			putShort(b, 4, nameX);
			putShort(b, 6, nameY);
			putString(b, 8, 32, name);
			b[40] = (byte) timeShow;
			putShort(b, 44, timeX);
			putShort(b, 46, timeY);
			return b;
		}
	}

	/** channel int, phone-local STimeDay, 4 reserved bytes. */
	public static class SMsgAVIoctrlGetRecPicReq {
		/**
		 * The time goes in as phone-local fields at 4-11; bytes 12-15 stay zero.
		 */
		public static byte[] parseContent(int channel, long timeMs) {
			byte[] b = new byte[16];
			putInt(b, 0, channel);
			putBytes(b, 4, 8, STimeDay.parseContent(timeMs, TimeZone.getDefault()));
			return b;
		}
	}

	/**
	 * 8 bytes: year LE short, month 1-12, day, weekday (0 = Sunday), hour, minute, second.
	 */
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		/**
		 * Reads the 8-byte layout from index 0; data shorter than 8 bytes throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public STimeDay(byte[] data) {
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		/** The fields of timeMs as seen in zone. */
		public static byte[] parseContent(long timeMs, TimeZone zone) {
			// Calendar's MONTH runs 0-11 and DAY_OF_WEEK 1-7 with Sunday as 1, hence the +1 and
			// -1: a Sunday in March is stored as month 3, wday 0.
			Calendar c = Calendar.getInstance(zone);
			c.setTimeInMillis(timeMs);
			byte[] b = new byte[8];
			putShort(b, 0, c.get(Calendar.YEAR));
			b[2] = (byte) (c.get(Calendar.MONTH) + 1);
			b[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
			b[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
			b[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
			b[6] = (byte) c.get(Calendar.MINUTE);
			b[7] = (byte) c.get(Calendar.SECOND);
			return b;
		}

		/**
		 * Inverse of the byte[] constructor, so new STimeDay(b).toByteArray() gives back the same
		 * 8 bytes.
		 */
		public byte[] toByteArray() {
			byte[] b = new byte[8];
			putShort(b, 0, year);
			b[2] = month;
			b[3] = day;
			b[4] = wday;
			b[5] = hour;
			b[6] = minute;
			b[7] = second;
			return b;
		}

		/** The fields read in zone. */
		public long getTimeInMillis(TimeZone zone) {
			Calendar c = Calendar.getInstance(zone);
			// clear() drops the current time's milliseconds, so the result is whole seconds; wday
			// is not used, and a lenient Calendar rolls out-of-range fields over, so hour 24
			// becomes 00:00 of the next day.
			c.clear();
			// month - 1 undoes the +1 of parseContent.
			c.set(year, month - 1, day, hour, minute, second);
			return c.getTimeInMillis();
		}

		/** The fields read as phone-local time. */
		public long getTimeInMillis() {
			return getTimeInMillis(TimeZone.getDefault());
		}

		/** The fields as yyyyMMddHHmmss. */
		public String getLocalTime() {
			// Each field is zero-padded to its width, giving 14 digits when the fields are in
			// range.
			return String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
		}

		/** The fields read as UTC, shown in zone tzId as {yyyy, MM, dd, HH, mm, ss}. */
		public String[] localDateTime(String tzId) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(tzId));
			// The fields are taken as a UTC instant and broken down in tzId: 10:00:00 with
			// "Asia/Tokyo" gives hour 19. An unknown id falls back to GMT, per
			// TimeZone.getTimeZone.
			c.setTimeInMillis(getTimeInMillis(TimeZone.getTimeZone("UTC")));
			return new String[] { String.format("%04d", c.get(Calendar.YEAR)),
					String.format("%02d", c.get(Calendar.MONTH) + 1),
					String.format("%02d", c.get(Calendar.DAY_OF_MONTH)),
					String.format("%02d", c.get(Calendar.HOUR_OF_DAY)),
					String.format("%02d", c.get(Calendar.MINUTE)),
					String.format("%02d", c.get(Calendar.SECOND)) };
		}

		/** The fields read as UTC, shown in zone tzId as HH:mm:ss or hh:mm:ss. */
		public String dispTime(String tzId, boolean is24h) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(tzId));
			c.setTimeInMillis(getTimeInMillis(TimeZone.getTimeZone("UTC")));
			int h = c.get(Calendar.HOUR_OF_DAY);
			if (!is24h) {
				// 12-hour form maps 0 to 12, 13 to 1 and 12 to 12; no AM/PM marker is added.
				h = h % 12 == 0 ? 12 : h % 12;
			}
			return String.format("%02d:%02d:%02d", h, c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}
	}

	/** Event record: STimeDay @0, event type @8, status @9, recorded seconds LE short @10. */
	public static class SAvEvent {
		/**
		 * 8 + 1 + 1 + 2 bytes per the layout above.
		 */
		public static int getTotalSize() {
			return 12;
		}
	}

	/** Wi-Fi list entry: ssid [32], mode, enctype, signal (1-5), status (1-4 = connected). */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;
		// row selected in the list; -1 = none
		public int index = -1;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			// 32 bytes of ssid plus four single bytes.
			return 36;
		}
	}

	/** Daylight-saving period: on/off, start month and day, end month and day (8 bytes). */
	public static class SDstTimeInfo {
		public byte onOff;
		public byte startMonth;
		public byte startDay;
		public byte endMonth;
		public byte endDay;

		public SDstTimeInfo(byte onOff, byte startMonth, byte startDay, byte endMonth, byte endDay) {
			this.onOff = onOff;
			this.startMonth = startMonth;
			this.startDay = startDay;
			this.endMonth = endMonth;
			this.endDay = endDay;
		}
	}
}
