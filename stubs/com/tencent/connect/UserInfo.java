// Stand-in for the Tencent QQ SDK's UserInfo: the signed-in QQ user's profile, read from the Java
// system properties want.qq.nickname, want.qq.photo, want.qq.province, want.qq.city and
// want.qq.gender (empty when unset). The callback runs on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken == null || mToken.getOpenId() == null) {
                    listener.onError(new UiError(-1, "not signed in", null));
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", 0);
                    json.put("nickname", System.getProperty("want.qq.nickname", ""));
                    json.put("figureurl_qq_2", System.getProperty("want.qq.photo", ""));
                    json.put("province", System.getProperty("want.qq.province", ""));
                    json.put("city", System.getProperty("want.qq.city", ""));
                    json.put("gender", System.getProperty("want.qq.gender", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(json);
            }
        });
    }
}
