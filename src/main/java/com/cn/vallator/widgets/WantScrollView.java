/*
 * A ScrollView that tells one listener when its content first reaches the bottom and again when it
 * leaves the bottom. It does this by comparing the scroll offset plus its own height against the
 * measured height of its only child on every scroll change.
 */
package com.cn.vallator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知监听者的ScrollView
 */
public class WantScrollView extends ScrollView {

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }

    private OnScrollToBottomListener onScrollToBottom;
    /**
     * Starts false, so the first callback only comes on actually reaching the bottom.
     */
    private boolean isBottom;

    public WantScrollView(Context context) {
        super(context);
    }

    public WantScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WantScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept; passing null turns the callback off.
     */
    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        onScrollToBottom = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no child laid out there is nothing to measure, so the change is ignored.
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // Reports once on reaching the bottom and once on leaving it, not on every frame.
        boolean bottom = t + getHeight() >= child.getMeasuredHeight();
        // Example: for a 2000 px child in an 800 px view, t = 1200 gives 2000 >= 2000, so one true
        // report; scrolling back to 1100 gives one false report.
        if (bottom != isBottom) {
            isBottom = bottom;
            if (onScrollToBottom != null) {
                onScrollToBottom.onScrollBottomListener(bottom);
            }
        }
    }
}
