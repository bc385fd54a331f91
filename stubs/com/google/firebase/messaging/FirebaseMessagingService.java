// Stand-in for Firebase's FirebaseMessagingService (Google's push service cannot be reached here).
// Starting the service with an intent delivers that intent's extras as one data message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	/**
	 * Delivers the message directly on the calling (main) thread, then stops this start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null)
			onMessageReceived(new RemoteMessage(extras));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
