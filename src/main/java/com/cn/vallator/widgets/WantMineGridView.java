/*
 * An AsymmetricGridView that reports when scrolling settles with the last item visible: the
 * constructor installs a scroll listener that checks this and calls the callback set through
 * setOnScrollToBottomListener.
 */
package com.cn.vallator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

public class WantMineGridView extends AsymmetricGridView {

    private float lastX = 0;
    private float lastY = 0;
    private WantScrollView.OnScrollToBottomListener onScrollToBottom;

    public WantMineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This is checked only once the scroll comes to rest; with 20 items, position 19
                // must be the last visible one.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == (getCount() - 1)) {
                    // Without a registered listener, reaching the bottom is ignored.
                    if (onScrollToBottom != null) {
                        onScrollToBottom.onScrollBottomListener(true);
                    }
                }
            }
        });
    }

    public void setOnScrollToBottomListener(WantScrollView.OnScrollToBottomListener listener) {
        onScrollToBottom = listener;
    }

}
