package com.tutk.kalay.camera;

import android.graphics.Bitmap;

/**
 * Receives the state of a camera's list entry, with its picture when there is one.
 */
public interface IState {
	void getState(int state, Bitmap bmp);
}
