package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tutk.kalay.R;

/**
 * PTZ page: the direction pad and the zoom/focus pad side by side. Both post EventPTZ themselves.
 */
public class TwoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.preview_ptz_page, container, false);
	}
}
