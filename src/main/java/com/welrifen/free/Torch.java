/*
 * Turns the screen into a light: the window is lit at full brightness and kept on while a
 * GestureDetector watches touches. A double tap anywhere finishes the activity.
 */
package com.welrifen.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Flashlight opened by a double tap on the clock screen: a white screen at full brightness. A
 * double tap on it goes back to the clock screen.
 */
public class Torch extends Activity {

	private GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torch);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1.0f is the brightness for this window only; the value is not saved beyond it.
		lp.screenBrightness = 1.0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			// Returning true from onDown lets the detector receive the rest of the gesture, which
			// it needs to recognise a double tap.
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public boolean onDoubleTap(MotionEvent e) {
				finish();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
