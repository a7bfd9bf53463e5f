/*
 * Shows the signed-in user's avatar and nickname from mApplication.mine and lets the user pick a
 * new avatar. A tap on the avatar row opens SelectPictureActivity for a result. A returned file
 * path is then uploaded on a background thread. If the server's answer carries the updated user,
 * that user replaces mApplication.mine on the UI thread and the screen is redrawn from it.
 */
package com.cn.vallator.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.User;
import com.cn.vallator.entity.WantValue;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.release.SelectPictureActivity;
import com.cn.vallator.utils.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的资料：头像和昵称，可以更换头像
 */
public class MineDataActivity extends WantBaseActivity {

    /**
     * Request code that ties the picker's result in onActivityResult back to the avatar tap.
     */
    private static final int REQUEST_USER_PHOTO = 1003;
    private SimpleDraweeView mUserPhoto;
    private TextView mNickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_data);
        initToolbar();
        mUserPhoto = (SimpleDraweeView) findViewById(R.id.mine_data_photo);
        mNickName = (TextView) findViewById(R.id.mine_data_name);
        // The whole row around the avatar takes the tap, and this activity's onClick handles it.
        findViewById(R.id.mine_data_photo_parent).setOnClickListener(this);
        setUserInfo();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("我的资料");
    }

    private void setUserInfo() {
        // With no photo URI, the image view keeps whatever it showed before; the nickname is set
        // either way.
        if (mApplication.mine.getUserPhoto() != null) {
            mUserPhoto.setImageURI(Uri.parse(mApplication.mine.getUserPhoto()));
        }
        mNickName.setText(mApplication.mine.getNickName());
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, so ids it handles keep working here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mine_data_photo_parent:
                Intent intent = getNewIntent(SelectPictureActivity.class);
                // The "type" extra tells the picker which flow started it; the picked file comes
                // back as the "path" extra.
                intent.putExtra("type", "get_user_photo");
                startActivityForResult(intent, REQUEST_USER_PHOTO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or a missing path does nothing: no upload, no toast.
        if (requestCode == REQUEST_USER_PHOTO && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            if (path != null) {
                uploadUserPhoto(path);
            }
        }
    }

    /**
     * 在子线程上传头像，服务器返回的userData更新mine
     */
    private void uploadUserPhoto(final String path) {
        // The dialog opened here is closed in the UI-thread callback on both the success and the
        // failure path.
        showProgressDialog("正在上传头像...");
        final List<WantValue> values = new ArrayList<WantValue>();
        values.add(new WantValue("bizCode", "1006"));
        values.add(new WantValue("userId", mApplication.mine.getUserId()));
        // The upload runs off the main thread because it is network I/O.
        new Thread() {
            @Override
            public void run() {
                User user = null;
                // Any exception (network, parse or a missing field) leaves user null, which the UI
                // step reports as a failed upload.
                try {
                    String result = WantHttpBase.uploadFiles("http://203.0.113.10/Want/bewant/user",
                            values, new File(path));
                    JSONObject json = JSONObject.parseObject(result);
                    if ("success".equals(json.getString("state"))) {
                        user = JSONObject.parseObject(json.getString("userData"), User.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final User newUser = user;
                // Views, the dialog and toasts are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (newUser != null) {
                            // The whole user object is replaced, and photoUrl is kept in step with
                            // the new photo before the screen is redrawn from it.
                            mApplication.mine = newUser;
                            mApplication.photoUrl = newUser.getUserPhoto();
                            setUserInfo();
                            ToastUtils.showShortToast(MineDataActivity.this, "头像修改成功");
                        } else {
                            ToastUtils.showShortToast(MineDataActivity.this, "头像上传失败");
                        }
                    }
                });
            }
        }.start();
    }
}
