/*
 * Handles taps on release row views and the server's reply to a praise. A single instance is
 * shared by the row views; each view's tag holds its adapter position. onClick uses that position
 * to fetch the release, then dispatches on the view id to the profile, detail or map screen or to
 * a praise request. The praise request names this object as its OkHttp callback. onResponse then
 * moves to the UI thread, finds the row again by the reply's position field and adjusts its praise
 * count.
 */
package com.cn.vallator.ui.main.release;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.dialog.LoginDialog;
import com.cn.vallator.entity.Praise;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.imgpre.ReleasePictureActivity;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;
import com.cn.vallator.ui.map.ReleaseSingleMapActivity;
import com.cn.vallator.ui.user.UserDataActivity;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.UUID;

public class ReleaseOnClickListener implements View.OnClickListener, Callback {

	private WantBaseActivity mActivity;
	private ReleaseRecycleViewAdapter mAdapter;
	private WantApplication mApplication;
	private final RecyclerView mRecyclerView;

	public ReleaseOnClickListener(WantBaseActivity activity, ReleaseRecycleViewAdapter adapter,RecyclerView recycleView) {
		mActivity = activity;
		mAdapter = adapter;
		mApplication = WantApplication.getInstance();
		mRecyclerView = recycleView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tags are set to the bound position during binding; a view with no tag would throw here
		// on unboxing null.
		int position = (Integer) v.getTag();
		// A refresh empties the list before its first page arrives; a tap on a row still shown
		// then does nothing.
		if (position >= mAdapter.currentCount()) {
			return;
		}
		WantReleaseLocal release = mAdapter.getItem(position);
		switch (id) {
		case R.id.release_item_praise_parent:
			// Praising needs a logged-in user; with none, only the login dialog is shown.
			if (mApplication.mine == null) {
				LoginDialog.showLoginDialog(mActivity);
			} else {
				// A user cannot praise their own release; a toast says so and no request is sent.
				if (mApplication.mine.getUserId().equals(release.getReleaseUserId())) {
					ToastUtils.showShortToast(mActivity, "自已发布的不能点赞");
				} else {
					addReleasePraise(release, position);
				}
			}
			break;
		case R.id.release_item_comment_parent:
			// The comment area opens the same detail screen as the image.
			startReleaseDetail(release, position);
			break;
		case R.id.release_item_nick_name:
		// Nickname and photo both open the poster's profile.
		case R.id.release_item_user_photo:
			startUserData(release);
			break;
		case R.id.release_item_img:
			startReleaseDetail(release, position);
			break;
		case R.id.release_item_address_name_parent:
			startReleaseMapActivity(release);
			break;
		default:
			break;
		}
	}

	private void startUserData(WantReleaseLocal release) {
		Intent intent = mActivity.getNewIntent(UserDataActivity.class);
		intent.putExtra("user_id", release.getReleaseUserId());
		mActivity.startActivity(intent);
	}

	private void startReleaseProduct(WantReleaseLocal release, int position) {
		Intent intent = mActivity.getNewIntent(ReleasePictureActivity.class);
		intent.putExtra(ReleasePictureActivity.RELEASE_PICTURE_POSITION, position);
		intent.putExtra(ReleasePictureActivity.RELEASE_LIST, (Serializable) mAdapter.getListImage());
		mActivity.startActivity(intent);
	}
	
	private void startReleaseDetail(WantReleaseLocal release, int position) {
		Intent intent = mActivity.getNewIntent(WantReleaseDetail.class);
		// Only the release id is passed; result code 1001 goes to the host activity.
		intent.putExtra("releaseimageid", release.getReleseId());
		mActivity.startActivityForResult(intent, 1001);
	}

	private void shareRelease(WantReleaseLocal release) {

	}

	private void addReleaseComment(WantReleaseLocal release) {

	}

	private void addReleasePraise(WantReleaseLocal release, int position) {
		try {
			HashMap<String, Object> map = new HashMap<>();
			// The row position travels with the request under the same key the reply handler reads
			// back.
			map.put("bizCode", "9999");
			map.put("position", position);
			map.put("data", JSON.toJSONString(getPraise(release)));
			// Asynchronous: the reply arrives on this object's onResponse or onFailure. Exceptions
			// while building the request are only printed.
			WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/praise", map, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Praise getPraise(WantReleaseLocal release) {
		Praise praise = new Praise();
		praise.setPraiseUserId(mApplication.mine.getUserId());
		praise.setIsCheck(0);
		// A random UUID with its hyphens removed gives a 32-character hex id.
		praise.setPraiseId(UUID.randomUUID().toString().replace("-", ""));
		praise.setImgUserId(release.getReleaseUserId());
		// Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss form; any other string throws
		// IllegalArgumentException, which addReleasePraise catches.
		praise.setCreateTime(Timestamp.valueOf(DateUtils.getDateString()));
		praise.setReleaseImageId(release.getReleseId());
		return praise;
	}

	private void startReleaseMapActivity(WantReleaseLocal release) {
		Intent intent = mActivity.getNewIntent(ReleaseSingleMapActivity.class);
		intent.putExtra("release", release);
		mActivity.startActivity(intent);
	}

	@Override
	public void onFailure(Request request, IOException e) {
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			// The body is read on the OkHttp thread; only parsing and the list update run on the
			// UI thread, where views may be touched.
			final String result = response.body().string();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = JSON.parseObject(result);
						String bizCode = json.getString("bizCode");
						String state = json.getString("state");
						// A missing or non-numeric position, or one past the list end after a
						// refresh, throws here or in getItem. The catch below swallows it and no
						// count changes.
						int position = Integer.parseInt(json.getString("position"));
						WantReleaseLocal release = mAdapter.getItem(position);
						
						// Other biz codes are ignored. The server's state sets the direction:
						// "add" adds one, "remove" subtracts one, and any other state only
						// redraws.
						if ("9999".equals(bizCode)) {
							if ("add".equals(state)) {
								release.setPraiseCount(release.getPraiseCount()+1);
								ToastUtils.showShortToast(mActivity, "Want成功");
							} else if ("remove".equals(state)) {
								release.setPraiseCount(release.getPraiseCount()-1);
								ToastUtils.showShortToast(mActivity, "取消Want");
							}
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// Unsuccessful replies are discarded; closing the body frees its connection.
			response.body().close();
		}
	}

}
