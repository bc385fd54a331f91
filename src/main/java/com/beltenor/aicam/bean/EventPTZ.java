package com.beltenor.aicam.bean;

/**
 * EventBus message from the PTZ controls: category 10 moves with cmd, 12 stops.
 */
public class EventPTZ {
	public int category;
	public int cmd;

	public EventPTZ(int category, int cmd) {
		this.category = category;
		this.cmd = cmd;
	}
}
