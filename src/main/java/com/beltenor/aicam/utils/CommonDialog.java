package com.beltenor.aicam.utils;

import android.app.Dialog;
import android.content.Context;

import com.tutk.kalay.R;

/**
 * Dialog whose content is picked by type; it is set here, so the views can be looked up through
 * getWindow() right after show() (see AndroidUtils.Dig* and showLoading).
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int themeResId, int type) {
		super(context, themeResId);
		setContentView(layoutOf(type));
	}

	/**
	 * 0 remove device, 1 title and message, 2 set password, 3 enter password, 4 calendar, 5 time,
	 * 6 date format, 7 error, anything else a loading spinner.
	 */
	private static int layoutOf(int type) {
		switch (type) {
			case 0: return R.layout.dialog_remove;
			case 1: return R.layout.dialog_confirm;
			case 2: return R.layout.dialog_set_password;
			case 3: return R.layout.dialog_check_password;
			case 4: return R.layout.dialog_calendar;
			case 5: return R.layout.dialog_time;
			case 6: return R.layout.dialog_date_format;
			case 7: return R.layout.dialog_error;
			default: return R.layout.dialog_loading;
		}
	}
}
