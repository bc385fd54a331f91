/*
 * Shows a message with one button that notifies a static listener and then closes the dialog, and
 * lets the soft keyboard appear while it is shown. The request code passed to the listener tells
 * which dialog was answered: -1 from the untitled form, or the caller's value from the titled
 * form.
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

public class Custom_OkPW_Dialog extends AlertDialog {
	private Context mContext;
	/**
	 * All instances share this listener through registDialogListener. While it is null, the button
	 * only closes the dialog.
	 */
	private static DialogListener dialogListener;
	
	public Custom_OkPW_Dialog(Context context, String msg,String btn) {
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
				// The listener runs before dismiss, the reverse of Custom_OkCancle_Dialog, so it
				// runs while the dialog is still showing.
				if (dialogListener != null)
					dialogListener.clickyes(-1);
				dismiss();
			}
		});
	}
	
	/**
	 * The request value is captured as final so the click handler can pass it back later.
	 */
	public Custom_OkPW_Dialog(Context context, String msg,String btn,final int request) {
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
		// Unlike the first form, this one makes the title area visible, but it sets no title text
		// here.
		titleLayout.setVisibility(View.VISIBLE);
		tvText.setText(msg);
		btnOK.setText(btn);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialogListener != null)
					dialogListener.clickyes(request);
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
		// After show, the width is set to 90 percent of the screen width; a 720-pixel screen gives
		// 648 pixels.
		mLayoutParams.width = (int) (mDisplayMetrics.widthPixels * 0.90);
		getWindow().setAttributes(mLayoutParams);
		// Allow the soft keyboard to show for input in this dialog
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	public static void registDialogListener(DialogListener listener) {
		dialogListener = listener;
	}
	
	public static interface DialogListener {
		void clickyes(int request);
	}
}
