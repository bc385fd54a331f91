/*
 * An empty class with NewApi lint warnings suppressed; it declares no members.
 */
package com.beltenor.aicam.view;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class MyMonitor {
}
