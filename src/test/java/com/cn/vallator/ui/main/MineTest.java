/*
 * Exercises the mine tab of the main activity: start() opens it, runs the main looper, finds the
 * fragment by its tag "mine" and returns its releases adapter read by reflection, and text() reads
 * a named TextView field of that fragment. The tests check the header name, the release list
 * order, the fan, favourite and follow counts, paging by 18 with repeated bottom calls, and what a
 * signed-out user sees. Field names are looked up as strings, so renaming a fragment field breaks
 * these tests.
 */
package com.cn.vallator.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.ui.main.mine.DefaultListAdapter;
import com.cn.vallator.ui.main.mine.MineFragment;
import com.cn.vallator.ui.setting.MineDataActivity;
import com.cn.vallator.ui.setting.WantSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The mine tab. */
public class MineTest extends WantTestCase {

    private WantActivity activity;
    private MineFragment fragment;

    /**
     * Idles the main looper so the tab switch commits before the fragment is looked up; loaded
     * data is awaited later by each test.
     */
    private DefaultListAdapter start() throws Exception {
        activity = Robolectric.buildActivity(WantActivity.class).setup().get();
        activity.findViewById(R.id.want_tab_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fragment = (MineFragment) activity.getSupportFragmentManager().findFragmentByTag("mine");
        return (DefaultListAdapter) field(fragment, "mAdapter");
    }

    /**
     * Reads a private TextView of the fragment by its field name.
     */
    private String text(String field) throws Exception {
        return ((TextView) field(fragment, field)).getText().toString();
    }

    @Test
    public void mineShowsHeaderReleasesCountsAndOpensScreens() throws Exception {
        signIn("me", "我");
        register("u2", "小红");
        publish("me", "a", 39.9, 116.4);
        String b = publish("me", "b", 39.9, 116.4);
        // me follows u2, and u2 and u3 follow me: the expected fan count is 2 and the follow count
        // 1.
        post("follow", Map.of("bizCode", "1002", "data", "{\"userId\":\"me\",\"followUserId\":\"u2\"}"));
        post("follow", Map.of("bizCode", "1002", "data", "{\"userId\":\"u2\",\"followUserId\":\"me\"}"));
        post("follow", Map.of("bizCode", "1002", "data", "{\"userId\":\"u3\",\"followUserId\":\"me\"}"));
        // One favourite of b by me gives a favourite count of 1.
        post("favorite", Map.of("bizCode", "1006", "data", "{\"favoriteUserId\":\"me\",\"releaseImageId\":\"" + b + "\"}"));
        DefaultListAdapter adapter = start();
        // The fan count of "2" is the sign that the counts have loaded along with both releases.
        await(() -> adapter.getCount() == 2 && "2".equals(text("mFanceCount")));
        assertEquals("我", text("userName"));
        // Newest first, so b, published last, is item 0.
        assertEquals(b, adapter.getItem(0).getReleaseId());
        assertEquals("1", text("mFavoriteCount"));
        assertEquals("1", text("mFollowCount"));

        ((View) field(fragment, "mSetting")).performClick();
        assertEquals(WantSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((View) field(fragment, "userPhoto")).performClick();
        assertEquals(MineDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void releasesPageBy18() throws Exception {
        signIn("me", "我");
        // 19 releases make a full page of 18 and a second page of 1.
        for (int i = 0; i < 19; i++) {
            publish("me", "r" + i, 39.9, 116.4);
        }
        DefaultListAdapter adapter = start();
        View more = (View) field(fragment, "mMoreView");
        await(() -> adapter.getCount() == 18);
        assertEquals(View.VISIBLE, more.getVisibility());
        fragment.onScrollBottomListener(true);
        // A second bottom call before page 2 arrives must not load it twice, or the count would
        // pass 19.
        fragment.onScrollBottomListener(true); // again before page 2 arrives
        await(() -> adapter.getCount() == 19);
        // A third call finds nothing more: the count stays 19 and the footer is hidden.
        fragment.onScrollBottomListener(true);
        settle();
        assertEquals(19, adapter.getCount());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void signedOutShowsNoReleasesAndAsksToSignIn() throws Exception {
        publish("me", "a", 39.9, 116.4);
        publish("me", "b", 39.9, 116.4);
        // Stores a user id in preferences without signing in; the tab must still show "未登录" and no
        // releases.
        app.mWantShare.setUserId("me");
        DefaultListAdapter adapter = start();
        settle();
        assertEquals("未登录", text("userName"));
        assertEquals(0, adapter.getCount());
        ((View) field(fragment, "userPhoto")).performClick();
        // The avatar tap shows a dialog instead of starting the profile screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
