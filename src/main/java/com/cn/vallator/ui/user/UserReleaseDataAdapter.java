/*
 * Backs the release ListView with one owned list of WantReleaseLocal. setItems replaces that list
 * and appendItems extends it, and both notify the view. Each row is inflated once and then
 * recycled, with its child views cached in a ViewHolder stored as the row's tag.
 */
package com.cn.vallator.ui.user;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.utils.WantUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class UserReleaseDataAdapter extends BaseAdapter {

	/**
	 * Changed only through setItems and appendItems, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private final ArrayList<WantReleaseLocal> mList;
	/**
	 * Passed to WantUtils.getCreateTime when each row's time text is formatted.
	 */
	private final WantBaseActivity mActivity;
	private final LayoutInflater mInflater;

	public UserReleaseDataAdapter(WantBaseActivity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mList = new ArrayList<>();
	}

	public void setItems(List<WantReleaseLocal> list) {
		// Clears and then appends, so a single notification covers the whole replacement.
		mList.clear();
		appendItems(list);
	}

	public void appendItems(List<WantReleaseLocal> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public WantReleaseLocal getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is the item's own id rather than its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle. The holder is stored as the tag,
		// so reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_data_listview_item,
					null);
			holder.releaseImage = (SimpleDraweeView) convertView
					.findViewById(R.id.release_item_img);
			holder.releaseAddress = (TextView) convertView
					.findViewById(R.id.release_item_address_name);
			holder.releaseTitle = (TextView) convertView
					.findViewById(R.id.release_item_title);
			holder.releaseTime = (TextView) convertView
					.findViewById(R.id.release_item_update_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WantReleaseLocal release = mList.get(position);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's GONE title.
		if (TextUtils.isEmpty(release.getTitle())) {
			holder.releaseTitle.setVisibility(View.GONE);
		} else {
			holder.releaseTitle.setVisibility(View.VISIBLE);
			holder.releaseTitle.setText(release.getTitle());
		}
		holder.releaseImage.setImageURI(Uri.parse(release.getReleaseImgurl()));
		holder.releaseAddress.setText(release.getAddressName());
		// The boxed createTime is unboxed and formatted with the activity as context.
		holder.releaseTime.setText(WantUtils.getCreateTime(mActivity,
				release.getCreateTime().longValue()));
		return convertView;
	}

	/**
	 * Caches the four child views of one row layout.
	 */
	class ViewHolder {
		SimpleDraweeView releaseImage;
		TextView releaseAddress;
		TextView releaseTitle;
		TextView releaseTime;
	}

}
