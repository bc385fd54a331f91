package com.beltenor.aicam.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's own stack of open activities, so they can all be closed at once.
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) instance = new ActivityManager();
		return instance;
	}

	/** Finishes and forgets every activity on the stack. */
	public synchronized void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) activity.finish();
		}
	}
}
