/*
 * Sends broadcasts with JPush actions and the app's category through the application, so the
 * receiver declared in the manifest handles them. The tests then read the posted notifications and
 * the started activities. front sets the task list ActivityManager reports, and the outcome
 * depends on it. With another package in front, or no task at all, the notification and the open
 * action lead to WelcomeActivity. With the app itself in front, the content intent has no
 * component and opening it starts nothing.
 */
package com.cn.vallator.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cn.vallator.WantTestCase;
import com.cn.vallator.WelcomeActivity;

import org.junit.Test;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** The push stand-in's broadcasts reach WantPushReceiver through the manifest. */
public class WantPushReceiverTest extends WantTestCase {

    /** The package of the task in front; null: the app has no task at all. */
    private void front(String pkg) {
        // Only the package of the base activity varies between tests; the class part is built from
        // it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        if (pkg != null) {
            task.baseActivity = new ComponentName(pkg, pkg + ".Main");
        }
        // A null package gives an empty task list, that is, the app has no task at all.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(pkg == null ? Collections.emptyList() : Collections.singletonList(task));
    }

    private void push(String action, String message, String extras) {
        // The category is set so the broadcast matches the receiver's filter in the manifest.
        Intent intent = new Intent(action).addCategory("com.cn.vallator");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so idle() runs the receiver before
        // the assertions read its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // failed assertEquals shows what was there.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void customMessageNotifiesAndOpeningItStartsTheApp() throws Exception {
        front("com.other.app");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "有人赞了你的发布", "{\"title\":\"新消息\"}");
        // The receiver posts the message notification under id 0.
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("有人赞了你的发布", text(n, Notification.EXTRA_TEXT));
        assertEquals("新消息", text(n, Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped in the PendingIntent, here one for
        // WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "有人赞了你的发布", "{\"title\":\"新消息\"}");
        // getNextStartedActivity takes the start from the application, since the receiver has no
        // activity of its own.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("有人赞了你的发布", started.getStringExtra(JPushInterface.EXTRA_MESSAGE));
    }

    @Test
    public void titleFallsBackAndEmptyMessagesPostNothing() throws Exception {
        front("com.cn.vallator");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "", "{\"title\":\"新消息\"}");
        // An empty message posts no notification, even with a title in the extras.
        assertEquals(0, shadowOf(notifications()).size());

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "欢迎回来", "{}");
        Notification n = shadowOf(notifications()).getNotification(0);
        // Extras without a title fall back to "WANT".
        assertEquals("WANT", text(n, Notification.EXTRA_TITLE));
        assertEquals("欢迎回来", text(n, Notification.EXTRA_TEXT));
        // the app is in front: the notification opens nothing, and opening it starts nothing
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getComponent());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "欢迎回来", "{}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openingANotificationWhenTheAppHasNoTaskStartsIt() throws Exception {
        front(null);
        // With no task at all, opening a notification still starts WelcomeActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "你好", "{}");
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
