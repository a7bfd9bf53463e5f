/*
 * Shows a list of picture URLs from the launching intent in a full-screen pager, with pinch zoom,
 * double-tap zoom and panning on each page. Each page's ImageViewTouch gets its page index as its
 * view id, and the touch handlers use that id with mCurPos to find the visible page. One touch
 * listener on the pager feeds a gesture detector and a scale detector. It passes the event on to
 * the pager only when the current image does not overflow both edges, so a zoomed image pans
 * instead of turning the page. All listeners share the mOnScale and mOnPagerScroll flags, which
 * stop pinch, pan and paging from acting on the same touches.
 */
package com.cn.vallator.ui.imgpre;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.preview.simpletouchimageview.GestureDetector;
import com.cn.vallator.preview.simpletouchimageview.ImageViewTouch;
import com.cn.vallator.preview.simpletouchimageview.PagerAdapter;
import com.cn.vallator.preview.simpletouchimageview.ScaleGestureDetector;
import com.cn.vallator.preview.simpletouchimageview.ViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class GoodsPricuteActivity extends WantBaseActivity {

	/**
	 * Picture URLs read from the "picture_list" intent extra. Page positions index into this list.
	 */
	private ArrayList<String> pricuteList;
	private ArrayList<String> listIcon, list;
	private ViewPager viewPager;
	private String add_launc;
	/**
	 * Screen size in pixels, used as the target decode size for every page's image.
	 */
	private int width, height;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	/**
	 * Index of the selected page. It is also the view id of that page's ImageViewTouch, which is
	 * how the handlers find it.
	 */
	protected int mCurPos = 0;

	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;

	// detect scaling action
	private boolean mOnScale = false;

	// detect view pager scolling action
	private boolean mOnPagerScroll = false;

	// whether current on pause flag
	private boolean mPaused;

	private ImageLoader imageLoader;

	public static String GOODSPRICUTEPOSITION = "goodsposition";
	private PagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_pricute_activity);
		pricuteList = getIntent().getStringArrayListExtra("picture_list");
		// Width and height are read before the adapter is built, because the adapter's constructor
		// copies them into its decode size.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		imageLoader = ImageLoader.getInstance();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new PagerAdapterImage(pricuteList);
		viewPager.setAdapter(adapter);
		setListener();
		initToolbar();
	}

	@Override
	public void initToolbar() {
		super.initToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title shows the one-based page over the picture count, for example "1/5" on the
		// first of five pictures.
		getSupportActionBar().setTitle(mCurPos + 1 + "/" + pricuteList.size());
	}

	private void setListener() {
		mPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position, int prePosition) {
				// Storing the position here is what points every touch handler at the newly shown
				// page.
				mCurPos = position;
				viewPager.setCurrentItem(position);
				getSupportActionBar().setTitle(mCurPos + 1 + "/" + pricuteList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any scroll movement marks the pager as scrolling. The touch listener then stops
				// feeding the pan and pinch detectors for the rest of the swipe.
				mOnPagerScroll = true;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only a drag keeps the flag set; settling or idle clears it, so gestures are
				// accepted again.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mOnPagerScroll = true;
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					mOnPagerScroll = false;
				} else {
					mOnPagerScroll = false;
				}
			}
		};
		viewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(viewPager);
	}

	private void setupOnTouchListeners(View rootView) {
		// The scale detector is created only on API level 7 and above, and the touch listener
		// repeats the same check before using it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean preventParentTouch = true;

				// Taps and pans are ignored while a pinch is in progress or while the pager is
				// being swiped.
				if (!mOnScale && !mOnPagerScroll) {
					mGestureDetector.onTouchEvent(event);
				}
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1 && !mOnPagerScroll) {
					mScaleGestureDetector.onTouchEvent(event);
				}

				ImageViewTouch imageView = getCurrentImageViewTouch(mCurPos);
				if (imageView != null) {
					// If there is no bitmap yet, or the bitmap is narrower than 300 pixels, the
					// event is left unconsumed and this listener does not pass it to the pager.
					if (imageView.mBitmapDisplayed.getBitmap() == null) {
						preventParentTouch = false;
					} else if (imageView.mBitmapDisplayed.getBitmap().getWidth() < 300) {
						preventParentTouch = false;
					} else {
						if (!mOnScale) {
							// The bitmap rectangle is mapped through the image matrix to get its
							// on-screen bounds. Example: with a view width of 1080, a mapped left
							// of -200 and right of 1400 means both edges are off screen, so the
							// pager gets nothing and the drag pans the image. With left at 0, the
							// pager gets the event and a swipe can turn the page. The 0.1 margin
							// absorbs float rounding.
							Matrix m = imageView.getImageViewMatrix();
							RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());
							m.mapRect(rect);
							// let the pager handle the touch unless the zoomed image overflows on both sides
							if (rect.right > imageView.getWidth() + 0.1 && rect.left < -0.1) {

							} else {
								try{
									viewPager.onTouchEvent(event);
								}catch(ArrayIndexOutOfBoundsException e){

								}
							}
						}
					}
				}
				return preventParentTouch;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	// detect pinch zoom, pinch zoom will remove even single tap and pan actions
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * The last computed scale and focus point, kept so onScaleEnd can clamp the zoom and
		 * settle at the spot where the pinch ended.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScale(ScaleGestureDetector detector,float focusX,float focusY) {
			boolean preventParentTouch = true;
			ImageViewTouch imageView = getCurrentImageViewTouch(mCurPos);
			if (imageView != null) {
				if (imageView.mBitmapDisplayed.getBitmap() == null) {
					preventParentTouch = false;
				} else if (imageView.mBitmapDisplayed.getBitmap().getWidth() < 300) {
					preventParentTouch = false;
				} else {
					// The new scale is the current scale times the detector's factor, for example
					// 2.0 × 1.1 = 2.2. It is applied to the view only while the pinch is in
					// progress.
					float scale = imageView.getScale()
							* detector.getScaleFactor();
					currentScale = scale;
					currentMiddleX = focusX;
					currentMiddleY = focusY;
					if (detector.isInProgress()) {
						imageView.zoomToNoCenter(scale, focusX, focusY);
					}
				}
			}
			return preventParentTouch;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Cleared in onScaleEnd. While it is true, the touch listener neither feeds taps and
			// pans nor passes events to the pager.
			mOnScale = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageViewTouch(mCurPos);
			if (imageView != null) {
				if (imageView.mBitmapDisplayed.getBitmap() != null) {
					if (imageView.mBitmapDisplayed.getBitmap().getWidth() >= 300) {
						// A scale outside the limits is animated back and then fixed at the limit.
						// Example: with mMaxZoom 3 and currentScale 4.5, the animation call gets
						// 1.5 and 1, then the scale is set to 3. Below mMinZoom, the animation
						// call gets currentScale and mMinZoom directly.
						if (currentScale > imageView.mMaxZoom) {
							imageView.zoomToNoCenterWithAni(currentScale
									/ imageView.mMaxZoom, 1, currentMiddleX,
									currentMiddleY);
							currentScale = imageView.mMaxZoom;
							imageView.zoomToNoCenterValue(currentScale,
									currentMiddleX, currentMiddleY);
						} else if (currentScale < imageView.mMinZoom) {
							imageView.zoomToNoCenterWithAni(currentScale,
									imageView.mMinZoom, currentMiddleX,
									currentMiddleY);
							currentScale = imageView.mMinZoom;
							imageView.zoomToNoCenterValue(currentScale,
									currentMiddleX, currentMiddleY);
						} else {
							imageView.zoomToNoCenter(currentScale,
									currentMiddleX, currentMiddleY);
						}
						imageView.center(true, true);

						// The flag is cleared only 300 ms later, so lifting the fingers after a
						// pinch does not register as a pan or a page swipe.
						imageView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mOnScale = false;
							}
						}, 300);
					} else {
						mOnScale = false;
					}
				} else {
					mOnScale = false;
				}
			} else {
				mOnScale = false;
			}
		}
	};

	/**
	 * This works because instantiateItem sets each ImageViewTouch id to its position. It returns
	 * null when that page is not attached to the pager.
	 */
	private ImageViewTouch getCurrentImageViewTouch(int pos) {
		return (ImageViewTouch) viewPager.findViewById(pos);
	}

	// detect single tap action, double tap action and pan action
	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean preventParentTouch = false;
			if (!mPaused) {
				ImageViewTouch imageView = getCurrentImageViewTouch(mCurPos);
				// A missing page view or an image narrower than 300 pixels still consumes the
				// double tap; only a bitmap that has not loaded yet lets the tap pass.
				if (imageView == null) {
					preventParentTouch = true;
				} else if (imageView.mBitmapDisplayed.getBitmap() == null) {
					preventParentTouch = false;
				} else if (imageView.mBitmapDisplayed.getBitmap().getWidth() < 300) {
					preventParentTouch = true;
				} else {
					// When the base zoom is below 1, a double tap toggles between scale 1 and
					// scale 3 around the tap point, split at 2. Otherwise it toggles between
					// mMinZoom and mMaxZoom, split at their midpoint. Example: with limits 1 and 3
					// the midpoint is 2, so at 2.5 the image returns to 1, and at 1.2 it zooms to
					// 3 at the tap.
					if (imageView.mBaseZoom < 1f) {
						if (imageView.getScale() > 2f) {
							imageView.zoomTo(1f);
						} else {
							imageView.zoomToPoint(3f, e.getX(), e.getY());
						}
					} else {
						if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
							imageView.zoomTo(imageView.mMinZoom);
						} else {
							imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
									e.getY());
						}
					}
					preventParentTouch = true;
				}
			}
			return preventParentTouch;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean preventParentTouch = true;
			// Pans are skipped entirely during a pinch, and true is returned so the event stays
			// consumed.
			if (!mOnScale) {
				if (mPaused) {
					preventParentTouch = false;
				} else {
					ImageViewTouch imageView = getCurrentImageViewTouch(mCurPos);
					if (imageView != null) {
						if (imageView.mBitmapDisplayed.getBitmap() == null) {
							preventParentTouch = false;
						} else if (imageView.mBitmapDisplayed.getBitmap()
								.getWidth() < 300) {
							preventParentTouch = false;
						} else {
							// The image moves by the negated scroll distances and is then
							// re-centred.
							imageView.panBy(-distanceX, -distanceY);
							imageView.center(true, true);
							imageView.center(true, true);
						}
					}
				}
			}
			return preventParentTouch;
		}
	}

	/**
	 * Loads the URL at position with the screen-sized target. The wheel shows while loading and
	 * hides on failure or completion; a cancelled load leaves it as it is. On completion, the
	 * bitmap is passed to imagetouch through setImageBitmapResetBase with true.
	 */
	public void updateView(final ImageViewTouch imagetouch,
						   ImageSize localImageSize, final int position, final ProgressWheel pb) {
		// The progress wheel is hidden when loading completes or fails.
		imageLoader.loadImage(pricuteList.get(position), localImageSize,
				WantApplication.options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pb.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						pb.setVisibility(View.GONE);
						imagetouch.setImageBitmapResetBase(loadedImage, true);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Only the page at mCurPos is handled: its displayed bitmap is recycled, then the view is
		// cleared.
		ImageViewTouch imagetouch = getCurrentImageViewTouch(mCurPos);
		if(imagetouch != null){
			imagetouch.mBitmapDisplayed.recycle();
			imagetouch.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates one page per URL as the pager needs it. Each page has its own ImageViewTouch and
	 * progress wheel.
	 */
	class PagerAdapterImage extends PagerAdapter {
		private ArrayList<String> list;
		private LayoutInflater inflater;
		private final ImageSize localImageSize;

		public PagerAdapterImage(ArrayList<String> list) {
			this.list = list;
			inflater = getLayoutInflater();
			// The constructor reads the activity's width and height, so the adapter must be built
			// after onCreate sets them.
			localImageSize = new ImageSize(width, height);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public Object instantiateItem(View view, final int position) {
			View itemView = inflater.inflate(R.layout.viewpage_item_activity, null);
			final ImageViewTouch imagetouch = (ImageViewTouch) itemView.findViewById(R.id.imagetouch);
			final ProgressWheel pb = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
			// The id set here is the lookup key that getCurrentImageViewTouch uses.
			imagetouch.setId(position);
			updateView(imagetouch, localImageSize, position, pb);
			((ViewPager) view).addView(itemView, 0);
			return itemView;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the page matches when the view
			// equals the object.
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so page state is not kept across a restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

}
