package com.beltenor.aicam.bean;

import java.util.List;

/**
 * Result of the UID check: one entry per asked camera, status 1 when the UID is valid.
 */
public class CheckUUIDBean {
	public List<Ipc> ipcList;

	public static class Ipc {
		public int status;
	}
}
