package com.cn.vallator.preview.simpletouchimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件
 * <p>
 * The shown matrix is the base matrix, which fits the bitmap into the view and centers it, followed
 * by the supplementary matrix, which holds the user's zoom and pan. Scales are those of the
 * supplementary matrix, so 1 means "fitted".
 */
public class ImageViewTouch extends ImageView {

	/** The bitmap that is shown, or null. */
	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public void recycle() {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	private static final int ANIMATION_DURATION = 300;

	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();

	/** Scale of the base matrix: below 1 when the bitmap is larger than the view. */
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	// A bitmap set before the first layout waits here until the view has a size.
	private Runnable mOnLayoutRunnable;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		}
	}

	/**
	 * Shows the bitmap fitted to the view. With resetSupp the previous zoom and pan are dropped.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		mBaseMatrix.reset();
		if (bitmap != null) {
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			mBaseZoom = Math.min(viewWidth / w, viewHeight / h);
			mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
			mBaseMatrix.postTranslate((viewWidth - w * mBaseZoom) / 2f, (viewHeight - h * mBaseZoom) / 2f);
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		mBitmapDisplayed.setBitmap(bitmap);
		setImageBitmap(bitmap);
		setImageMatrix(getImageViewMatrix());
	}

	/** Removes the bitmap from the view, for example after mBitmapDisplayed.recycle(). */
	public void clear() {
		mOnLayoutRunnable = null;
		mBitmapDisplayed.setBitmap(null);
		setImageDrawable(null);
	}

	/** Base matrix followed by the supplementary matrix; the returned object is reused. */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** Zooms around the view's center, kept within mMinZoom..mMaxZoom, and centers the image. */
	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms around (x, y), kept within mMinZoom..mMaxZoom, and centers the image. */
	public void zoomToPoint(float scale, float x, float y) {
		scale = Math.max(mMinZoom, Math.min(scale, mMaxZoom));
		zoomToNoCenterValue(scale, x, y);
		center(true, true);
	}

	/**
	 * Zooms around (centerX, centerY) without limits or centering, as a pinch runs, and shows it.
	 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Sets the zoom like zoomToNoCenter but leaves showing it to the next center or zoom call.
	 */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
	}

	/**
	 * Animates the view from fromScale to toScale times its size around (centerX, centerY). Scales
	 * are relative to the zoom that is set next, so a pinch past a limit springs back to it.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
		animation.setDuration(ANIMATION_DURATION);
		startAnimation(animation);
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * An image smaller than the view is centered on that axis; a larger one is moved so that no gap
	 * shows at its edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			deltaY = centerDelta(rect.top, rect.bottom, getHeight());
		}
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth());
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	private static float centerDelta(float start, float end, int viewSize) {
		if (end - start < viewSize) {
			return (viewSize - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
