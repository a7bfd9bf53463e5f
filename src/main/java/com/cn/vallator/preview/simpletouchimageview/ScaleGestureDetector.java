package com.cn.vallator.preview.simpletouchimageview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection by android.view.ScaleGestureDetector. onScale also receives the focus point of
 * the pinch.
 */
public class ScaleGestureDetector {

	public static class SimpleOnScaleGestureListener {
		/**
		 * Returning true consumes the step, so the next getScaleFactor() is relative to this event.
		 */
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
		mDetector = new android.view.ScaleGestureDetector(context, new android.view.ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				return listener.onScale(ScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
			}

			@Override
			public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
				return listener.onScaleBegin(ScaleGestureDetector.this);
			}

			@Override
			public void onScaleEnd(android.view.ScaleGestureDetector detector) {
				listener.onScaleEnd(ScaleGestureDetector.this);
			}
		});
		// A double tap toggles the zoom in the browsers, so double-tap-and-drag must not scale.
		mDetector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}
}
