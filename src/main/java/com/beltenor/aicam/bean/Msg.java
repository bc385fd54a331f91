package com.beltenor.aicam.bean;

/**
 * EventBus message carrying one code.
 */
public class Msg {
	public int msg;

	public Msg(int msg) {
		this.msg = msg;
	}
}
