/*
 * isOk is true only when result exists and its ipcList has at least one entry.
 */
package com.beltenor.aicam.bean;

public class CheckUUIDInfo extends BaseJson{

	public CheckUUIDBean result;

	public boolean isOk() {
		if (result != null) {
			if (result.ipcList != null && result.ipcList.size() > 0) {
				return true;
			}
		}
		return false;
	}
}
