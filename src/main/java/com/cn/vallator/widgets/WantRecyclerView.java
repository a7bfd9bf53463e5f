/*
 * A RecyclerView whose constructors only pass their arguments to RecyclerView, plus a setter that
 * keeps a reference to a BaseFragment.
 */
package com.cn.vallator.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.cn.vallator.ui.BaseFragment;

public class WantRecyclerView extends RecyclerView {

    /**
     * This stays null until setBaseFragment is called, and each call replaces any earlier
     * fragment.
     */
    private BaseFragment mFragment;

    public WantRecyclerView(Context context) {
        super(context);
    }

    public WantRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WantRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBaseFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

}
