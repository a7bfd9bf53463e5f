/*
 * Click listener shared by the grid adapter's image cells: it reads the cell position from the
 * view tag set in getView and looks up that item in the adapter.
 */
package com.cn.vallator.ui.main.discover;

import android.view.View;

import com.cn.vallator.WantBaseActivity;

public class DiscoverOnClickListener implements View.OnClickListener {
	private final WantBaseActivity mActivity;
	private final DiscoverGridViewAdapter mAdapter;

	public DiscoverOnClickListener(WantBaseActivity activity, DiscoverGridViewAdapter discoverGridViewAdapter) {
		mActivity = activity;
		mAdapter = discoverGridViewAdapter;
	}

	@Override
	public void onClick(View view) {
		// The tag must be an Integer. A missing tag makes the unboxing throw a
		// NullPointerException.
		int position = (int) view.getTag();
		mAdapter.getItem(position);
	}
}
