package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.kalay.R;

/**
 * Four-screen layout: ScreenItemFragment tiles tagged d0 to d3 (cameras 0 to 3) in a 2 x 2 grid.
 */
public class ScreenV4Fragment extends ScreenFragmentComm {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewstub_item4, container, false);
	}
}
