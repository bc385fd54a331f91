/*
 * Shows a message with OK and Cancel buttons, each of which closes the dialog and then notifies a
 * listener. The listener is held in a static field, so every instance shares it and the most
 * recent SetDialogListener call wins.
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
import android.widget.TextView;

public class Custom_OkCancle_Dialog extends AlertDialog {
	private Context mContext;
	/**
	 * Because this field is static it outlives any one dialog. While it is null, a button press
	 * only closes the dialog.
	 */
	private static OkCancelDialogListener dialogListener;

	public Custom_OkCancle_Dialog(Context context, String msg) {
		super(context);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialog = mInflater
				.inflate(R.layout.ok_cancel_warning_dialog, null);
		setView(myDialog);
		
		TextView TvMessage = myDialog.findViewById(R.id.tvText);
		Button btnOK = myDialog.findViewById(R.id.btnOK);
		Button btnCancel = myDialog.findViewById(R.id.btnCancel);
		TvMessage.setText(msg);
		// The dialog is dismissed first, so it is already closing when ok or cancel runs. Closing
		// by any route other than the two buttons calls neither method.
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (dialogListener != null)
					dialogListener.ok();
			}
		});
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (dialogListener != null)
					dialogListener.cancel();
			}
		});
	}
	
	/**
	 * Same as the single-message form, but it also sets both button labels; the first form keeps
	 * the labels from the layout.
	 */
	public Custom_OkCancle_Dialog(Context context, String msg,String okText,String cancelText) {
		super(context);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialog = mInflater
				.inflate(R.layout.ok_cancel_warning_dialog, null);
		setView(myDialog);
		
		TextView TvMessage = myDialog.findViewById(R.id.tvText);
		Button btnOK = myDialog.findViewById(R.id.btnOK);
		Button btnCancel = myDialog.findViewById(R.id.btnCancel);
		btnOK.setText(okText);
		btnCancel.setText(cancelText);
		TvMessage.setText(msg);		
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (dialogListener != null)
					dialogListener.ok();
			}
		});
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (dialogListener != null)
					dialogListener.cancel();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
		Resources mResources = getContext().getResources();
		DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
		// After the dialog is shown, its width is set to 90 percent of the screen width, truncated
		// to an int; a 1080-pixel-wide screen gives 972 pixels.
		mLayoutParams.width = (int) (mDisplayMetrics.widthPixels * 0.90);
		getWindow().setAttributes(mLayoutParams);
	}

	public static void SetDialogListener(OkCancelDialogListener listener) {
		dialogListener = listener;
	}

	public interface OkCancelDialogListener {
		void ok();

		void cancel();
	}
}
