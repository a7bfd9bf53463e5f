/*
 * Robolectric tests of signing in through QQ. The sign-in prompt on the mine and remind tabs leads
 * to LoginActivity. A known account finishes LoginActivity with mine filled in. An unknown account
 * goes on to FastRegisterActivity, which stores the profile on the server. A session held at start
 * signs in without a tap. A failed lookup or failed authorisation keeps the screen open. The QQ
 * result is fed through "want.qq.*" system properties.
 */
package com.cn.vallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.ui.FastRegisterActivity;
import com.cn.vallator.ui.main.WantActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** QQ login (LoginDialog -> LoginActivity) and register (FastRegisterActivity). */
public class LoginTest extends WantTestCase {

    @After
    public void clearQq() {
        // System properties are JVM-wide, so each test's QQ answer is cleared to keep it from
        // reaching the next test.
        for (String key : new String[]{"openid", "nickname", "gender", "province", "city"}) {
            System.clearProperty("want.qq." + key);
        }
    }

    /** The "please sign in" dialog the screen shows; "登录" confirms it when login is true. */
    private MaterialDialog loginDialog() throws Exception {
        // Waits for a MaterialDialog that is showing, then checks its text, so a different dialog
        // fails the test.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没有登录，请先登录", dialog.getContentView().getText().toString());
        return dialog;
    }

    private ActivityController<WantActivity> mainOnTab(int tab) {
        ActivityController<WantActivity> main = Robolectric.buildActivity(WantActivity.class).setup();
        main.get().findViewById(tab).performClick();
        // Idling the main looper runs work the tab switch posted before the test reads the tab's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private LoginActivity signInWithQq(Intent intent) throws Exception {
        // Built from the intent the caller got, so extras set by the starting screen reach
        // LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btn_qqlogin).performClick();
        // Finishing is the sign that the QQ flow ended, either signed in or handed on to
        // registration.
        await(login::isFinishing);
        return login;
    }

    @Test
    public void knownQqUserSignsInFromTheMineTab() throws Exception {
        // The account exists on the server before login, which makes this QQ user a known one.
        register("qq-1", "小明");
        System.setProperty("want.qq.openid", "qq-1");
        ActivityController<WantActivity> main = mainOnTab(R.id.want_tab_mine);
        TextView name = (TextView) main.get().findViewById(R.id.tv_user_name);
        // Before sign-in, the mine tab shows the signed-out label.
        assertEquals("未登录", name.getText().toString());

        main.get().findViewById(R.id.iv_user_head).performClick();
        loginDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = signInWithQq(intent);
        // A known user starts no further screen; registration is only for unknown users.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("小明", app.mine.getNickName());
        assertEquals("qq-1", app.mWantShare.getUserId());
        // The tab shows the new name only after a pause and resume, so the name is read again on
        // resume.
        main.pause().resume();
        assertEquals("小明", name.getText().toString());
    }

    @Test
    public void unknownQqUserRegisters() throws Exception {
        // The openid and profile fields are set to what the QQ login hands back for a user the
        // server does not know.
        System.setProperty("want.qq.openid", "qq-2");
        System.setProperty("want.qq.nickname", "小红");
        System.setProperty("want.qq.gender", "女");
        System.setProperty("want.qq.province", "浙江");
        System.setProperty("want.qq.city", "杭州");
        LoginActivity login = signInWithQq(new Intent(app, LoginActivity.class));
        // No user is signed in yet; registration must happen first.
        assertNull(app.mine);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FastRegisterActivity.class.getName(), next.getComponent().getClassName());

        FastRegisterActivity register = Robolectric.buildActivity(FastRegisterActivity.class, next).setup().get();
        // The register form is prefilled with the QQ nickname passed on in the intent.
        assertEquals("小红", ((TextView) register.findViewById(R.id.fast_register_name)).getText().toString());
        register.findViewById(R.id.fast_register_btn).performClick();
        await(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("qq-2", app.mine.getUserId());
        assertEquals("小红", app.mine.getNickName());
        assertEquals("qq-2", app.mWantShare.getUserId());
        // Reads the account back from the server with the 1002 request to check what registration
        // stored.
        JSONObject stored = post("user", Map.of("bizCode", "1002", "userId", "qq-2"));
        assertEquals("success", stored.getString("state"));
        JSONObject user = stored.getJSONObject("userData");
        assertEquals("小红", user.getString("nickName"));
        assertEquals("女", user.getString("sex"));
        // The stored address is the province followed by the city, with no separator.
        assertEquals("浙江杭州", user.getString("address"));
    }

    @Test
    public void failedSignInStaysAndAValidSessionIsLookedUpAtOnce() throws Exception {
        // no QQ account: the stand-in reports an error
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no openid property set, QQ authorisation fails.
        login.findViewById(R.id.btn_qqlogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed authorisation shows a toast, keeps the screen open and leaves no user signed
        // in.
        assertEquals("授权异常", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(app.mine);

        // a session already held (signed in with QQ before) needs no tap
        register("qq-3", "小刚");
        // Giving the app's QQ token an openid is what makes a session count as already held when
        // the screen starts.
        app.mTencent.getQQToken().setOpenId("qq-3");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen finishes on its own after setup, with no tap.
        await(again::isFinishing);
        assertEquals("小刚", app.mine.getNickName());
    }

    @Test
    public void aValidSessionWhoseLookupFailsSaysSoAndSignsInOnTap() throws Exception {
        register("qq-4", "小丽");
        app.mTencent.getQQToken().setOpenId("qq-4");
        System.setProperty("want.qq.openid", "qq-4");
        String address = System.getProperty("want.server");
        // The server address is pointed away so the lookup for the held session fails.
        System.setProperty("want.server", "http://127.0.0.1:1"); // nothing answers there
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A failed lookup shows "网络异常" and keeps the screen open instead of finishing.
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // The saved address is restored before the tap, so the tapped login can reach the server.
        System.setProperty("want.server", address);
        login.findViewById(R.id.btn_qqlogin).performClick();
        await(login::isFinishing);
        assertEquals("小丽", app.mine.getNickName());
    }

    @Test
    public void remindTabAsksToSignInFirst() throws Exception {
        ActivityController<WantActivity> main = mainOnTab(R.id.want_tab_remind);
        ListView list = (ListView) main.get().findViewById(R.id.remind_listview);
        // At least two rows are needed, because rows 0 and 1 are both tried below.
        assertTrue(list.getAdapter().getCount() >= 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Cancelling the prompt must start nothing.
        loginDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // A second row shows the prompt again, and this time confirming it starts LoginActivity.
        list.performItemClick(list.getChildAt(1), 1, 0);
        loginDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
