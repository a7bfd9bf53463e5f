/*
 * Shows another user's profile and lets the logged-in viewer follow or unfollow them. onCreate
 * reads the target id from the USER_ID extra, builds the views and shows a progress dialog, and
 * every onResume sends a code 1004 request for that profile. The success callback branches on the
 * code it receives. For 1004 it fills the photo, name, address, sex, signature and release
 * thumbnails and stores the follow flag, while 1002 and 1003 replies change the flag only when
 * their result is 0. After any success the follow button is relabelled. Taps on the photo open a
 * picture viewer, taps on the release strip open UserReleaseDataActivity with the loaded User, and
 * taps on the follow button send 1002 or 1003 depending on the flag.
 */
package com.cn.vallator.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.dialog.LoginDialog;
import com.cn.vallator.entity.Follow;
import com.cn.vallator.entity.MineBean;
import com.cn.vallator.entity.NewreleaseId;
import com.cn.vallator.entity.User;
import com.cn.vallator.entity.UserDataBean;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.imgpre.GoodsPricuteActivity;
import com.cn.vallator.utils.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 个人资料界面
 */
public class UserDataActivity extends WantBaseActivity implements NetworkRequstCallBack {

	private LinearLayout releaseParent;
	/**
	 * Three thumbnail slots, filled in index order from the profile reply's listRelease.
	 */
	private SimpleDraweeView[] releases = new SimpleDraweeView[3];
	/**
	 * Id of the profile being shown. It is sent in the 1004 request and as the followed user in
	 * follow requests.
	 */
	private String mUserId;
	private TextView mUserName;
	private TextView mUserAddress;
	private SimpleDraweeView mUserPhoto;
	private TextView mUserSex;
	private TextView mUserSign;
    private TextView mFollowTextView;
    //isFollow为1表示关注，为0表示不关注
	private Integer mIsFollow;
	/**
	 * Set only after a 1004 reply. Until then, taps on the photo and on the release strip do
	 * nothing.
	 */
	private User mUser;
	
	/**
	 * Intent extra key that callers use to pass the id of the user to display.
	 */
	public static final String USER_ID = "user_id";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_data);
		mUserId = getIntent().getStringExtra(USER_ID);
		initView();
		// The dialog is hidden in success or fail. The request that leads to either one is sent
		// from onResume, which runs after onCreate.
		showProgressDialog("获取数据...");
		initToolbar();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen reloads both the profile and the
		// follow state.
		sendServer();
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		// The activity itself is the listener, and onClick dispatches by view id.
		releaseParent.setOnClickListener(this);
		mFollowTextView.setOnClickListener(this);
		mUserPhoto.setOnClickListener(this);
	}

	@Override
	public void initToolbar() {
		super.initToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("个人资料");
	}

	/**
	 * Builds code 1004 with a MineBean of count 0, the current timestamp and the target id as JSON
	 * "data". user_id carries the viewer's id, or an empty string when nobody is logged in.
	 */
	private void sendServer() {
		try {
			HashMap<String, Object> map = new HashMap<>();
			map.put("bizCode", 1004);
			MineBean bean = new MineBean();
			bean.setCount(0);
			bean.setCreateTime(DateUtils.getCurrentTimestamp());
			bean.setUserId(mUserId);
			map.put("data", JSONObject.toJSONString(bean));
			if (mApplication.mine == null) {
				map.put("user_id", "");
			} else {
				map.put("user_id", mApplication.mine.getUserId());
			}
			WantHttpBase.getStringFromServer("http://203.0.113.71/Want/bewant/user", map, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mUserPhoto = (SimpleDraweeView) findViewById(R.id.user_data_user_photo);
		mUserName = (TextView) findViewById(R.id.user_data_user_name);
		mUserSign = (TextView) findViewById(R.id.user_data_user_sign);
		mUserAddress = (TextView) findViewById(R.id.user_data_user_address);
		mUserSex = (TextView) findViewById(R.id.user_data_user_sex);
		releases[0] = (SimpleDraweeView) findViewById(R.id.user_data_release1);
		releases[1] = (SimpleDraweeView) findViewById(R.id.user_data_release2);
		releases[2] = (SimpleDraweeView) findViewById(R.id.user_data_release3);
		releaseParent = (LinearLayout) findViewById(R.id.user_data_release_parent);
		mFollowTextView = (TextView) findViewById(R.id.follow_user);
		mFollowTextView.setClickable(false);
		// When nobody is logged in, the button keeps its layout visibility, and tapping it opens
		// the login dialog instead of sending a request.
		if (mApplication.mine != null) {
		    //如果是自己则不允许添加关注
            if (mApplication.mine.getUserId().equals(mUserId)) {
                mFollowTextView.setVisibility(View.GONE);
            } else {
                mFollowTextView.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	public void success(String bizCode, JSONObject result, String data) {
		hideProgressDialog();
        // A 1004 reply carries the profile as a JSON string under "data" and the follow flag under
        // "isFollow".
        if ("1004".equals(bizCode)) {
        	String userData = result.getString("data");
        	UserDataBean bean = JSONObject.parseObject(userData,UserDataBean.class);
        	setUserData(bean);
			mIsFollow = result.getInteger("isFollow");
        } else if ("1002".equals(bizCode)) {
            // Only a result of 0 changes the flag, setting it to 1 after a 1002 reply. Any other
            // value leaves the flag unchanged.
            int state = result.getInteger("result");
            if (state == 0) {
                mIsFollow = 1;
            }
        } else if ("1003".equals(bizCode)) {
			int state = result.getInteger("result");
			if (state == 0) {
				mIsFollow = 0;
			}
		}
		// Runs for every code, including ones matched by no branch, so any successful reply makes
		// the button clickable and refreshes its label.
		setFollowTextView();
	}

    /**
     * 根据是否关注的状态来设置TextView内容
     */
    private void setFollowTextView() {
        mFollowTextView.setClickable(true);
		// Any value other than 1 shows the add-follow label.
		if (mIsFollow == 1) {
			mFollowTextView.setText("取消关注");
		} else {
			mFollowTextView.setText("添加关注");
		}
    }

    /**
	 * 设置用户资料
	 * @param bean
	 */
	private void setUserData(UserDataBean bean) {
		mUser = bean.getUser();
		// The stored photo URL is parsed into a Uri, which SimpleDraweeView loads.
		mUserPhoto.setImageURI(Uri.parse(mUser.getUserPhoto()));
		mUserName.setText(mUser.getNickName());
		mUserAddress.setText(mUser.getAddress());
		String sex = mUser.getSex();
		// If the sex text contains neither character, the field keeps whatever text it already
		// had.
		if (sex.contains("男")) {
			mUserSex.setText("男");
		} else if (sex.contains("女")) {
			mUserSex.setText("女");
		}
		List<NewreleaseId> list = bean.getListRelease();
		// Release i goes into slot releases[i], in the order the server returned them.
		for (int i = 0;i<list.size();i++) {
			releases[i].setImageURI(Uri.parse(list.get(i).getReleaseImgurl()));
		}
		// A null or empty signature shows placeholder text instead.
		if (TextUtils.isEmpty(mUser.getSignature())) {
			mUserSign.setText("暂无个性签名");
		} else {
			mUserSign.setText(mUser.getSignature());
		}
	}

	@Override
	public void fail(Request request) {
		hideProgressDialog();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The picture-viewer intent is built up front, and the release case replaces it with its
		// own.
		Intent intent = getNewIntent(GoodsPricuteActivity.class);
		switch (v.getId()) {
		//点击用户头像进入头像界面
		case R.id.user_data_user_photo:
			// The viewer receives a one-element "picture_list" holding the profile photo URL.
			if (mUser != null) {
				ArrayList<String> list = new ArrayList<>();
				list.add(mUser.getUserPhoto());
				intent.putStringArrayListExtra("picture_list", list);
				startActivity(intent);
			}
			break;
		//点击进入分享或发布的界面
		case R.id.user_data_release_parent:
			intent = getNewIntent(UserReleaseDataActivity.class);
			if (mUser != null) {
				// UserReleaseDataActivity reads this back with getSerializableExtra("user").
				intent.putExtra("user",mUser);
				startActivity(intent);
			}
			break;
        case R.id.follow_user:
            followOrUnfollowUser();
            break;
		}
	}

    /**
     * With no logged-in user, only the login dialog is shown. With flag 0, it sends code 1002
     * whose JSON "data" is a Follow record: a 32-character id made from a UUID with its hyphens
     * removed, the current time, the viewer as userId and the target as followUserId. Otherwise it
     * sends code 1003 with both ids as plain parameters. The reply reaches success, which updates
     * the flag.
     */
    private void followOrUnfollowUser() {
        if (mApplication.mine == null) {
            LoginDialog.showLoginDialog(this);
        } else {
			try {
				HashMap<String, Object> map = new HashMap<>();
				if (mIsFollow == 0) {
					Follow follow = new Follow();
					follow.setCreateTime(DateUtils.getCurrentTimestamp());
					follow.setFollowId(UUID.randomUUID().toString().replace("-",""));
					follow.setUserId(mApplication.mine.getUserId());
					follow.setFollowUserId(mUserId);
					map.put("data", JSONObject.toJSONString(follow));
					map.put("bizCode", 1002);
				} else {
					map.put("bizCode", 1003);
					map.put("user_id", mApplication.mine.getUserId());
					map.put("follow_user_id", mUserId);
				}
				WantHttpBase.getStringFromServer("http://203.0.113.71/Want/bewant/follow",map,this);
			} catch(Exception e) {
				e.printStackTrace();
			}
        }
    }
}
