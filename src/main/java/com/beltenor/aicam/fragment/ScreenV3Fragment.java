package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.kalay.R;

/**
 * Three-screen layout: ScreenItemFragment tiles tagged c0 to c2 (cameras 0 to 2).
 */
public class ScreenV3Fragment extends ScreenFragmentComm {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewstub_item3, container, false);
	}
}
