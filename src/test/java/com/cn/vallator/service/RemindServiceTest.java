/*
 * Builds server state with the WantTestCase helpers: u1 signed in under QQ open id u1, and one
 * release of u1's that u2 praised and commented on. It then creates RemindService and runs its
 * task by hand instead of waiting for the timer. Sending each notification's content intent
 * cancels that notification only. Nothing is posted when there is no open id, or once the praises
 * and comments have been listed.
 */
package com.cn.vallator.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cn.vallator.WantTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

/** RemindService polls remind for the QQ open id and posts praise (id 1) and comment (id 2) notifications. */
public class RemindServiceTest extends WantTestCase {

    private ShadowNotificationManager notifications() {
        // Reads the posted notifications through Robolectric's shadow.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** u1 signed in with QQ and one release of u1's that u2 praised and commented on. */
    private void praisedAndCommented() throws Exception {
        signIn("u1", "小明");
        // The poll goes by the QQ open id, which signIn does not set, so it is set here
        // separately.
        app.mTencent.getQQToken().setOpenId("u1");
        register("u2", "小红");
        // publish returns the release id that praise and comment then refer to.
        String release = publish("u1", "红烧肉", 39.9, 116.4, "好吃");
        praise("u2", release);
        comment("u2", release, "u1", "看着不错");
    }

    @Test
    public void pollPostsBothNotificationsAndTappingCancelsEach() throws Exception {
        praisedAndCommented();
        // Only create() is called; the test calls the task itself rather than relying on a start
        // command or the timer.
        ServiceController<RemindService> controller = Robolectric.buildService(RemindService.class).create();
        controller.get().task.run(); // what the service's timer runs every 15 s
        // The poll's requests finish off the main thread, so the test waits for both notifications
        // instead of checking at once.
        await(() -> notifications().size() == 2);
        Notification praise = notifications().getNotification(1);
        Notification comment = notifications().getNotification(2);
        assertEquals("您的发布已得到点赞", praise.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("动态更新", praise.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的发布已有评论", comment.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the praise intent cancels id 1 only; the comment notification stays as the same
        // object.
        praise.contentIntent.send();
        await(() -> notifications().size() == 1);
        assertEquals(comment, notifications().getNotification(2));
        comment.contentIntent.send();
        await(() -> notifications().size() == 0);
        controller.destroy();
    }

    @Test
    public void nothingIsPostedWithoutNewsOrWithoutQqSession() throws Exception {
        praisedAndCommented();
        // With the open id cleared, no notification is posted, although news is waiting on the
        // server.
        app.mTencent.getQQToken().setOpenId(null);
        ServiceController<RemindService> controller = Robolectric.buildService(RemindService.class).create();
        controller.get().task.run();
        // settle() gives a fixed amount of time, since here the expected outcome is that nothing
        // happens.
        settle();
        assertEquals(0, notifications().size());

        // signed in, but the news already seen (listing the praises and comments marks them)
        app.mTencent.getQQToken().setOpenId("u1");
        // These posts use the same form shape as the praise helper, but with bizCode 1002 and a
        // query for u1.
        post("praise", Map.of("bizCode", "1002", "data", "{\"userId\":\"u1\",\"count\":1}"));
        post("comment", Map.of("bizCode", "1002", "data", "{\"userId\":\"u1\",\"count\":1}"));
        // The same service instance polls again after the listing.
        controller.get().task.run();
        settle();
        assertEquals(0, notifications().size());
        controller.destroy();
    }
}
