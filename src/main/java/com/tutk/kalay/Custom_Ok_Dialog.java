/*
 * Shows a message with a single button that reports to a static listener and then closes the
 * dialog. The three constructors differ in the title area, which is hidden, filled from a given
 * title, or forced visible. They also differ in the flag passed to clickok: -1 for the first two
 * and the caller's request for the third. Because the listener is static, every instance reports
 * to whichever listener was registered last.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Custom_Ok_Dialog extends AlertDialog {
	private Context mContext;
	/**
	 * While this is null, the button only closes the dialog; nothing in this class clears the
	 * field.
	 */
	private static DialogListener dialogListener;
	
	public Custom_Ok_Dialog(Context context, String msg,String btn) {
		super(context);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialog = mInflater
				.inflate(R.layout.ok_dialog, null);
		setView(myDialog);
		LinearLayout titleLayout = myDialog.findViewById(R.id.title_layout);
		TextView tvText = myDialog.findViewById(R.id.tvText);
		Button btnOK = myDialog.findViewById(R.id.btnSingle);
		
		titleLayout.setVisibility(View.GONE);
		tvText.setText(msg);
		btnOK.setText(btn);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialogListener != null)
					dialogListener.clickok(-1);
				dismiss();
			}
		});
	}
	
	/**
	 * This form shows title in title_layout, leaving its visibility as ok_dialog defines it, and
	 * OK reports flag -1.
	 */
	public Custom_Ok_Dialog(Context context,String title, String msg,String btn) {
		super(context);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialog = mInflater
				.inflate(R.layout.ok_dialog, null);
		setView(myDialog);
		// Assumes the first child of title_layout is a TextView; any other view type there would
		// fail the cast with a ClassCastException.
		LinearLayout titleLayout = myDialog.findViewById(R.id.title_layout);
		((TextView) titleLayout.getChildAt(0)).setText(title);
		TextView tvText = myDialog.findViewById(R.id.tvText);
		Button btnOK = myDialog.findViewById(R.id.btnSingle);
		tvText.setText(msg);
		btnOK.setText(btn);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// clickok runs before dismiss, so the listener acts while the dialog is still
				// showing.
				if (dialogListener != null)
					dialogListener.clickok(-1);
				dismiss();
			}
		});
	}
	
	/**
	 * The request is final so the click handler created below can pass it to clickok.
	 */
	public Custom_Ok_Dialog(Context context, String msg,String btn,final int request) {
		super(context);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialog = mInflater
				.inflate(R.layout.ok_dialog, null);
		setView(myDialog);
		LinearLayout titleLayout = myDialog.findViewById(R.id.title_layout);
		TextView tvText = myDialog.findViewById(R.id.tvText);
		Button btnOK = myDialog.findViewById(R.id.btnSingle);
		titleLayout.setVisibility(View.VISIBLE);
		tvText.setText(msg);
		btnOK.setText(btn);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialogListener != null)
					dialogListener.clickok(request);
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
		Resources mResources = getContext().getResources();
		DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
		// Once the dialog is shown, it is widened to 90 percent of the screen width, cast down to
		// an int; a 1080-pixel screen gives 972 pixels.
		mLayoutParams.width = (int) (mDisplayMetrics.widthPixels * 0.90);
		getWindow().setAttributes(mLayoutParams);
	}
	
	public static void registDialogListener(DialogListener listener) {
		dialogListener = listener;
	}
	
	public static interface DialogListener {
		void clickok(int flag);
	}
}
