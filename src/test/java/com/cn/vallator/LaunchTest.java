/*
 * Robolectric tests of the launch screen. The first test follows a first launch. The guide is
 * started and its OK result clears the first-login flag. Confirming the update dialog then leads
 * to WantActivity with the signed-in user's nickname. The second test turns the guide and the
 * update tip off. It leaves the splash while it is still locating and gives the position only
 * after return, then expects the main screen.
 */
package com.cn.vallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cn.vallator.ui.guide.GuideActivity;
import com.cn.vallator.ui.main.WantActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The first launch passes the guide, the update tip, location and auto-login to the main screen. */
public class LaunchTest extends WantTestCase {

    @Test
    public void firstLaunchGoesFromGuideToMainScreen() throws Exception {
        // The user and position are set up before the splash is built, so auto-login and locating
        // find them.
        signIn("u1", "小明");
        fix(39.9, 116.4);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a first launch, the guide is the first activity the splash starts.
        Intent guide = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // Feeding the guide's OK result back is what moves the splash on; the first-login flag
        // must be cleared by then.
        shadowOf(welcome).receiveResult(guide, Activity.RESULT_OK, null);
        assertFalse(app.mWantShare.isFirstLogin());
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WantActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("小明", app.mine.getNickName());
    }

    @Test
    public void leavingTheSplashWhileLocatingGoesOnOnReturn() throws Exception {
        // Both flags are turned off so the splash goes straight to locating.
        app.mWantShare.setIsFirstLogin(false);
        app.mWantShare.setIsShowUpdateContent(false);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        TextView tip = (TextView) welcome.get().findViewById(R.id.welcome_tip_message);
        await(() -> "正在定位中...".equals(tip.getText().toString()));
        // The splash goes through pause, stop, restart and resume before any position exists.
        welcome.pause().stop().restart().resume();
        // The fix is given only after the return, so the resumed screen must still pick it up and
        // go on to the main screen.
        fix(39.9, 116.4);
        await(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        assertEquals(WantActivity.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
