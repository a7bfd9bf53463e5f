/*
 * Runs WelcomeActivity's update check against a version file the test writes and names through the
 * system property want.server.version. The server's versionCode is compared with the app's 1. A
 * higher code shows a new-version dialog, forced or optional depending on the force field; an
 * equal code shows the content tip once per version; an unreadable file shows nothing. Where
 * launch goes on, WantActivity is the next started activity.
 */
package com.cn.vallator.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.WelcomeActivity;
import com.cn.vallator.ui.main.WantActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The update check WelcomeActivity runs on a later launch (the app's own versionCode is 1). */
public class WantUpdateTest extends WantTestCase {

    @After
    public void clearVersion() {
        // Cleared so that later tests read the server's default version file again.
        System.clearProperty("want.server.version");
    }

    private void serverVersion(int code, String content, int force) throws Exception {
        File file = File.createTempFile("version", ".json");
        file.deleteOnExit();
        // content is inserted as raw JSON text. Callers pass an array, a quoted string, or nothing
        // at all, and nothing leaves the file invalid JSON.
        Files.write(file.toPath(), ("{\"versionCode\":" + code + ",\"url\":\"http://app.example/want.apk\","
                + "\"content\":" + content + ",\"force\":" + force + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("want.server.version", file.getPath());
    }

    /** A later launch: the guide seen, the update check starts at once. */
    private WelcomeActivity launch() {
        app.mWantShare.setIsFirstLogin(false);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private MaterialDialog awaitDialog(String title) throws Exception {
        // The check runs asynchronously, and only a showing MaterialDialog counts, so earlier or
        // hidden dialogs are not mistaken for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        return dialog;
    }

    @Test
    public void forcedUpdateOpensTheUrlAndExits() throws Exception {
        serverVersion(2, "[\"修复崩溃\",\"新的滤镜\"]", 1);
        WelcomeActivity welcome = launch();
        MaterialDialog dialog = awaitDialog("发现新版本");
        // Each content part becomes a numbered line ending in a newline.
        assertEquals("1 : 修复崩溃\n2 : 新的滤镜\n", dialog.getContentView().getText().toString());
        // A forced update offers only the positive button, so it cannot be declined.
        assertEquals(1, dialog.numberOfActionButtons());
        // a forced update can't be left with the back key either
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent view = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.example/want.apk", view.getDataString());
        // After opening the download URL the welcome screen finishes, so launch does not go on.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeDeclinedAndLaunchGoesOn() throws Exception {
        serverVersion(3, "\"更快\"", 0);
        fix(39.9, 116.4);
        WelcomeActivity welcome = launch();
        MaterialDialog dialog = awaitDialog("发现新版本");
        // A single string gives one numbered line with no trailing newline, unlike the two-part
        // array in the forced test.
        assertEquals("1 : 更快", dialog.getContentView().getText().toString());
        assertEquals("取消", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(WantActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Declining goes on to WantActivity without finishing the welcome screen.
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void contentTipShowsOncePerVersion() throws Exception {
        // versionCode 1 equals the app's own, so instead of an update the content tip shows.
        serverVersion(1, "[\"发布美食\",\"发现热门\"]", 0);
        fix(39.9, 116.4);
        WelcomeActivity first = launch();
        MaterialDialog tip = awaitDialog("更新内容");
        assertEquals("1 : 发布美食\n2 : 发现热门\n", tip.getContentView().getText().toString());
        tip.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(WantActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // the next launch of the same version goes straight on
        ShadowDialog.reset();
        WelcomeActivity second = launch();
        await(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(WantActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVersionTheServerCannotReadLetsLaunchGoOn() throws Exception {
        serverVersion(2, "", 0); // no content value: the server's file isn't JSON
        fix(39.9, 116.4);
        WelcomeActivity welcome = launch();
        // The unreadable version reply does not stop launch: WantActivity still starts and no
        // dialog is ever shown.
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(WantActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
