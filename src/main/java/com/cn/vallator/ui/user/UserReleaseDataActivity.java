/*
 * Lists every release of the User passed in the "user" extra, under a header showing that user's
 * photo, sex, address and signature, with the nickname as title. onCreate fixes a timestamp and
 * requests page 1 with code 1001. Each successful reply advances count, and stopping a scroll on
 * the last row requests the next page with code 1002. A 1001 reply replaces the adapter contents,
 * a 1002 reply appends to them, and a page with fewer than 18 entries marks the end and hides the
 * footer. isLoading and isNoMore gate every further page request.
 */
package com.cn.vallator.ui.user;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.MineBean;
import com.cn.vallator.entity.User;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.model.WantParseUtil;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.Lg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

/**
 * 用户所有的发布
 */
public class UserReleaseDataActivity extends WantBaseActivity implements NetworkRequstCallBack {

	private ListView mListView;
	/**
	 * Set once in onCreate, so the same createTime is sent with every page request.
	 */
	private Timestamp time;
	private UserReleaseDataAdapter mAdapter;
	private TextView mUserSex;
	private TextView mUserAddress;
	private SimpleDraweeView userPhoto;
	private View mFootView;
	/**
	 * Set from the page size in setNoMore. Once it is true, getMoreData sends no further requests.
	 */
	private boolean isNoMore;
	/** Set while a next-page request is pending, so a second scroll to the end sends none. */
	private boolean isLoading;
	private LinearLayout mMoreView;
	private TextView mUserTag;
	private User mUser;

	/**
	 * 1001 only for the first request. getMoreData switches it to 1002, and nothing switches it
	 * back.
	 */
	private int bizCode = 1001;
	/**
	 * Starts at 1 and is incremented after each 1001 or 1002 reply. For example, after the first
	 * page it is 2, so the first scroll request asks for 2.
	 */
	private int count = 1;// 用于加载更多数据时发送到服务器用于取数据

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_release_data);
		// Must be present, because initUserData and getData both read it without a check.
		mUser = (User) getIntent().getSerializableExtra("user");
		initToolbar();
		initView();
		initListener();
		time = DateUtils.getCurrentTimestamp();
		mAdapter = new UserReleaseDataAdapter(this);
		mListView.setAdapter(mAdapter);
		showProgressDialog("加载数据");
		getData();
	}

	// 为listview设置滑动屏幕监听
	private void initListener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滑动到最后时自动加载更多数据
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer rows. With 18 items that is 20 rows, so
				// the trigger is position 19, the footer.
				if (scrollState == SCROLL_STATE_IDLE
						&& mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
					getMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void getMoreData() {
		// Example: a first page of 18 leaves isNoMore false. A scroll to the end then sets
		// isLoading and requests count 2, and another stop at the end before the reply sends
		// nothing.
		if (!isNoMore && !isLoading) {
			isLoading = true;
			bizCode = 1002;
			getData();
		}
	}

	private void getData() {
		try {
			HashMap<String, Object> map = new HashMap<>();
			MineBean bean = new MineBean();
			// The JSON "data" carries the request code, the page counter, the fixed timestamp and
			// the listed user's id.
			bean.setBizCode(bizCode);
			bean.setCount(count);
			bean.setCreateTime(time);
			bean.setUserId(mUser.getUserId());
			map.put("data", JSONObject.toJSONString(bean));
			try {
				WantHttpBase.getStringFromServer(
						"http://203.0.113.71/Want/bewant/getminerelease", map, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setNoMore(boolean noMore) {
		// 当加载数据到一页不足18条时为最后一页,隐藏加载更多
		isNoMore = noMore;
		if (isNoMore) {
			mMoreView.setVisibility(View.GONE);
		} else {
			mMoreView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		// 获取listview并显示到界面上
		mListView = (ListView) findViewById(R.id.user_data_listview);
		// The header and footer are added in initView, which onCreate calls before setAdapter;
		// older platform versions reject headers added after an adapter is set.
		View header = LayoutInflater.from(this).inflate(
				R.layout.userdata_listview_header_view, null);
		initHeaderView(header);
		mListView.addHeaderView(header);
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.release_fragment_item_foot, null);
		mMoreView = (LinearLayout) mFootView
				.findViewById(R.id.more_linearlayout);
		// Stays hidden until a reply returns at least 18 entries.
		mMoreView.setVisibility(View.GONE);
		// 添加底部加载更多按钮
		mListView.addFooterView(mFootView);

	}

	private void initHeaderView(View header) {
		userPhoto = (SimpleDraweeView) header.findViewById(R.id.iv_user_head);
		mUserSex = (TextView) header.findViewById(R.id.user_data_sex);
		mUserAddress = (TextView) header.findViewById(R.id.user_data_address);
		mUserTag = (TextView) header.findViewById(R.id.user_data_tag);
		initUserData();
	}

	/**
	 * 设置用户资料
	 */
	private void initUserData() {
		userPhoto.setImageURI(Uri.parse(mUser.getUserPhoto()));
		mUserSex.setText(mUser.getSex());
		mUserAddress.setText(mUser.getAddress());
		// An empty signature leaves the layout's default text in place.
		if (!TextUtils.isEmpty(mUser.getSignature())) {
			mUserTag.setText(mUser.getSignature());
		}
		getSupportActionBar().setTitle(mUser.getNickName());
	}

	@Override
	public void initToolbar() {
		super.initToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void success(String bizCode, JSONObject result, String data) {
		hideProgressDialog();
		// Cleared on every reply so that the next scroll to the end can request another page.
		isLoading = false;
		List<WantReleaseLocal> list = null;
		if ("1001".equals(bizCode)) {
			Lg.e("result================" + result.toJSONString());
			list = WantParseUtil.getListEntityFromString(data);
			mAdapter.setItems(list);
			count++;
		} else if ("1002".equals(bizCode)) {
			list = WantParseUtil.getListEntityFromString(data);
			mAdapter.appendItems(list);
			count++;
		}
		// The list stays null for any other code, which leaves isNoMore and the footer unchanged.
		if (list != null) {
			// Example: 18 entries keeps loading enabled, while 7 entries marks the last page and
			// hides the footer.
			if (list.size() < 18) {
				setNoMore(true);
			} else {
				setNoMore(false);
				if ("1001".equals(bizCode)) {
					mMoreView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void fail(Request request) {
		hideProgressDialog();
		// count is left unchanged, so the next scroll to the end asks for the same page again.
		isLoading = false;
	}
}
