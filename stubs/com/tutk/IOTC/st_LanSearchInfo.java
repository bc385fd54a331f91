package com.tutk.IOTC;

/**
 * Stand-in for the camera SDK's LAN search result (native library not in any registry):
 * NUL-padded UID and IP, and the camera's port.
 */
public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;
}
