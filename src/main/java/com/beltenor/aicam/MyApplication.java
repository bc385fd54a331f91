package com.beltenor.aicam;

import android.app.Application;

import com.baidu.push.TPNSManager;
import com.tutk.kalay.R;

import org.xutils.x;

/**
 * Starts xUtils before any screen opens, since DbHelperUtil's database needs it.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		// the push server is a stand-in on this machine (res/values/settings.xml)
		TPNSManager.URL = getString(R.string.push_server_url);
	}
}
