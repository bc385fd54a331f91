package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the camera SDK's IOTC session layer (native library not in any registry). Sessions
 * reach the simulated cameras of /cameras.txt (SimCamera) in this process. Connect results:
 * sid, -10 unknown UID, -13 camera listed offline, -14 stopped; Session_Check gives -14 once the
 * camera dropped the session (reboot, factory reset) or it was closed.
 */
public final class IOTCAPIs {
	static final Map<Integer, SimSession> sessions = new ConcurrentHashMap<>();
	private static final AtomicInteger nextSid = new AtomicInteger();

	public static int IOTC_Initialize2(int udpPort) {
		return 0;
	}

	public static int IOTC_DeInitialize() {
		for (SimSession s : sessions.values())
			IOTC_Session_Close(s.sid);
		return 0;
	}

	public static int IOTC_Get_Version(int[] version) {
		if (version != null && version.length > 0)
			version[0] = 0x01030200;
		return 0;
	}

	public static int IOTC_Setup_Session_Alive_Timeout(int sec) {
		return 0;
	}

	public static int IOTC_WakeUp_Setup_Auto_WakeUp(int on) {
		return 0;
	}

	public static int IOTC_Get_Nat_Type() {
		return 3;
	}

	public static int IOTC_Get_SessionID() {
		int sid = nextSid.getAndIncrement();
		sessions.put(sid, new SimSession(sid));
		return sid;
	}

	/** Blocks while the camera reboots, then connects; IOTC_Connect_Stop_BySID ends the wait. */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		SimSession s = sessions.get(sid);
		if (s == null || s.closed)
			return -14;
		SimCamera cam = SimCamera.get(uid);
		if (cam == null)
			return -10;
		if (cam.offline)
			return -13;
		while (cam.isDown()) {
			if (s.stopping || s.closed)
				return -14;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return -14;
			}
		}
		if (s.stopping)
			return -14;
		s.cam = cam;
		return sid;
	}

	public static void IOTC_Connect_Stop_BySID(int sid) {
		SimSession s = sessions.get(sid);
		if (s != null)
			s.stopping = true;
	}

	public static void IOTC_Session_Close(int sid) {
		SimSession s = sessions.remove(sid);
		if (s != null) {
			s.close();
			for (SimChannel c : s.channels)
				AVAPIs.remove(c);
		}
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		SimSession s = sessions.get(sid);
		if (s == null || !s.alive())
			return -14;
		if (info != null) {
			info.Mode = 2;
			info.NatType = IOTC_Get_Nat_Type();
		}
		return 0;
	}

	public static int IOTC_Session_Get_Free_Channel(int sid) {
		SimSession s = sessions.get(sid);
		return s == null || !s.alive() ? -14 : s.allocChannel();
	}

	public static int IOTC_Session_Channel_OFF(int sid, int ch) {
		SimSession s = sessions.get(sid);
		if (s == null)
			return -14;
		s.freeChannel(ch);
		return 0;
	}

	/** The listed cameras that are reachable now, without waiting. */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
		List<st_LanSearchInfo> found = new ArrayList<>();
		for (SimCamera c : SimCamera.all()) {
			if (c.offline || c.isDown())
				continue;
			st_LanSearchInfo info = new st_LanSearchInfo();
			AVIOCTRLDEFs.putString(info.UID, 0, 20, c.uid);
			AVIOCTRLDEFs.putBytes(info.IP, 0, 15, c.lanIp.getBytes(StandardCharsets.US_ASCII));
			info.port = 32761 + c.number;
			found.add(info);
		}
		if (num != null && num.length > 0)
			num[0] = found.size();
		return found.toArray(new st_LanSearchInfo[0]);
	}

	/** The camera drops every session to it (it reboots). */
	static void dropSessions(SimCamera cam) {
		for (SimSession s : sessions.values()) {
			if (s.cam == cam) {
				s.dropped = true;
				s.stopPlayback();
			}
		}
	}
}
