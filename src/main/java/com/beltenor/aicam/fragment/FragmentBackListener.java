package com.beltenor.aicam.fragment;

/**
 * Takes the back key from PreviewFragment while it intercepts it (PreviewFragment.onKeyDown).
 */
public interface FragmentBackListener {
	void onbackForward();
}
