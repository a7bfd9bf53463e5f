/*
 * Shows the nickname and photo the application already holds for a social login and, when the
 * register button is pressed, posts them with the login's open id to the server. The reply comes
 * back through the NetworkRequstCallBack methods. On success the returned user becomes the
 * application's current user, its id is stored in preferences and used as the push alias, and the
 * screen closes. Any other outcome shows a toast and keeps the screen open.
 */
package com.cn.vallator.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.User;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.utils.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

/**
 * 把QQ登录的用户注册到服务器
 */
public class FastRegisterActivity extends WantBaseActivity implements NetworkRequstCallBack {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_register);
        initToolbar();
        SimpleDraweeView userPhoto = (SimpleDraweeView) findViewById(R.id.fast_register_photo);
        TextView nickName = (TextView) findViewById(R.id.fast_register_name);
        // The photo is set only when a URL is held; the nickname is shown as it is.
        if (mApplication.photoUrl != null) {
            userPhoto.setImageURI(Uri.parse(mApplication.photoUrl));
        }
        nickName.setText(mApplication.nickName);
        findViewById(R.id.fast_register_btn).setOnClickListener(this);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("注册");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fast_register_btn:
                register();
                break;
        }
    }

    private void register() {
        User user = new User();
        user.setUserId(mApplication.mTencent.getOpenId());
        user.setNickName(mApplication.nickName);
        user.setUserPhoto(mApplication.photoUrl);
        user.setSex(mApplication.gender);
        user.setAddress(mApplication.address);
        // The user goes in as one JSON string under the data key, next to the bizCode field.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("bizCode", "1001");
        map.put("data", JSON.toJSONString(user));
        // The dialog shown here is hidden again in success or in fail.
        showProgressDialog("正在注册...");
        try {
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/user", map, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        hideProgressDialog();
        if ("success".equals(result.getString("state"))) {
            // userData arrives as a JSON string inside the reply, so it is parsed again and then
            // mapped onto User through one more serialization round.
            JSONObject userData = JSONObject.parseObject(result.getString("userData"));
            mApplication.mine = JSONObject.parseObject(userData.toJSONString(), User.class);
            mSharePreference.setUserId(mApplication.mine.getUserId());
            // nickName and photoUrl are replaced by the server's values rather than the login's.
            mApplication.nickName = userData.getString("nickName");
            mApplication.photoUrl = userData.getString("userPhoto");
            // The alias is set only after mine is assigned, because setTag reads the user id from
            // it.
            setTag();
            ToastUtils.showShortToast(this, "注册成功");
            finish();
        } else {
            ToastUtils.showShortToast(this, "注册失败");
        }
    }

    @Override
    public void fail(Request request) {
        hideProgressDialog();
        ToastUtils.showShortToast(this, "网络异常");
    }

    private void setTag() {
        JPushInterface.setAliasAndTags(getApplicationContext(), mApplication.mine.getUserId(), null, mAliasCallback);
    }

    /**
     * The callback reruns setTag for the one result code it checks; for every other code, success
     * included, nothing more happens.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            if (code == 6002) {
                // timed out, try setting the alias again
                setTag();
            }
        }
    };
}
