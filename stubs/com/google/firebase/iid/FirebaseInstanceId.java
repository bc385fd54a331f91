// Stand-in for Firebase's FirebaseInstanceId (Google's push service cannot be reached here).
// The token is a random UUID made once per install and kept in private preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private final Context mContext;

	private FirebaseInstanceId(Context context) {
		mContext = context;
	}

	/**
	 * Callers pass no context, so the running application is taken from the framework
	 * (ActivityThread.currentApplication, through reflection as it is not public API).
	 */
	public static FirebaseInstanceId getInstance() {
		Context app;
		try {
			app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application", e);
		}
		if (app == null)
			throw new IllegalStateException("no application");
		return new FirebaseInstanceId(app);
	}

	public String getToken() {
		synchronized (FirebaseInstanceId.class) {
			SharedPreferences sp = mContext.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
			String token = sp.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				sp.edit().putString("token", token).commit();
			}
			return token;
		}
	}
}
