package com.beltenor.aicam;

import android.app.Application;

import org.xutils.x;

/**
 * Starts xUtils before any screen opens, since DbHelperUtil's database needs it.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
	}
}
