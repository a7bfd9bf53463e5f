/*
 * Records the form bodies of feed requests by adding an interceptor to the OkHttp client
 * WantHttpBase keeps, for the duration of each test. The first test checks that switching the
 * release order in WantSettingActivity changes both the request (bizCode 1001 present or absent)
 * and the order a newly built WantActivity shows. The second test fills Constant.IMAGE_SAVE with a
 * top-level file and a nested file. It then follows the clear-cache dialog until both files are
 * gone and the dialog has closed.
 */
package com.cn.vallator.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.main.WantActivity;
import com.cn.vallator.ui.main.release.ReleaseRecycleViewAdapter;
import com.cn.vallator.utils.Constant;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;

/** WantSettingActivity's release order (read again by ReleaseFragment on resume) and clear cache. */
public class WantSettingActivityTest extends WantTestCase {
    /** The form bodies of the feed requests the app sends. */
    private final List<String> feedRequests = new CopyOnWriteArrayList<>();
    /**
     * Each recorded body is wrapped in & on both sides. That way, contains("&bizCode=1001&")
     * matches one whole parameter wherever it sits in the body, and never part of a longer key or
     * value.
     */
    private final Interceptor recorder = chain -> {
        if (chain.request().urlString().endsWith("/getreleaselist")) {
            Buffer body = new Buffer();
            // The body is copied into a buffer only for reading; the original request is then sent
            // on unchanged.
            chain.request().body().writeTo(body);
            feedRequests.add("&" + body.readUtf8() + "&");
        }
        return chain.proceed(chain.request());
    };

    /**
     * mClient is read with get(null), so it is a static field. The list returned is the
     * interceptor list of that one shared client.
     */
    private static List<Interceptor> interceptors() throws Exception {
        Field client = WantHttpBase.class.getDeclaredField("mClient");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).interceptors();
    }

    @Before
    public void recordFeed() throws Exception {
        interceptors().add(recorder);
    }

    @After
    public void stopRecording() throws Exception {
        // The client is static and outlives the test, so a recorder left behind would keep filling
        // this instance's list during later tests.
        interceptors().remove(recorder);
    }

    /** The first title of the feed once both releases show, else null. */
    private static String firstTitle(WantActivity main) {
        ReleaseRecycleViewAdapter feed = (ReleaseRecycleViewAdapter)
                ((RecyclerView) main.findViewById(R.id.release_recycleview)).getAdapter();
        // Returns null until exactly two releases show, so an await on it waits for the full feed
        // rather than reading a partial one.
        return feed.currentCount() == 2 ? feed.getItem(0).getTitle() : null;
    }

    @Test
    public void distanceOrderChosenInSettingsReordersTheFeed() throws Exception {
        // The device position sits beside the first release and far from the second, so distance
        // order and time order disagree.
        WantMap.geoLat = 39.9;
        WantMap.geoLng = 116.4;
        publish("u2", "近处的旧店", 39.901, 116.401, "面");
        // The pause gives the second release a later creation time than the first, so time order
        // puts it first.
        Thread.sleep(5);
        publish("u2", "远处的新店", 31.2, 121.5, "饭");
        WantActivity main = Robolectric.buildActivity(WantActivity.class).setup().get();
        await(() -> firstTitle(main) != null);
        assertEquals("远处的新店", firstTitle(main));
        // Exactly one feed request is expected, carrying bizCode=1001, because time order is the
        // default.
        assertEquals(1, feedRequests.size());
        assertTrue(feedRequests.get(0).contains("&bizCode=1001&"));

        main.findViewById(R.id.want_tab_mine).performClick();
        // Idling the main looper lets the switch to the mine tab complete before its toolbar menu
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.right_toolbar_menu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WantSettingActivity.class.getName(), intent.getComponent().getClassName());
        WantSettingActivity setting = Robolectric.buildActivity(WantSettingActivity.class, intent).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.setting_order_time)).isChecked());
        ((RadioGroup) setting.findViewById(R.id.setting_release_order)).check(R.id.setting_order_distance);
        // Checking the distance radio stores the choice in the preference immediately, with no
        // separate save step.
        assertFalse(app.mWantShare.getReleaseRequestIsTime());

        // the feed read again asks without bizCode and shows the nearest first
        WantActivity next = Robolectric.buildActivity(WantActivity.class).setup().get();
        await(() -> "近处的旧店".equals(firstTitle(next)));
        assertEquals(2, feedRequests.size());
        assertFalse(feedRequests.get(1).contains("bizCode"));
        // A second settings screen built from the same intent must show the stored choice, so the
        // setting persists between screens.
        WantSettingActivity again = Robolectric.buildActivity(WantSettingActivity.class, intent).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.setting_order_distance)).isChecked());
    }

    @Test
    public void clearCacheDeletesTheCachedPictures() throws Exception {
        File dir = new File(Constant.IMAGE_SAVE);
        dir.mkdirs();
        File a = new File(dir, "a.jpg");
        // The nested file checks that clearing reaches into subdirectories.
        File b = new File(dir, "sub/b.jpg");
        b.getParentFile().mkdirs();
        assertTrue(a.createNewFile() && b.createNewFile());
        WantSettingActivity setting = Robolectric.buildActivity(WantSettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_clear_cache).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("清除缓存", dialog.getTitleView().getText().toString());
        // The dialog's progress range is 2, matching the two files created.
        assertEquals(2, dialog.getMaxProgress());
        await(() -> "清除完成".equals(dialog.getContentView().getText().toString()));
        assertFalse(a.exists() || b.exists());
        // The dialog closes by itself some time after reporting completion, hence the second
        // await.
        await(() -> !dialog.isShowing());
    }
}
