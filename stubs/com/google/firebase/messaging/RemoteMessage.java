// Stand-in for Firebase's RemoteMessage (Google's push service cannot be reached here): the data
// payload, built from the extras of the intent that started the messaging service.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> mData = new HashMap<>();

	public RemoteMessage(Bundle extras) {
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value != null)
				mData.put(key, String.valueOf(value));
		}
	}

	public Map<String, String> getData() {
		return mData;
	}
}
