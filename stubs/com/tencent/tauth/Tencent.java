// Stand-in for the Tencent QQ SDK's Tencent entry point: QQ sign-in and share without the QQ app.
// login() signs in as the open id given by the Java system property "want.qq.openid" (onError when
// it is unset); the session lives as long as this object. Callbacks run on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return mToken.getOpenId() != null;
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = System.getProperty("want.qq.openid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null || openId.length() == 0) {
                    if (listener != null) {
                        listener.onError(new UiError(-1, "no QQ account", "want.qq.openid is not set"));
                    }
                    return;
                }
                mToken.setOpenId(openId);
                if (listener != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("ret", 0);
                        json.put("openid", openId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onComplete(json);
                }
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(new JSONObject());
                }
            }
        });
    }
}
