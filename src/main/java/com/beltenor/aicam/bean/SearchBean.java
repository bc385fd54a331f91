package com.beltenor.aicam.bean;

/**
 * EventBus message to the playback screen: 1 pick a date, 2 device changed, 3 landscape,
 * 4 portrait.
 */
public class SearchBean {
	public int msg;

	public SearchBean(int msg) {
		this.msg = msg;
	}
}
