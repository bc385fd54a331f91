package com.baidu.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the push server (type: one of TPNSManager.TPNS_TYPE_*).
 * params[0] is the full GET URL, params[1] the uid for mapping and unmapping. The result is the
 * HTTP status, -1 when the server could not be reached.
 */
public class TPNSTask extends AsyncTask<String, Void, Integer> {
	private static final String TAG = TPNSTask.class.getSimpleName();
	private final int type;

	public TPNSTask(Context context, int type) {
		this.type = type;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				while (in.read(new byte[1024]) != -1) {
				}
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "type " + type + " failed: " + e);
		} finally {
			if (conn != null) conn.disconnect();
		}
		Log.i(TAG, "type " + type + " = " + code);
		return code;
	}
}
