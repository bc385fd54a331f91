package com.beltenor.aicam.bean;

import android.view.View;

/**
 * EventBus message from a button: category and msg say what was asked; v is the pressed view
 * and postion (sic) a camera position, -1 when not given.
 */
public class SendBean {
	public int category;
	public int msg;
	public int postion = -1;
	public View v;

	public SendBean(int category, int msg, View v) {
		this.category = category;
		this.msg = msg;
		this.v = v;
	}

	public SendBean(int category, int msg, int postion) {
		this.category = category;
		this.msg = msg;
		this.postion = postion;
	}
}
