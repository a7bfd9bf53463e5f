/*
 * Shows a two-button prompt asking the user to log in. The positive button starts LoginActivity
 * from the given activity, and the negative button has no callback attached.
 */
package com.cn.vallator.dialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cn.vallator.LoginActivity;
import com.cn.vallator.WantBaseActivity;

/**
 * 需要登录时的提示对话框，确定后打开登录界面
 */
public class LoginDialog {

    public static void showLoginDialog(final WantBaseActivity activity) {
        new MaterialDialog.Builder(activity)
                .title("提示")
                .content("您还没有登录，请先登录")
                .positiveText("登录")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // getNewIntent builds an explicit Intent with the passed activity as the
                        // context.
                        activity.startActivity(activity.getNewIntent(LoginActivity.class));
                    }
                })
                .show();
    }
}
