/*
 * Shows a full-screen gallery of released pictures that the user can swipe through and zoom, using
 * a list of pictures and a start index taken from the launching Intent. onCreate reads both extras
 * and measures the screen. It then builds an adapter that inflates one page per picture and loads
 * each bitmap at screen size through ImageLoader. A single touch listener on the pager sends
 * events to a gesture detector (pan, double tap) and a scale detector (pinch), and passes them to
 * the pager only once an image edge shows. The shared flags mOnScale and mOnPagerScroll keep these
 * handlers from acting at the same time, and mCurPosition drives the title, the counts and the
 * detail link.
 */
package com.cn.vallator.ui.imgpre;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.ReleasePicture;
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
import java.util.List;

/**
 * 浏览发布的图片，可左右切换和缩放
 */
public class ReleasePictureActivity extends WantBaseActivity {

	/**
	 * The caller must put a Serializable List of ReleasePicture under RELEASE_LIST and the start
	 * index under RELEASE_PICTURE_POSITION; a missing index defaults to 0.
	 */
	public static  String RELEASE_PICTURE_POSITION = "goodsposition";
	public static  String RELEASE_LIST = "picture_list";
	
	private ImageLoader imageLoader;
	private TextView mPraiseCount;
	private TextView mCommentCount;
	private TextView mIntoDetail;
	
	private int width;
	private int height;
	private PagerAdapter adapter;
	/**
	 * Index of the page on screen; the title, counts, detail id and the current image view lookup
	 * all read it, so it must stay inside itemPictures.
	 */
	protected int mCurPosition = 0;
	
	
	private ArrayList<String> pricuteList;
	private List<ReleasePicture> itemPictures;
	private List<Bitmap> listBitmap = new ArrayList<Bitmap>();
	private ViewPager viewPager;

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private ViewPager.OnPageChangeListener mPageChangeListener;


	/**
	 * mOnScale is true from the start of a pinch until 300 ms after it ends; mOnPagerScroll is
	 * true while the pager is dragged or scrolled.
	 */
	private boolean mOnScale = false;
	private boolean mOnPagerScroll = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, because the feature cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_pricute_activity);
		// itemPictures must be non-null and non-empty, since the title and setBottomViewData read
		// from it while onCreate is still running.
		itemPictures = (List<ReleasePicture>) getIntent().getSerializableExtra(RELEASE_LIST);
		mCurPosition = getIntent().getIntExtra(RELEASE_PICTURE_POSITION, 0);
		DisplayMetrics display = new DisplayMetrics();
		// The screen size in pixels becomes the decode target size for every page.
		getWindowManager().getDefaultDisplay().getMetrics(display);
		width = display.widthPixels;
		height = display.heightPixels;
		imageLoader = ImageLoader.getInstance();
		initView();
		adapter = new PagerAdapterImage(itemPictures);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(mCurPosition);
		setBottomViewData();

		setListener();
		initToolbar();
	}
	
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mIntoDetail = (TextView) findViewById(R.id.into_release_detail);
		mPraiseCount = (TextView) findViewById(R.id.release_praise_count);
		mCommentCount = (TextView) findViewById(R.id.release_comment_count);
	}

	@Override
	public void initToolbar() {
		super.initToolbar();
		mToolbar.setBackgroundColor(getResources().getColor(R.color.release_picture_toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title counts from one, e.g. mCurPosition 0 of 5 pictures shows "1/5".
		getSupportActionBar().setTitle(mCurPosition+1 + "/" + itemPictures.size());

	}
	
	private void setListener(){
		mIntoDetail.setOnClickListener(this);

		mPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position, int prePosition) {
				// Every page change resyncs the stored index, the title and the bottom counts, so
				// they always describe the visible picture.
				mCurPosition = position;
				viewPager.setCurrentItem(position);
				getSupportActionBar().setTitle(mCurPosition+1 + "/" + itemPictures.size());
				setBottomViewData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any scroll callback marks the pager as moving, which turns off pan, tap and
				// pinch detection in the touch listener.
				mOnPagerScroll = true;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 1: dragging, 2: settling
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

	private void setBottomViewData() {
		// Appending "" turns the numeric counts into text for the TextViews.
		mPraiseCount.setText(itemPictures.get(mCurPosition).getPraiseCount() + "");
		mCommentCount.setText(itemPictures.get(mCurPosition).getCommentCount() + "");
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.into_release_detail:
				Intent intent = getNewIntent(WantReleaseDetail.class);
				// The detail screen receives the release id of the picture on screen and is
				// started with request code 1001.
				intent.putExtra("releaseimageid", itemPictures.get(mCurPosition).getReleaseId());
				startActivityForResult(intent, 1001);
			break;
		}
	}




	class PagerAdapterImage extends PagerAdapter{
		private List<ReleasePicture> list;
		private LayoutInflater inflater;
		private final ImageSize localImageSize;
		public PagerAdapterImage(List<ReleasePicture> list) {
			this.list = list;
			this.inflater =  getLayoutInflater();
			// Every page decodes its image to the screen size measured in onCreate.
			localImageSize = new ImageSize(width, height);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// The page is inflated without a parent and added to the pager by hand below.
			View itemView = inflater.inflate(R.layout.viewpage_item_activity, null);
			final ImageViewTouch imagetouch = (ImageViewTouch) itemView.findViewById(R.id.imagetouch);
			final ProgressWheel wheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);

			// Giving the image view its page position as its id is how getCurrentImageViewTouch
			// finds it later; for example, page 2 gets id 2.
			imagetouch.setId(position);
			updateView(imagetouch, localImageSize, position, wheel);
			((ViewPager) view).addView(itemView, 0);
			return itemView;
		}
		
		@Override
		public void  destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void  finishUpdate(View container) {
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a plain equality check
			// pairs each view with its key.
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so pages are rebuilt from the list rather than restored.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}
		
		/**
		 * 更新view
		 * @param imagetouch
		 * @param localImageSize
		 * @param position
		 * @param wheel
		 */
		public void updateView(final ImageViewTouch imagetouch, ImageSize localImageSize, final int position, final ProgressWheel wheel){
			
			// Loading is asynchronous. The wheel shows on start and hides on failure or
			// completion, and completion puts the bitmap into the image view with its base matrix
			// reset.
			imageLoader.loadImage(list.get(position).getReleaseImageUrl(), localImageSize, WantApplication.options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					wheel.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					wheel.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					wheel.setVisibility(View.GONE);
					imagetouch.setImageBitmapResetBase(loadedImage, true);
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}


	private void setupOnTouchListeners(View rootView) {
		// The scale detector exists only on API 7 and up, and the touch listener checks the same
		// condition before using it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Pan and tap detection run only while no pinch and no pager swipe is in progress.
				if (!mOnScale && !mOnPagerScroll){
					mGestureDetector.onTouchEvent(event);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
					if (!mOnPagerScroll){
						mScaleGestureDetector.onTouchEvent(event);
					}
				}

				ImageViewTouch imageView= getCurrentImageViewTouch(mCurPosition);
				// The result stays true and consumes the event when no image view is found or the
				// image is wide enough. It becomes false when there is no bitmap or the bitmap is
				// under 300 px wide.
				boolean preventParentTouch = true;
				if (imageView != null){
					if (imageView.mBitmapDisplayed.getBitmap() == null) {
						preventParentTouch = false;
					}else if ( imageView.mBitmapDisplayed.getBitmap().getWidth() < 300) {
						preventParentTouch = false;
					}else if (!mOnScale) {
						// The bitmap bounds are mapped through the image matrix into view space.
						// The event goes to the pager when either edge shows: with a view width of
						// 1080, a rect from 0 to 2000 forwards, but -500 to 1500 does not and only
						// pans.
						Matrix m = imageView.getImageViewMatrix();
						RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());
						m.mapRect(rect);
						// 图片已到边缘时交给ViewPager翻页
						if (!(rect.right > imageView.getWidth() + .1) || !(rect.left < -.1)) {
							// Any ArrayIndexOutOfBoundsException from the pager's touch handling
							// is ignored and that event is dropped.
							try {
								viewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
							}
						}
					}
				}

				return preventParentTouch;
			}
		};


		rootView.setOnTouchListener(rootListener);
	}


	/**
	 * Returns null when no attached view has this position as its id.
	 */
	private ImageViewTouch getCurrentImageViewTouch(int position) {
		return (ImageViewTouch) viewPager.findViewById(position);
	}



    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// During a pinch, scroll events are consumed without panning.
			if (mOnScale){
				return true;
			}
			ImageViewTouch imageView= getCurrentImageViewTouch(mCurPosition);
			boolean preventParentTouch = true;
			if (imageView != null){
				if (imageView.mBitmapDisplayed.getBitmap() == null) {
					preventParentTouch = false;
				}else if ( imageView.mBitmapDisplayed.getBitmap().getWidth() < 300) {
					preventParentTouch = false;
				}else if (!mOnScale) {
					imageView.panBy(-distanceX,-distanceY);
					imageView.center(true,true);
					imageView.center(true,true);
				}
			}

			return preventParentTouch;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

        @Override
        public boolean onDoubleTap(MotionEvent e) {
			boolean preventParentTouch = true;
            ImageViewTouch imageView= getCurrentImageViewTouch(mCurPosition);
            if (imageView != null){
				if (imageView.mBitmapDisplayed.getBitmap() == null) {
                    preventParentTouch = false;
				}else if ( imageView.mBitmapDisplayed.getBitmap().getWidth() >= 300) {
					// Double tap toggles zoom. If the base zoom is below 1, a scale above 2 resets
					// to 1, otherwise it zooms 3x at the tap. Otherwise the threshold is the
					// midpoint of min and max: with min 1 and max 4 (midpoint 2.5), scale 3 zooms
					// out to 1 and scale 1.5 zooms to 4 at the tap.
					if (imageView.mBaseZoom < 1.f) {
						if (imageView.getScale() > 2.f) {
							imageView.zoomTo(1f);
						} else {
							imageView.zoomToPoint(3f, e.getX(), e.getY());
						}
					} else {
						if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
							imageView.zoomTo(imageView.mMinZoom);
						} else {
							imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
						}
					}
                }
            }

            return preventParentTouch;
        }
    }


	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * The last scale and focus point from onScale, which onScaleEnd uses to snap the zoom back
		 * inside its limits.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView= getCurrentImageViewTouch(mCurPosition);
			if (imageView != null) {
				if (imageView.mBitmapDisplayed.getBitmap() == null) {
					mOnScale = false;
				} else if ( imageView.mBitmapDisplayed.getBitmap().getWidth() < 300) {
					mOnScale = false;
				} else {
					// A pinch past a limit is brought back to it. For example, with max 4 and
					// currentScale 5, zoomToNoCenterWithAni gets 1.25 and 1, and the scale is then
					// set to exactly 4.
					if (currentScale > imageView.mMaxZoom) {
						imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom, 1f, currentMiddleX, currentMiddleY);
						currentScale = imageView.mMaxZoom;
						imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
					} else if (currentScale < imageView.mMinZoom) {
						imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
						currentScale = imageView.mMinZoom;
						imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
					} else {
						imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
					}
					imageView.center(true, true);
					// Clearing mOnScale 300 ms late keeps pan and tap detection off while the
					// fingers lift after a pinch.
					imageView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mOnScale = false;
						}
					}, 300);
				}
			} else {
				mOnScale = false;
			}

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Setting the flag here stops the touch listener from feeding the gesture detector
			// during the pinch.
			mOnScale = true;
			return true;
		}

        @Override
        public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {

            boolean preventParentTouch = true;
            ImageViewTouch imageView= getCurrentImageViewTouch(mCurPosition);
            if (imageView != null) {
				if (imageView.mBitmapDisplayed.getBitmap() == null) {
                    preventParentTouch = false;
				}else if ( imageView.mBitmapDisplayed.getBitmap().getWidth() < 300) {
                    preventParentTouch = false;
				}else {
					// The new scale is the current scale times the step factor, e.g. 2.0 × 1.1 =
					// 2.2. It is applied around the focus point without centring and saved for
					// onScaleEnd.
					float scale = imageView.getScale() * detector.getScaleFactor();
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
    }




    /**
     * 释放内存
     * */
	@Override
	protected void onDestroy() {
		// Before teardown, the bitmap of the page found for mCurPosition is recycled and its view
		// cleared.
		ImageViewTouch imageView= getCurrentImageViewTouch(mCurPosition);
		if (imageView != null) {
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
