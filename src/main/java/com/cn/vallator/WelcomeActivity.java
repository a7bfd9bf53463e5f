/*
 * Launch screen that runs the startup sequence and then auto-login. On first run it opens
 * GuideActivity for a result. On RESULT_OK, and directly on later runs, it records the start time,
 * shows the inline progress views, starts the update check, local display setup and RemindService.
 * When noUpdate is called, it waits for a WantMap location fix if none exists, then asks the
 * backend about the stored user id. success fills the application's user fields and JPush alias,
 * then opens WantActivity no sooner than three seconds after the start time.
 */
package com.cn.vallator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.entity.User;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.service.RemindService;
import com.cn.vallator.ui.guide.GuideActivity;
import com.cn.vallator.ui.main.WantActivity;
import com.cn.vallator.update.WantUpdate;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.Lg;
import com.cn.vallator.utils.ToastUtils;
import com.cn.vallator.utils.WantLocalDisplay;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class WelcomeActivity extends WantBaseActivity implements
        WantUpdate.isContinueUpdate, WantMap.OnMapChangeListener, NetworkRequstCallBack {
    /**
     * Both times come from DateUtils.getCurrentTimeInLong; startMainActivity measures the welcome
     * screen's duration as their difference.
     */
    private long mStartTime;
    private long mEndTime;
    private ProgressWheel mProgress;
    private TextView mTipTextView;
    /**
     * True only while waiting for a location fix, so onResume knows to register the listener
     * again.
     */
    private boolean mLocating;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_main);
        initView();
        if (mSharePreference.isFirstLogin()) {
            Intent guide = new Intent(this, GuideActivity.class);
            // onActivityResult matches request code 1000. Any other result leaves this screen with
            // nothing started.
            startActivityForResult(guide, 1000);
        } else {
            showProgressDialog("正在检查更新...", false);
            initTime();
            // Further progress depends on the isContinueUpdate callbacks; noUpdate is the one
            // implemented here.
            WantUpdate.init(WelcomeActivity.this);
            WantLocalDisplay.init(WelcomeActivity.this);
            startService(getNewIntent(RemindService.class));
        }
    }

    @Override
    public void showProgressDialog(String message, boolean isAllowAutoDismiss) {
        mTipTextView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mTipTextView.setText(message);
    }

    @Override
    public void hideProgressDialog() {
        mTipTextView.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void setProgressDialogMessage(String message) {
        mTipTextView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mTipTextView.setText(message);
    }

    private void initView() {
        mTipTextView = (TextView) findViewById(R.id.welcome_tip_message);
        mProgress = (ProgressWheel) findViewById(R.id.progress_wheel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause dropped the location listener: set it again, or go on if the fix came meanwhile
        if (mLocating) {
            noUpdate();
        }
    }

    @Override
    public void noUpdate() {
        // A geoLat of 0 is taken to mean there is no fix yet.
        if (WantMap.geoLat == 0) {
            mLocating = true;
            setProgressDialogMessage("正在定位中...");
            // The fix arrives through getAddressSuccess.
            WantMap.init(this).setOnMapChangeListener(this);
        } else {
            goMainActivity();
        }
    }

    public void goMainActivity() {
        // Cleared first so that a later onResume does not start locating again.
        mLocating = false;
        setProgressDialogMessage("正在自动登录");
        getUserIsRegister();

    }

    private void getUserIsRegister() {
        // Sends the id that LoginActivity saved after its last successful check.
        String user_id = mSharePreference.getUserId();
        String url = "http://203.0.113.10/Want/bewant/user";
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("bizCode", 1002);
        map.put("userId", user_id);
        try {
            WantHttpBase.getStringFromServer(url, map, this);
        } catch (IOException e) {
            e.printStackTrace();
            fail(null);
        }
    }

    @Override
    public void getAddressSuccess() {
        // Unregisters before going on, so a second fix does not send another login request.
        WantMap.init(this).setOnMapChangeListener(null);
        goMainActivity();
    }

    /**
     * The screen keeps the locating message. A later fix, or onResume registering again, can still
     * move on.
     */
    @Override
    public void getAddressFail() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_qqlogin:

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mLocating keeps the intent to locate, so onResume can restore the listener.
        WantMap.init(this).setOnMapChangeListener(null);
    }


    @Override
    public void fail(Request request) {
        // WantActivity is not started after a network failure.
        hideProgressDialog();
        ToastUtils.showShortToast(this, "网络异常");
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        // An unregistered user still goes on to WantActivity, with mine unchanged.
        if (result.containsValue("success")) {
            JSONObject userData = JSONObject.parseObject(result.
                    getString("userData"));
            mApplication.mine = JSONObject.parseObject(userData.toJSONString(), User.class);
            mApplication.nickName = userData.getString("nickName");
            mApplication.photoUrl = userData.getString("userPhoto");
            Lg.e("nick_name==========" + mApplication.nickName);
            setTag();
        }
        hideProgressDialog();
        // Recorded after the reply, so the time counts the update check, locating and login.
        mEndTime = DateUtils.getCurrentTimeInLong();
        startMainActivity();
    }

    private void startMainActivity() {
        // With a start of 1,000 and an end of 2,200, 1,200 has passed and WantActivity is posted
        // 1,800 later. With 4,000 passed, it starts at once.
        long delay_time = mEndTime - mStartTime;
        // keep the welcome screen visible for at least 3 seconds
        if (delay_time >= 3000) {
            startActivity(getNewIntent(WantActivity.class));
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(getNewIntent(WantActivity.class));
                }
            }, 3000 - delay_time);
        }
    }


    private void setTag() {
        JPushInterface.setAliasAndTags(getApplicationContext(), mApplication.mine.getUserId(), null, mAliasCallback);
    }

    /**
     * Same handling as in LoginActivity: 6002 calls setTag again at once, and other non-zero codes
     * only build a text.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guide finished normally, so it is marked as seen and the same startup as later
        // launches runs.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            mSharePreference.setIsFirstLogin(false);
            // Reset here so that the three-second minimum counts from the return from the guide.
            initTime();
            showProgressDialog("正在检查更新...", false);
            WantUpdate.init(WelcomeActivity.this);
            WantLocalDisplay.init(WelcomeActivity.this);
            startService(getNewIntent(RemindService.class));
        }
    }

    private void initTime() {
        mStartTime = DateUtils.getCurrentTimeInLong();
    }
}
