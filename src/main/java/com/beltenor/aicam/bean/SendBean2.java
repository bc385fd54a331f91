package com.beltenor.aicam.bean;

/**
 * EventBus message carrying one code.
 */
public class SendBean2 {
	public int msg;

	public SendBean2(int msg) {
		this.msg = msg;
	}
}
