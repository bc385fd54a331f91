/*
 * Reads /cameras.txt once, when the class loads, into a map keyed by upper-case UID in file order,
 * and numbers each camera by its position among the non-comment lines; that number shifts its
 * event times, LAN search port and tint. ioctrl runs each request under the camera's lock, changes
 * the public fields and queues a reply of type + 1 on the channel. Reboot and factory reset queue
 * their reply first, then mark the camera down for rebootMs and drop its sessions. reset covers
 * the settings and restore covers the SD card and test records; both run at construction and in
 * resetAll.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.ffmpeg.FFmpeg;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for a camera device reached through the vendor's native SDK (no registry serves it):
 * one simulated camera per line of /cameras.txt, with its own settings, Wi-Fi, clock, SD card and
 * today's events. IOTCAPIs/AVAPIs route IO-control requests here; the replies follow the layouts
 * the app's handlers read. Public fields let tests see what the device got.
 */
public class SimCamera {
	// how long a reboot or factory reset keeps the camera unreachable
	public static volatile long rebootMs = 2000;

	private static final Map<String, SimCamera> cameras = load();

	public final String uid;
	public final String model;
	public final String lanIp;
	public final String vendor;
	public final boolean offline;
	final int number;
	private final String listedPassword;

	public String password;
	public String timeZone;
	public long clockOffsetMs;
	public int dateFmt, timeFmt, dstEnable;
	public int osdNameShow, osdNameX, osdNameY, osdTimeShow, osdTimeX, osdTimeY;
	public String osdName;
	public int environment, videoMode, quality, recordMode, motionSensitivity;
	public int sdTotalKb, sdFreeKb, sdStatus;
	public boolean recordingsErased;
	public int pir, push;
	// the Wi-Fi flag of the capability reply (0x3000000F byte 135)
	public boolean wifiCapable;
	public final List<Ap> aps = new ArrayList<>();
	public String wifiSsid;
	public int wifiStatus;
	private int wifiPolls;
	// last AP set-up request (ApSetupServer)
	public String apSsid, apPassword;
	// what the device received
	public volatile int lastPtzCmd = -1, ptzCount, talkFrames, speakerChannel = -1;
	public volatile long talkBytes;
	volatile long downUntil;
	int liveClients;

	public static class Ap {
		public final String ssid, password;
		public final int enctype, signal;

		Ap(String ssid, String password, int enctype, int signal) {
			this.ssid = ssid;
			this.password = password;
			this.enctype = enctype;
			this.signal = signal;
		}
	}

	/** A recorded event, start in phone-local epoch ms. */
	public static class Event {
		public final long startMs;
		public final int type, rsec;

		Event(long startMs, int type, int rsec) {
			this.startMs = startMs;
			this.type = type;
			this.rsec = rsec;
		}

		boolean contains(long t) {
			return t >= startMs && t <= startMs + rsec * 1000L;
		}
	}

	private SimCamera(int number, String[] f) {
		this.number = number;
		uid = f[0];
		listedPassword = f[1];
		model = f[2];
		lanIp = f[3];
		String v = "TK";
		boolean off = false;
		for (int i = 4; i < f.length; i++) {
			if (f[i].equals("offline"))
				off = true;
			else if (f[i].startsWith("vendor="))
				v = f[i].substring(7);
		}
		vendor = v;
		offline = off;
		reset();
		restore();
	}

	private static Map<String, SimCamera> load() {
		Map<String, SimCamera> m = new LinkedHashMap<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				SimCamera.class.getResourceAsStream("/cameras.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\s+");
				m.put(f[0].toUpperCase(), new SimCamera(m.size(), f));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /cameras.txt", e);
		}
		return m;
	}

	public static SimCamera get(String uid) {
		return uid == null ? null : cameras.get(uid.trim().toUpperCase());
	}

	public static List<SimCamera> all() {
		return new ArrayList<>(cameras.values());
	}

	public static void resetAll() {
		for (SimCamera c : cameras.values()) {
			c.reset();
			c.restore();
		}
	}

	/** SD card, recordings and the test records back to the listed state. */
	private synchronized void restore() {
		sdTotalKb = 15557632;
		sdFreeKb = 9437184;
		sdStatus = 1;
		recordingsErased = false;
		apSsid = apPassword = null;
		lastPtzCmd = speakerChannel = -1;
		ptzCount = talkFrames = 0;
		talkBytes = 0;
		downUntil = 0;
		wifiCapable = true;
	}

	/** Settings back to the defaults (factory reset); the SD card keeps its recordings. */
	private synchronized void reset() {
		password = listedPassword;
		timeZone = defaultTimeZone();
		clockOffsetMs = 0;
		dateFmt = 0;
		timeFmt = 0;
		dstEnable = 0;
		osdNameShow = 1;
		osdNameX = 20;
		osdNameY = 20;
		osdName = model;
		osdTimeShow = 1;
		osdTimeX = 400;
		osdTimeY = 20;
		environment = 0;
		videoMode = 0;
		quality = 3;
		recordMode = 2;
		motionSensitivity = 50;
		pir = 1;
		push = 1;
		aps.clear();
		aps.add(new Ap("HomeNet", "homenet2024", 6, 5));
		aps.add(new Ap("HomeNet-5G", "homenet2024", 6, 4));
		aps.add(new Ap("Office-WLAN", "office#pass", 4, 3));
		aps.add(new Ap("CafeFree", "", 1, 2));
		aps.add(new Ap("Neighbor_AP", "n3ighb0r", 6, 1));
		wifiSsid = "HomeNet";
		wifiStatus = 1;
		wifiPolls = 0;
	}

	/**
	 * The phone's standard offset as an entry of the app's timezoom_value ("GMT+08:00", "GMT-03:30");
	 * "GMT+00:00", the first entry, when it is out of that range.
	 */
	public static String defaultTimeZone() {
		int min = TimeZone.getDefault().getRawOffset() / 60000;
		if (min < -12 * 60 || min > 14 * 60)
			return "GMT+00:00";
		return String.format("GMT%s%02d:%02d", min < 0 ? "-" : "+", Math.abs(min) / 60, Math.abs(min) % 60);
	}

	/** Today's events (phone-local), shifted by a few minutes per camera; none after a format. */
	public synchronized List<Event> events() {
		List<Event> list = new ArrayList<>();
		if (recordingsErased || sdStatus == 0)
			return list;
		// hour, minute, second, type (0 full-time, 1 motion), recorded seconds
		int[][] plan = { { 8, 15, 0, 1, 30 }, { 12, 30, 0, 0, 60 }, { 17, 45, 20, 1, 20 }, { 21, 5, 40, 1, 45 } };
		for (int[] p : plan) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, p[0]);
			c.set(Calendar.MINUTE, p[1] + number * 7);
			c.set(Calendar.SECOND, p[2]);
			c.set(Calendar.MILLISECOND, 0);
			list.add(new Event(c.getTimeInMillis(), p[3], p[4]));
		}
		return list;
	}

	synchronized Event eventAt(long t) {
		for (Event e : events())
			if (e.contains(t))
				return e;
		return null;
	}

	boolean isDown() {
		return downUntil > System.currentTimeMillis();
	}

	/** The camera joins a network it was given during AP set-up. */
	public synchronized void joinWifi(String ssid, String pwd) {
		apSsid = ssid;
		apPassword = pwd;
		Ap ap = findAp(ssid);
		if (ap == null)
			aps.add(new Ap(ssid, pwd, pwd.isEmpty() ? 1 : 6, 4));
		wifiSsid = ssid;
		wifiStatus = 1;
		wifiPolls = 0;
	}

	private Ap findAp(String ssid) {
		for (Ap ap : aps)
			if (ap.ssid.equals(ssid))
				return ap;
		return null;
	}

	private void drop() {
		downUntil = System.currentTimeMillis() + rebootMs;
		IOTCAPIs.dropSessions(this);
	}

	/** Handles one IO-control request that arrived on channel ch; replies go to ch's queue. */
	synchronized void ioctrl(SimChannel ch, int type, byte[] d) {
		byte[] r;
		switch (type) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START:
				ch.setVideo(true);
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP:
				ch.setVideo(false);
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART:
				ch.setAudio(true);
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP:
				ch.setAudio(false);
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART:
				speakerChannel = int32(d, 0);
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP:
				speakerChannel = -1;
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND:
				lastPtzCmd = d.length > 0 ? d[0] & 0xff : -1;
				ptzCount++;
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
				r = result(set(d.length > 4 ? d[4] : 0, 1, 5, v -> quality = v));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ:
				r = new byte[8];
				AVIOCTRLDEFs.putInt(r, 0, int32(d, 0));
				r[4] = (byte) quality;
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
				r = result(set(int32(d, 4), 0, 100, v -> motionSensitivity = v));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
				r = new byte[8];
				AVIOCTRLDEFs.putInt(r, 0, int32(d, 0));
				AVIOCTRLDEFs.putInt(r, 4, motionSensitivity);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
				// codec, rate index 0 (8 kHz), 16-bit, mono
				r = new byte[12];
				AVIOCTRLDEFs.putInt(r, 0, int32(d, 0));
				AVIOCTRLDEFs.putInt(r, 4, AVIOCTRLDEFs.MEDIA_CODEC_AUDIO_PCM);
				r[9] = 1;
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
				r = new byte[48];
				AVIOCTRLDEFs.putString(r, 0, 15, model);
				AVIOCTRLDEFs.putString(r, 16, 15, vendor);
				AVIOCTRLDEFs.putInt(r, 32, 0x01020304);
				AVIOCTRLDEFs.putInt(r, 40, sdTotalKb / 1024);
				AVIOCTRLDEFs.putInt(r, 44, sdFreeKb / 1024);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_DEVICEINFO_REQ:
				r = new byte[136];
				AVIOCTRLDEFs.putString(r, 0, 31, "V1.2.3.4");
				AVIOCTRLDEFs.putString(r, 32, 31, "HW-1.0");
				AVIOCTRLDEFs.putString(r, 64, 31, uid.substring(10));
				AVIOCTRLDEFs.putString(r, 96, 31, model);
				// motion, pir, audio in, audio out, ptz, io in, io out, wifi
				byte[] flags = { 1, 1, 1, 1, 1, 0, 0, (byte) (wifiCapable ? 1 : 0) };
				System.arraycopy(flags, 0, r, 128, 8);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
				String old = Packet.byteArrayToString(d, 0, 32);
				String nw = Packet.byteArrayToString(d, 32, 32);
				boolean ok = old.equals(password) && !nw.isEmpty();
				if (ok)
					password = nw;
				r = result(ok ? 0 : -1);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ: {
				r = new byte[100];
				Ap ap = findAp(wifiSsid);
				AVIOCTRLDEFs.putString(r, 0, 32, wifiSsid);
				r[96] = 1;
				r[97] = (byte) (ap == null ? 0 : ap.enctype);
				r[98] = (byte) (ap == null ? 0 : ap.signal);
				r[99] = (byte) (wifiStatus == 1 || wifiStatus == 3 ? 1 : 0);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
				r = new byte[4 + aps.size() * 36];
				AVIOCTRLDEFs.putInt(r, 0, aps.size());
				for (int i = 0; i < aps.size(); i++) {
					Ap ap = aps.get(i);
					int o = 4 + i * 36;
					AVIOCTRLDEFs.putString(r, o, 32, ap.ssid);
					r[o + 32] = 1;
					r[o + 33] = (byte) ap.enctype;
					r[o + 34] = (byte) ap.signal;
					r[o + 35] = (byte) (ap.ssid.equals(wifiSsid) && wifiStatus != 0 ? 1 : 0);
				}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ: {
				String ssid = Packet.byteArrayToString(d, 0, 32);
				String pwd = Packet.byteArrayToString(d, 32, 64);
				if (ssid.isEmpty()) {
					r = result(-1);
					break;
				}
				// 1 joined, 3 wrong password, 0 network not found; reported after two "connecting" polls
				Ap ap = findAp(ssid);
				if (ap == null) {
					wifiStatus = 0;
				} else if (ap.password.isEmpty() || ap.password.equals(pwd)) {
					wifiStatus = 1;
					wifiSsid = ssid;
				} else {
					wifiStatus = 3;
				}
				wifiPolls = 2;
				r = result(0);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_WIFISTATUS_REQ:
				if (wifiPolls > 0) {
					wifiPolls--;
					r = Packet.intToByteArray_Little(2);
				} else {
					r = Packet.intToByteArray_Little(wifiStatus);
				}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ:
				r = result(set(int32(d, 4), 0, 3, v -> recordMode = v));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ:
				r = new byte[12];
				AVIOCTRLDEFs.putInt(r, 0, int32(d, 0));
				AVIOCTRLDEFs.putInt(r, 4, recordMode);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ:
				r = listEvents(d);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL:
				r = playControl(ch, int32(d, 4), d);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ:
				r = result(set(d.length > 4 ? d[4] : -1, 0, 3, v -> environment = v));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ:
				r = new byte[8];
				AVIOCTRLDEFs.putInt(r, 0, int32(d, 0));
				r[4] = (byte) environment;
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ:
				r = result(set(d.length > 4 ? d[4] : -1, 0, 3, v -> videoMode = v));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ:
				r = new byte[8];
				AVIOCTRLDEFs.putInt(r, 0, int32(d, 0));
				r[4] = (byte) videoMode;
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ:
				if (sdTotalKb <= 0) {
					r = result(-1);
					break;
				}
				sdFreeKb = sdTotalKb;
				sdStatus = 1;
				recordingsErased = true;
				r = result(0);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SDCARD_REQ:
				r = new byte[12];
				AVIOCTRLDEFs.putInt(r, 0, sdTotalKb);
				AVIOCTRLDEFs.putInt(r, 4, sdFreeKb);
				AVIOCTRLDEFs.putInt(r, 8, sdStatus);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTIME_REQ:
				r = new byte[64];
				AVIOCTRLDEFs.putBytes(r, 0, 8, AVIOCTRLDEFs.STimeDay.parseContent(
						System.currentTimeMillis() + clockOffsetMs, TimeZone.getTimeZone("UTC")));
				AVIOCTRLDEFs.putString(r, 8, 31, timeZone);
				r[40] = (byte) dateFmt;
				r[41] = (byte) timeFmt;
				r[43] = (byte) dstEnable;
				AVIOCTRLDEFs.putInt(r, 44, 60);
				byte[] dst = { (byte) dstEnable, 3, 31, 10, 27 };
				System.arraycopy(dst, 0, r, 48, 5);
				System.arraycopy(dst, 0, r, 56, 5);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTIME_REQ: {
				AVIOCTRLDEFs.STimeDay t = new AVIOCTRLDEFs.STimeDay(d);
				String tz = Packet.byteArrayToString(d, 8, 32);
				boolean ok = d.length >= 42 && t.year >= 2000 && t.month >= 1 && t.month <= 12 && t.day >= 1
						&& t.day <= 31 && t.hour >= 0 && t.hour < 24 && t.minute >= 0 && t.minute < 60
						&& t.second >= 0 && t.second < 60 && !tz.isEmpty() && d[40] >= 0 && d[40] <= 2
						&& d[41] >= 0 && d[41] <= 1;
				if (ok) {
					clockOffsetMs = t.getTimeInMillis(TimeZone.getTimeZone("UTC")) - System.currentTimeMillis();
					timeZone = tz;
					dateFmt = d[40];
					timeFmt = d[41];
				}
				r = result(ok ? 0 : -1);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_REQ:
				r = AVIOCTRLDEFs.SMsgAVIoctrlSetOsdReq.parseContent(osdNameShow, osdNameX, osdNameY, osdName,
						osdTimeShow, osdTimeX, osdTimeY);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_REQ: {
				boolean ok = d.length >= 48 && d[0] >= 0 && d[0] <= 1 && d[40] >= 0 && d[40] <= 1;
				if (ok) {
					osdNameShow = d[0];
					osdNameX = Packet.byteArrayToShort_Little(d, 4);
					osdNameY = Packet.byteArrayToShort_Little(d, 6);
					osdName = Packet.byteArrayToString2(d, 8, 32);
					osdTimeShow = d[40];
					osdTimeX = Packet.byteArrayToShort_Little(d, 44);
					osdTimeY = Packet.byteArrayToShort_Little(d, 46);
				}
				r = result(ok ? 0 : -1);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_REQ:
				r = new byte[4];
				r[0] = (byte) pir;
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ:
				r = result(set(int32(d, 0), 0, 1, v -> pir = v));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTEM_REQ:
				r = new byte[] { (byte) dateFmt, (byte) timeFmt, (byte) push, 0 };
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTEM_REQ:
				r = result(set(int32(d, 0), 0, 1, v -> push = v));
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_NETSTAT_REQ: {
				r = new byte[104];
				String gw = lanIp.substring(0, lanIp.lastIndexOf('.')) + ".1";
				int h = uid.hashCode();
				r[0] = 1;
				AVIOCTRLDEFs.putString(r, 4, 15, lanIp);
				AVIOCTRLDEFs.putString(r, 20, 15, "255.255.255.0");
				AVIOCTRLDEFs.putString(r, 36, 15, gw);
				AVIOCTRLDEFs.putString(r, 52, 19, String.format("00:1A:%02X:%02X:%02X:%02X",
						h >>> 24, (h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff));
				AVIOCTRLDEFs.putString(r, 72, 15, gw);
				AVIOCTRLDEFs.putString(r, 88, 15, "0.0.0.0");
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ:
				ch.reply(type + 1, result(0));
				drop();
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFAULT_REQ:
				ch.reply(type + 1, result(0));
				reset();
				drop();
				return;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_REQ:
				recordPicture(ch, d);
				return;
			default:
				// 255 and unknown requests are accepted without a reply
				return;
		}
		ch.reply(type + 1, r);
	}

	private interface Setter {
		void set(int v);
	}

	private static int set(int v, int min, int max, Setter s) {
		if (v < min || v > max)
			return -1;
		s.set(v);
		return 0;
	}

	private static byte[] result(int res) {
		byte[] r = new byte[8];
		AVIOCTRLDEFs.putInt(r, 0, res);
		return r;
	}

	static int int32(byte[] d, int off) {
		return d.length >= off + 4 ? Packet.byteArrayToInt_Little(d, off) : -1;
	}

	// header: channel int, total int, index, end flag, count, reserved; then 12-byte SAvEvent records
	private byte[] listEvents(byte[] d) {
		long from = new AVIOCTRLDEFs.STimeDay(slice(d, 4)).getTimeInMillis();
		long to = new AVIOCTRLDEFs.STimeDay(slice(d, 12)).getTimeInMillis();
		int kind = d.length > 20 ? d[20] : 0;
		List<Event> hits = new ArrayList<>();
		for (Event e : events())
			if (e.startMs >= from && e.startMs <= to && (kind == 0 || e.type == kind))
				hits.add(e);
		byte[] r = new byte[12 + hits.size() * 12];
		AVIOCTRLDEFs.putInt(r, 0, int32(d, 0));
		AVIOCTRLDEFs.putInt(r, 4, hits.size());
		r[9] = 1;
		r[10] = (byte) hits.size();
		for (int i = 0; i < hits.size(); i++) {
			Event e = hits.get(i);
			int o = 12 + i * 12;
			AVIOCTRLDEFs.putBytes(r, o, 8, AVIOCTRLDEFs.STimeDay.parseContent(e.startMs, TimeZone.getDefault()));
			r[o + 8] = (byte) e.type;
			AVIOCTRLDEFs.putShort(r, o + 10, e.rsec);
		}
		return r;
	}

	private static byte[] slice(byte[] d, int off) {
		byte[] b = new byte[8];
		if (d.length >= off + 8)
			System.arraycopy(d, off, b, 0, 8);
		return b;
	}

	// reply: command int, result int (START: the playback channel, < 0 when no clip is there)
	private byte[] playControl(SimChannel ch, int cmd, byte[] d) {
		SimSession s = ch.session;
		int res;
		switch (cmd) {
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: {
				long t = new AVIOCTRLDEFs.STimeDay(slice(d, 12)).getTimeInMillis();
				Event e = eventAt(t);
				s.stopPlayback();
				res = e == null ? -1 : s.startPlayback(e, t - e.startMs, ch);
				break;
			}
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
				res = s.playback == null ? -1 : 0;
				if (s.playback != null)
					s.playback.togglePause();
				break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
				res = s.playback == null ? -1 : 0;
				s.stopPlayback();
				break;
			default:
				res = -1;
		}
		byte[] r = new byte[12];
		AVIOCTRLDEFs.putInt(r, 0, cmd);
		AVIOCTRLDEFs.putInt(r, 4, res);
		return r;
	}

	// picture of a recording at a time: header (status, width, height, total), then JPEG chunks
	private void recordPicture(SimChannel ch, byte[] d) {
		long t = new AVIOCTRLDEFs.STimeDay(slice(d, 4)).getTimeInMillis();
		Event e = eventAt(t);
		byte[] jpeg = null;
		if (e != null) {
			try {
				byte[] f = SimChannel.picture(this, (int) ((t - e.startMs) / 100), t);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Bitmap bmp = FFmpeg.i420ToBitmap(Arrays.copyOfRange(f, 4, f.length), SimChannel.WIDTH, SimChannel.HEIGHT);
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, out))
					jpeg = out.toByteArray();
			} catch (Throwable ignored) {
				// no picture where Bitmap cannot encode
			}
		}
		byte[] head = new byte[12];
		if (jpeg == null || jpeg.length == 0) {
			AVIOCTRLDEFs.putInt(head, 0, -1);
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_RESP, head);
			return;
		}
		AVIOCTRLDEFs.putShort(head, 4, SimChannel.WIDTH);
		AVIOCTRLDEFs.putShort(head, 6, SimChannel.HEIGHT);
		AVIOCTRLDEFs.putInt(head, 8, jpeg.length);
		ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_RESP, head);
		for (int i = 0, off = 0; off < jpeg.length; i++, off += 1024) {
			int n = Math.min(1024, jpeg.length - off);
			byte[] c = new byte[4 + n];
			AVIOCTRLDEFs.putShort(c, 0, i);
			AVIOCTRLDEFs.putShort(c, 2, n);
			System.arraycopy(jpeg, off, c, 4, n);
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_DATA, c);
		}
	}
}
