package com.cn.vallator.preview.simpletouchimageview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Taps, double taps and scrolls as android.view.GestureDetector detects them, plus onUp when the
 * last finger leaves the screen.
 */
public class GestureDetector {

	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}

	private final android.view.GestureDetector mDetector;
	private final SimpleOnGestureListener mListener;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mListener = listener;
		// The listener is also an OnDoubleTapListener, so double taps are reported too.
		mDetector = new android.view.GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(ev);
		}
		return handled;
	}
}
