package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beltenor.aicam.bean.SendBean;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

/**
 * Screen-count page: four mutually exclusive buttons for 1 to 4 screens. A click posts
 * SendBean(1, n, button), which PreviewFragment turns into the ScreenV<n> layout.
 */
public class OneFragment extends Fragment {
	private static final int[] IDS = {R.id.preview_screen_1, R.id.preview_screen_2, R.id.preview_screen_3, R.id.preview_screen_4};
	private final View[] buttons = new View[IDS.length];
	/** Screen count shown as chosen; kept while the pager drops the view. */
	private int selected = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.preview_screen_mode_page, container, false);
		for (int i = 0; i < IDS.length; i++) {
			final int n = i + 1;
			buttons[i] = v.findViewById(IDS[i]);
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View b) {
					select(n);
					EventBus.getDefault().post(new SendBean(1, n, b));
				}
			});
		}
		select(selected);
		return v;
	}

	/**
	 * Back to 1 screen; PreviewFragment calls it when it shows the single layout. Works without a
	 * view too.
	 */
	public void defaultSelect() {
		select(1);
	}

	private void select(int n) {
		selected = n;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null)
				buttons[i].setSelected(i + 1 == n);
		}
	}
}
