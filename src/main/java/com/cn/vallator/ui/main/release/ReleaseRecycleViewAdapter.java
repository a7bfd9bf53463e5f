/*
 * Supplies the release feed rows and keeps the paged list behind them. mAllList holds every loaded
 * release. itemCount is that size plus one footer slot while more pages may come, and exactly the
 * size once an empty page sets isNoMoreData. Loads go through a ReleaseMainControl built with this
 * adapter. setControlData takes each page and either appends it through setData or marks the end,
 * showing the fragment's empty tip if nothing is loaded. refreshFinish closes the pull header.
 * Each row's clickable views share one ReleaseOnClickListener and carry their position as a tag.
 */
package com.cn.vallator.ui.main.release;

import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.control.ReleaseMainControl;
import com.cn.vallator.entity.NewreleaseId;
import com.cn.vallator.entity.ReleasePicture;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.utils.Constant;
import com.cn.vallator.utils.WantMapUtils;
import com.cn.vallator.utils.WantUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ReleaseRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private WantBaseActivity mActivity;
	private final ReleaseMainControl mControl;
	/**
	 * Rows plus the optional footer slot; getRefreshData leaves it unchanged, so binding checks
	 * positions against the list size.
	 */
	private int itemCount;
	private ArrayList<WantReleaseLocal> mAllList;
	private LatLng mineLatLng;
	private ReleaseOnClickListener mListener;
	private WantApplication mApplication;
	/**
	 * True after an empty page: the footer slot is dropped and every position is a release.
	 */
	private boolean isNoMoreData;
	private RecyclerView mRecyclerView;
	
	private LayoutInflater mInflater;
	private ReleaseFragment mReleaseFragment;
	private LoaderManager mLoadManager;
	/**
	 * The footer's view type; rows use the default type 0, so -1 cannot clash.
	 */
	public static int DEFAULT_FOOT = -1;

	public ReleaseRecycleViewAdapter(WantBaseActivity activity, ReleaseFragment releaseFragment,RecyclerView recycleView,LoaderManager loaderManager) {
		mActivity = activity;
		mReleaseFragment = releaseFragment;
		mRecyclerView = recycleView;
		mLoadManager = loaderManager;
		mAllList = new ArrayList<>();
		mineLatLng = new LatLng(WantMap.geoLat, WantMap.geoLng);
		mInflater = LayoutInflater.from(activity);
		mApplication = (WantApplication) activity.getApplication();
		mListener = new ReleaseOnClickListener(activity,this,recycleView);
		mControl = new ReleaseMainControl(activity,loaderManager,this);
	}

	public void getRefreshData() {
		// Clearing happens before the request, with no redraw, so itemCount still holds the old
		// count until data arrives.
		mAllList.clear();
		mControl.setDate();
		mControl.initCount();
		mControl.requestRefreshData();
	}

	public void getMoreData() {
		mControl.getMoreData(false);
	}

	public void setData(List<WantReleaseLocal> list) {
		// Example: 20 loaded plus a page of 10 give 30 releases and itemCount 31, with the footer
		// at position 30.
		isNoMoreData = false;
		mAllList.addAll(list);
		itemCount = mAllList.size() + 1;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == DEFAULT_FOOT) {
			View view = mInflater.inflate(R.layout.release_fragment_item_foot, null);
			holder = new FootViewHolder(view);
		} else {
			View view = mInflater.inflate(R.layout.release_recycleview_item, null);
			holder = new ReleaseViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// With no footer every position is bound; otherwise the last position is the footer, which
		// holds no data.
		if (isNoMoreData) {
			setViewHolderData(holder, position);
		} else if (position != (itemCount - 1)) {
			setViewHolderData(holder, position);
		}
	}

	private void setViewHolderData(RecyclerView.ViewHolder holder, int position) {
		// Skips positions past the list, such as the footer or an old itemCount after
		// getRefreshData cleared the list.
		if (position < mAllList.size()) {
			ReleaseViewHolder releaseHolder = (ReleaseViewHolder) holder;
			WantReleaseLocal release = mAllList.get(position);
			
			releaseHolder.position = position;
			releaseHolder.userPhoto.setImageURI(Uri.parse(release.getReleaseUserPhoto()));
			int width = release.getBitmapWidth();
			int height = release.getBitmapHeight();
			// Scales the image height to the screen width, keeping the aspect ratio: width 1080
			// and a 600 by 400 bitmap give 1080 * 400 / 600 = 720 px. A zero size skips this and
			// avoids dividing by zero.
			if(width != 0 && height != 0){
				height = Constant.displayWidth * height / width;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				releaseHolder.releaseImage.setLayoutParams(lp);
			}
			releaseHolder.releaseImage.setImageURI(Uri.parse(release.getReleaseImgurl()));
			
			releaseHolder.nickName.setText(release.getReleaseNickName());
			String title = release.getTitle();
			if(TextUtils.isEmpty(title)){
				releaseHolder.title.setVisibility(View.GONE);
			}else{
				releaseHolder.title.setVisibility(View.VISIBLE);
				releaseHolder.title.setText(release.getTitle());
			}
			releaseHolder.addressName.setText(release.getAddressName());
			releaseHolder.praiseCount.setText(WantUtils.getPraiseCount(release.getPraiseCount()));
			releaseHolder.commentCount.setText(WantUtils.getCommentCount(release.getCommentCount()));
			releaseHolder.createTime.setText(WantUtils.getCreateTime(mActivity,release.getCreateTime()));
			releaseHolder.distance.setText(WantUtils.getString(mActivity, R.string.distance)+WantMapUtils.getBetweenDistance(release));
			
			// The shared listener finds the release through these tags; rebinding a recycled
			// holder overwrites them.
			releaseHolder.userPhoto.setTag(position);
			releaseHolder.releaseAddressNameParent.setTag(position);
			releaseHolder.releasePraiseParent.setTag(position);
			releaseHolder.releaseCommentParent.setTag(position);
			releaseHolder.releaseImage.setTag(position);
			releaseHolder.nickName.setTag(position);
		}
	}

	public WantReleaseLocal getItem(int position) {
		// Throws IndexOutOfBoundsException outside the loaded list, including the footer position.
		return mAllList.get(position);
	}

	public int currentCount() {
		return mAllList.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (isNoMoreData) {
			return super.getItemViewType(position);
		} else {
			// Only the last slot becomes the footer, and only while more pages may come.
			return position == (itemCount - 1) ? DEFAULT_FOOT : super.getItemViewType(position);
		}
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	public class ReleaseViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView userPhoto;
		private TextView nickName, distance, createTime, title, addressName, praiseCount, commentCount;
		private SimpleDraweeView releaseImage;
		private LinearLayout releasePraiseParent, releaseCommentParent, releaseAddressNameParent;
		private int position;

		public ReleaseViewHolder(View itemView) {
			super(itemView);
			userPhoto = (SimpleDraweeView) itemView.findViewById(R.id.release_item_user_photo);
			nickName = (TextView) itemView.findViewById(R.id.release_item_nick_name);
			distance = (TextView) itemView.findViewById(R.id.release_item_distance);
			createTime = (TextView) itemView.findViewById(R.id.release_item_update_time);
			title = (TextView) itemView.findViewById(R.id.release_item_title);
			addressName = (TextView) itemView.findViewById(R.id.release_item_address_name);
			praiseCount = (TextView) itemView.findViewById(R.id.release_item_praise_count);
			commentCount = (TextView) itemView.findViewById(R.id.release_item_comment_count);
			releaseImage = (SimpleDraweeView) itemView.findViewById(R.id.release_item_img);
			releasePraiseParent = (LinearLayout) itemView.findViewById(R.id.release_item_praise_parent);
			releaseCommentParent = (LinearLayout) itemView.findViewById(R.id.release_item_comment_parent);
			releaseAddressNameParent = (LinearLayout) itemView.findViewById(R.id.release_item_address_name_parent);

			// All six views share one listener, which tells them apart by view id.
			userPhoto.setOnClickListener(mListener);
			releaseCommentParent.setOnClickListener(mListener);
			releaseAddressNameParent.setOnClickListener(mListener);
			releasePraiseParent.setOnClickListener(mListener);
			releaseImage.setOnClickListener(mListener);
			nickName.setOnClickListener(mListener);
		}
	}

	public class FootViewHolder extends RecyclerView.ViewHolder {
		public FootViewHolder(View view) {
			super(view);
		}
	}

	public void refreshFinish() {
		// The empty tip is hidden only when rows exist; otherwise it stays as setControlData left
		// it. The header closes either way.
		if (mAllList.size() > 0) {
			mReleaseFragment.setEmptyRelease(false);
		}
		mReleaseFragment.refreshFinish();
	}

	public void updateItem(NewreleaseId release) {
		if(release != null){
			long praiseCount = release.getPraiseCount();
			long commentCount = release.getCommentCount();
			// Every row with a matching id is updated, so duplicates stay consistent; the long
			// counts are narrowed to int.
			for(WantReleaseLocal local:mAllList){
				if(local.getReleseId().equals(release.getReleseId())){
					local.setPraiseCount((int) praiseCount);
					local.setCommentCount((int) commentCount);
				}
			}
			notifyDataSetChanged();
		}
	}

	public void setControlData(List<WantReleaseLocal> list) {
		if(list.size() == 0){
			// Only an empty page on an empty list means no releases; an empty later page keeps the
			// loaded rows.
			if(mAllList.size() == 0){
				mReleaseFragment.setEmptyRelease(true);
			}
			// Drops the footer slot: 30 releases give itemCount 30, leaving no position for it.
			itemCount = mAllList.size();
			isNoMoreData = true;
			notifyDataSetChanged();
		}else{
			isNoMoreData = false;
			mReleaseFragment.setEmptyRelease(false);
			setData(list);
		}
	}
	
	/*  
     * 获得所有显示的图片  
     */
    public List<ReleasePicture> getListImage(){
    	ArrayList<ReleasePicture> list = new ArrayList<>();
    	// One picture per loaded release, in list order, so each index matches its adapter
    	// position.
    	for(WantReleaseLocal local:mAllList){
    		ReleasePicture releaseP = new ReleasePicture();
    		releaseP.setCommentCount(local.getCommentCount().intValue());
    		releaseP.setPraiseCount(local.getPraiseCount().intValue());
    		releaseP.setReleaseId(local.getReleseId());
    		releaseP.setReleaseImageUrl(local.getReleaseImgurl());
    		list.add(releaseP);
    	}
    	return list;
    }

}
