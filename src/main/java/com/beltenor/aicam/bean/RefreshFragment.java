package com.beltenor.aicam.bean;

/**
 * EventBus message asking the preview to rebuild the screen layout whose tile tag is given.
 */
public class RefreshFragment {
	public String tag;

	public RefreshFragment(String tag) {
		this.tag = tag;
	}
}
