package com.cn.vallator.preview.simpletouchimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片浏览的ViewPager，页面切换时同时告知之前的页面位置
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position, int prePosition);

		/**
		 * @param state SCROLL_STATE_IDLE (0), SCROLL_STATE_DRAGGING (1) or SCROLL_STATE_SETTLING (2)
		 */
		void onPageScrollStateChanged(int state);
	}

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener == null ? null : new android.support.v4.view.ViewPager.OnPageChangeListener() {
			private int prePosition = getCurrentItem();
			private int scrollState = SCROLL_STATE_IDLE;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The support pager also reports a scroll when it lays out its first page; only a
				// running swipe counts, or the browsers would ignore taps until the first swipe.
				if (scrollState != SCROLL_STATE_IDLE) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				int pre = prePosition;
				prePosition = position;
				listener.onPageSelected(position, pre);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				listener.onPageScrollStateChanged(state);
			}
		});
	}
}
