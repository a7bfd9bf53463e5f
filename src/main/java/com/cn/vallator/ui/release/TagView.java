package com.cn.vallator.ui.release;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 图片上的标签，点击、长按交给TagViewListener
 */
public abstract class TagView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

	public interface TagViewListener {
		void onTagViewClicked(TagView view, TagInfo info);

		void onTagViewLongClicked(TagView view, TagInfo info);
	}

	protected TextView tvContent;//标签内容，由子类的布局提供
	private TagInfo tagInfo;
	private TagViewListener tagViewListener;
	private final GestureDetector gestureDetector;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setOnLongClickListener(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	/**
	 * Taps and long presses are found here, before the touch listener the picture screen sets to
	 * drag the tag: that listener takes the down event, so View's own click handling never sees it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clicks come from the gesture detector only, so a tap is not reported twice.
		return true;
	}

	public void setData(TagInfo info) {
		tagInfo = info;
		tvContent.setText(info.bname);
	}

	/**
	 * 修改标签内容
	 */
	public void setTagViewContent(String content) {
		tagInfo.bname = content;
		tvContent.setText(content);
	}

	public void setTagViewListener(TagViewListener listener) {
		tagViewListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (tagViewListener != null) {
			tagViewListener.onTagViewClicked(this, tagInfo);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (tagViewListener != null) {
			tagViewListener.onTagViewLongClicked(this, tagInfo);
		}
		return true;
	}
}
