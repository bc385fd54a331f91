/*
 * Shows a splash screen with a countdown and then opens PortalActivity, either when the count runs
 * out or when the skip text is tapped. If a non-empty "userPwd" is stored, a password dialog must
 * succeed before the countdown starts, and cancelling it ends the process.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.kalay.R;

public class SplashActivity extends Activity {
	
	/**
	 * Static, so only the first splash in the process waits 1000 ms before the first tick; later
	 * ones wait 500 ms.
	 */
	private static boolean isFirstLaunch = true;
	private TextView skipTv;

	private Handler mHandler = new Handler();
	private TextView txt;
	private int count = 5;

	/**
	 * Starting from count 5, successive runs one second apart display 4, 3, 2, 1, 0, and the run
	 * after count reaches 0 opens the portal.
	 */
	private Runnable mRunnable = new Runnable() {
	

		@Override
		public void run() {
			if (count > 0) {
				txt.setText(""+(count-1));
				// Removing pending runs first keeps only one tick queued.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 1000);
				count--;
			} else {
				Intent intent = new Intent(SplashActivity.this,PortalActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Finishes at once when the launch only brought an existing task to the front, so the
		// splash does not run again over it.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		
		setContentView(R.layout.splash);

		txt = (TextView) this.findViewById(R.id.txt);
		skipTv=(TextView)findViewById(R.id.skipTv);
		skipTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(mRunnable);
				Intent intent = new Intent(SplashActivity.this,PortalActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

			}
		});
		if(!TextUtils.isEmpty((String) SharedPreferencesUtils.getParam(this,"userPwd",""))){
			AndroidUtils.DigCheckPassword(this,new AndroidUtils.CallBackCDiglog() {
				@Override
				public void resultOk() {
					mHandler.postDelayed(mRunnable, isFirstLaunch? 1000: 500);
				}
				@Override
				public void resultCancel() {
					System.exit(0);
				}
			});
		}else {
			mHandler.postDelayed(mRunnable, isFirstLaunch? 1000: 500);
		}

		isFirstLaunch = false;
	}
	
	@Override
	protected void onDestroy() {
		// Drops a queued tick so it cannot start PortalActivity after the splash is destroyed.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
}
