/*
 * Signs a user in with Tencent QQ and then asks the backend whether that QQ user is registered. If
 * a saved Tencent session is still valid, onCreate sends the backend query at once. Otherwise the
 * button opens QQ authorization, BaseUiListener fetches the QQ profile, and UserInfoListener
 * copies it into the shared application object before sending the query. The reply comes back
 * through success or fail. success either loads the user record and sets the JPush alias, or opens
 * FastRegisterActivity, and in both cases closes this screen.
 */
package com.cn.vallator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.entity.User;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.FastRegisterActivity;
import com.cn.vallator.utils.Lg;
import com.cn.vallator.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;

public class LoginActivity extends WantBaseActivity implements
        NetworkRequstCallBack {
    /**
     * Built only in getUserInfoInThread, and only while the Tencent session is valid.
     */
    private UserInfo mInfo;
    private BaseUiListener loginListener;
    private View init_layout;
    private Button btn_qqlogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
        initView();
        initListener();
        // A single listener object serves every login attempt, and it exists before any click can
        // reach onClick.
        loginListener = new BaseUiListener();
        // A surviving session skips the QQ dialog and the profile fetch, so nickname and photo
        // then come only from the server reply in success.
        if (mApplication.mTencent.isSessionValid()) {
            getUserIsRegister();
        }
    }


    private void initListener() {
        btn_qqlogin.setOnClickListener(this);
    }

    private void initView() {

        btn_qqlogin = (Button) findViewById(R.id.btn_qqlogin);
        init_layout = findViewById(R.id.init_layout);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("登录");
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * Called by the network layer, and also directly by getUserIsRegister with null when sending
     * throws IOException, so request may be null.
     */
    @Override
    public void fail(Request request) {
        ToastUtils.showShortToast(this, "网络异常");
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {

        // containsValue looks at every top-level value rather than a named key, so any field whose
        // value equals "success" counts as registered.
        if (result.containsValue("success")) {
            JSONObject userData = JSONObject.parseObject(result.
                    getString("userData"));
            // userData is written back to a JSON string so that fastjson can map its fields onto
            // User.
            mApplication.mine = JSONObject.parseObject(userData.toJSONString(), User.class);
            // The id saved here is the one WelcomeActivity sends on the next launch to log in
            // automatically.
            mSharePreference.setUserId(mApplication.mine.getUserId());
            mApplication.nickName = userData.getString("nickName");
            mApplication.photoUrl = userData.getString("userPhoto");
            Lg.e("nick_name==========" + mApplication.nickName);
            // Must run after mine is set, because setTag reads mine.getUserId().
            setTag();
        } else {
            startActivity(getNewIntent(FastRegisterActivity.class));
        }
        // Runs on both branches, so after a failed check the register screen is the only one left
        // open.
        finish();
    }

    private void setTag() {
        JPushInterface.setAliasAndTags(getApplicationContext(), mApplication.mine.getUserId(), null, mAliasCallback);
    }

    /**
     * Code 0 needs no action. Each 6002 calls setTag again at once, with no delay or count. Any
     * other code only builds a text.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // timed out, try setting the alias again
                    setTag();
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

    private void getUserInfoInThread() {
        if (mApplication.mTencent != null && mApplication.mTencent.isSessionValid()) {
            mInfo = new UserInfo(LoginActivity.this, mApplication.mTencent.getQQToken());
            // The call is asynchronous; its result arrives in UserInfoListener.
            mInfo.getUserInfo(new UserInfoListener());
        }
    }

    private void getUserIsRegister() {
        String url = "http://203.0.113.10/Want/bewant/user";
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Uses the same endpoint and bizCode as WelcomeActivity, but the id sent here is the QQ
        // open id instead of the stored user id.
        map.put("bizCode", 1002);
        map.put("userId", mApplication.mTencent.getOpenId());
        try {
            // The reply is delivered to this activity's success or fail.
            WantHttpBase.getStringFromServer(url, map, LoginActivity.this);
        } catch (IOException e) {
            e.printStackTrace();
            fail(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_qqlogin:
                loginTask();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WantMap.init(this).setOnMapChangeListener(null);
    }

    private void loginTask() {
        // The outcome of authorization goes to loginListener: onComplete, onError or onCancel.
        mApplication.mTencent.login(LoginActivity.this, "all", loginListener);
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object jsonObject) {

            try {

                // The response object is not read. getUserInfoInThread relies on the session kept
                // by mTencent and does nothing when that session is not valid.
                getUserInfoInThread();
                ToastUtils.showShortToast(LoginActivity.this, "授权成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showShortToast(LoginActivity.this, "授权异常");
        }

        @Override
        public void onCancel() {
            ToastUtils.showShortToast(LoginActivity.this, "取消登陆");
        }
    }

    private class UserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A JSONException from any missing key skips the remaining fields and the registration
            // query.
            org.json.JSONObject json = (org.json.JSONObject) response;
            try {
                Lg.e("json=========" + json.toString());
                mApplication.nickName = json.getString("nickname");
                mApplication.photoUrl = json
                        .getString("figureurl_qq_2");
                // Province and city are joined with no separator, so "Hubei" and "Wuhan" become
                // "HubeiWuhan".
                mApplication.address = json.getString("province")
                        + json.getString("city");
                mApplication.gender = json.getString("gender");
                // The query runs only after the profile is stored. success later overwrites
                // nickName and photoUrl with the server's values.
                getUserIsRegister();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed or cancelled profile fetch sends no query and leaves this screen open.
         */
        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

}
