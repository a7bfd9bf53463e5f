/*
 * Adapter for a staggered discover grid. The constructor schedules a request with code "1001" 200
 * ms later. onResponse reads the body on OkHttp's thread, then on the UI thread replaces the list
 * with the parsed WantDiscover items and refreshes the grid. onDiscoverLoad instead appends the
 * rows of a Sprinkles query result. Each item gets one of two cell heights, chosen at random the
 * first time it is shown and then kept. Image taps go to a shared DiscoverOnClickListener, which
 * finds the item through the position stored in the view tag.
 */
package com.cn.vallator.ui.main.discover;

import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.WantDiscover;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.model.WantParseUtil;
import com.cn.vallator.utils.WantLocalDisplay;
import com.cn.vallator.utils.WantUtils;
import com.etsy.android.grid.StaggeredGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.romainpiel.shimmer.ShimmerTextView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ManyQuery;

public class DiscoverGridViewAdapter extends BaseAdapter implements Callback {
	private final WantBaseActivity mActivity;
	private final LayoutInflater mInflater;
	private final DiscoverOnClickListener mListener;
	private final ArrayList<WantDiscover> mAllList;
	private final StaggeredGridView mGridView;
	private final DiscoverFragment mDiscoverFragment;
	private final LoaderManager mLoadManager;
	/**
	 * Appends every row of the query result without clearing the list first, then redraws the
	 * grid.
	 */
	private ManyQuery.ResultHandler<WantDiscover> onDiscoverLoad = new ManyQuery.ResultHandler<WantDiscover>() {
		@Override
		public boolean handleResult(CursorList<WantDiscover> wantDiscoverCursorList) {
			for (int i = 0; i < wantDiscoverCursorList.size(); i++) {
				mAllList.add(wantDiscoverCursorList.get(i));
			}
			notifyDataSetChanged();
			return true;
		}
	};

	public DiscoverGridViewAdapter(WantBaseActivity activity, DiscoverFragment discoverFragment, StaggeredGridView gridView, LoaderManager loaderManager) {
		mActivity = activity;
		mDiscoverFragment = discoverFragment;
		mGridView = gridView;
		mLoadManager = loaderManager;
		mInflater = LayoutInflater.from(activity);
		mListener = new DiscoverOnClickListener(activity, this);
		mAllList = new ArrayList<>();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getDiscover();
			}
		}, 200);
	}

	/**
	 * 获取发现数据
	 */
	private void getDiscover() {
		try
		{
			HashMap<String, Object> parameters = new HashMap<>();
			parameters.put("code", "1001");
			//发送请求
			WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/discover", parameters, this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mAllList.size();
	}

	@Override
	public WantDiscover getItem(int i) {
		return mAllList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.discover_recyclerview_item, null);
			holder.parent = (FrameLayout) view.findViewById(R.id.discover_item_parent);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.discover_recyclerview_item_imageview);
			holder.tvs[0] = (ShimmerTextView) view.findViewById(R.id.discover_recyclerview_item_textview_bl);
			holder.tvs[1] = (ShimmerTextView) view.findViewById(R.id.discover_recyclerview_item_textview_br);
			holder.tvs[2] = (ShimmerTextView) view.findViewById(R.id.discover_recyclerview_item_textview_tl);
			holder.tvs[3] = (ShimmerTextView) view.findViewById(R.id.discover_recyclerview_item_textview_tr);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final WantDiscover discover = mAllList.get(position);
		// The cell's parent height is set on every bind, because a recycled view may carry the
		// other height from its previous item.
		int height = getRandomHeight(discover);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		holder.parent.setLayoutParams(lp);

		holder.img.setImageURI(Uri.parse(discover.getDiscoverImgUrl()));
		holder.img.setOnClickListener(mListener);
		// The position tag is what DiscoverOnClickListener casts back to int to find the item.
		holder.img.setTag(position);

		// The four corner text views are passed in the order bottom-left, bottom-right, top-left,
		// top-right.
		WantUtils.setTextViewTab(discover.getDiscoverTabName(), holder.tvs);
		return view;
	}

	/**
	 * A type of 0 means no height has been chosen yet. The code then picks an int in 0..99: even
	 * gives UNNORMAL at 320 dp, odd gives NORMAL at 158 dp. For example, 0.47 × 100 gives 47,
	 * which is odd, so the cell is 158 dp. The result is stored on the item so rebinds keep the
	 * same height, and any other type value falls back to 158 dp.
	 */
	private int getRandomHeight(WantDiscover discover) {
		int height;
		if (discover.type == 0) {
			int random = (int) (Math.random() * 100);
			if (random % 2 == 0) {
				discover.type = UNNORMAL;
				height = WantLocalDisplay.dp2px(320);
			} else {
				discover.type = NORMAL;
				height = WantLocalDisplay.dp2px(158);
			}
		} else if (discover.type == NORMAL) {
			height = WantLocalDisplay.dp2px(158);
		} else if (discover.type == UNNORMAL) {
			height = WantLocalDisplay.dp2px(320);
		} else {
			height = WantLocalDisplay.dp2px(158);
		}
		return height;
	}

	@Override
	public void onFailure(Request request, IOException e) {
	}

	@Override
	public void onResponse(final Response response) throws IOException {
		//这里就加载完数据了 进行本地操作
		if (response.isSuccessful()) {
			// The body is read here on the callback thread, because string() does blocking I/O.
			// Only the list change and the notify are posted to the UI thread, where adapter data
			// must change.
			final String result = response.body().string();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Clearing and then adding all items replaces the previous results instead
						// of appending to them.
						mAllList.clear();
						List<WantDiscover> list = WantParseUtil.getListDiscoversFromString(result);
						mAllList.addAll(list);
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// Closing the body of a failed response releases its connection.
			response.body().close();
		}
	}

	public class ViewHolder {
		private FrameLayout parent;
		private SimpleDraweeView img;
		private ShimmerTextView[] tvs = new ShimmerTextView[4];
	}

	/**
	 * Negative values so they never clash with 0, which getRandomHeight treats as "not yet
	 * chosen".
	 */
	public static final int NORMAL = -1;
	public static final int UNNORMAL = -2;
}
