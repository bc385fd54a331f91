/*
 * Builds a two-button confirm dialog with a message and reports the outcome to one registered
 * listener as a left or right click. A button press sets isClickLeft to false before reporting,
 * and onDetachedFromWindow reports a left click only while that flag is still true, so each
 * closing yields one report. The buttons do not dismiss the dialog; closing it is left to the
 * listener or the user.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Custom_Dialog_Edit extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {
	boolean isCancel;
	String content_txt;
	String left_txt;
	String right_txt;
	String title_txt;
	String hint;
	boolean isPassword;
	EditText edit_tv;
	Context mContext;
	/**
	 * Starts true, so closing the dialog any way other than the two buttons still counts as a
	 * left click.
	 */
	boolean isClickLeft = true;
	public Custom_Dialog_Edit(Context context, String content,
			String left, String right, boolean cancel) {
		super(context);
		mContext = context;
		content_txt = content;
		left_txt = left;
		right_txt = right;
		isCancel = cancel;
		
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialog = mInflater
				.inflate(R.layout.ok_cancel_warning_dialog, null);
		
		TextView tvtitle = myDialog.findViewById(R.id.tvText);
		
		if (content_txt != null) {
			tvtitle.setVisibility(View.VISIBLE);
			tvtitle.setText(content_txt);
		}
		
		Button btnCancel = myDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(button_click_listener);
		btnCancel.setText(left_txt);
		Button btnOk = myDialog.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(button_click_listener);
		btnOk.setText(right_txt);
		// When cancel is true, a touch outside closes the dialog, which then reaches
		// onDetachedFromWindow and is reported as a left click.
		setCanceledOnTouchOutside(isCancel);
		setView(myDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the view set in the constructor with a new copy of the same layout and wires it
		// again, so the controls shown after creation are the ones bound here.
		setContentView(R.layout.ok_cancel_warning_dialog);
		
		TextView tvtitle = findViewById(R.id.tvText);
		if (content_txt != null) {
			tvtitle.setVisibility(View.VISIBLE);
			tvtitle.setText(content_txt);
		}
		
		Button btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(button_click_listener);
		btnCancel.setText(left_txt);
		Button btnOk = findViewById(R.id.btnOK);
		btnOk.setOnClickListener(button_click_listener);
		btnOk.setText(right_txt);
		setCanceledOnTouchOutside(isCancel);
	}
	
	private android.view.View.OnClickListener button_click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			switch (v.getId()) {
			case R.id.btnCancel:
			{
				// reported here, so leaving the window does not report it again
				isClickLeft = false;
				left_button_click(Custom_Dialog_Edit.this);
			}
			break;

			case R.id.btnOK:
			{
				isClickLeft = false;
				right_button_click(Custom_Dialog_Edit.this,"");
			}
			break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	// Leaving the window without pressing OK counts as a left-button click
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow(); 
		if (isClickLeft) {
			left_button_click(this);
		}
		
	}

	/**
	 * Both report methods call the listener without a null check, so setOn_button_click_Listener
	 * must be called before the dialog can be clicked or closed.
	 */
	public void left_button_click(DialogInterface di) {
		On_button_click_listener.left_click();
	}
	
	public void right_button_click(DialogInterface di,String input) {
		On_button_click_listener.right_click();
	}
	
	On_button_click_listener On_button_click_listener;
	
	public void setOn_button_click_Listener(On_button_click_listener l) { 
		On_button_click_listener = l;
	}
	
	 /**
	  * left_click covers the left button and every close made without a button press; right_click
	  * covers only the right button.
	  */
	 public interface On_button_click_listener
	  {
	    public abstract void left_click();

	    public abstract void right_click();
	  }
}
