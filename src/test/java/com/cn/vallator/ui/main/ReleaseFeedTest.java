/*
 * Exercises the release feed tab, the fragment tagged "release" in the main activity, against the
 * test server. start() builds a fresh activity and returns the feed's RecyclerView, and row()
 * scrolls to a position and idles the main looper so that its view holder exists. The tests check
 * the row texts and praise toggling, the intents started by row and toolbar taps with request
 * codes 1001 and 1002, the tip for an empty feed, the loading dialog after a failed request,
 * paging by 10 with a footer, a tap during a refresh, order by distance or by time, and time and
 * count texts. The adapter's count includes one footer item, so two releases give a count of 3.
 */
package com.cn.vallator.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.NewreleaseId;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.preference.WantSharePreference;
import com.cn.vallator.ui.BaseFragment;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;
import com.cn.vallator.ui.main.release.ReleaseFragment;
import com.cn.vallator.ui.main.release.ReleaseRecycleViewAdapter;
import com.cn.vallator.ui.map.ReleaseSingleMapActivity;
import com.cn.vallator.ui.map.SelectCurrentLocation;
import com.cn.vallator.ui.search.WantSearchActivity;
import com.cn.vallator.ui.user.UserDataActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Map;

/** The release feed tab of the main screen. */
public class ReleaseFeedTest extends WantTestCase {

    /**
     * Replaced by every start(); orderFollowsTheSetting builds a second activity this way.
     */
    private ActivityController<WantActivity> controller;

    /**
     * The feed fragment is found right after setup without any tab click.
     */
    private RecyclerView start() throws Exception {
        controller = Robolectric.buildActivity(WantActivity.class).setup();
        BaseFragment fragment = (BaseFragment) controller.get().getSupportFragmentManager().findFragmentByTag("release");
        return (RecyclerView) fragment.getView().findViewById(R.id.release_recycleview);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * list is scrolled there and the looper idled first.
     */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads praiseCount from the first release in the owner's list requested with count 1, which
     * the feed test expects to be the release it praised.
     */
    private int praisesOf(String userId) throws Exception {
        return post("getminerelease", Map.of("data", "{\"bizCode\":1001,\"userId\":\"" + userId + "\",\"count\":1}"))
                .getJSONArray("data").getJSONObject(0).getIntValue("praiseCount");
    }

    /** A release stored with the given creation time (the upload PreImageViewActivity makes). */
    private void publishAt(String userId, String title, long createTime) throws Exception {
        JSONObject release = new JSONObject();
        release.put("releaseUserId", userId);
        release.put("title", title);
        release.put("lat", 39.9);
        release.put("lng", 116.4);
        release.put("createTime", createTime);
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("release", release.toJSONString())
                .addFormDataPart("file", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), PICTURE)).build();
        new OkHttpClient().newCall(new Request.Builder().post(body)
                .url("http://127.0.0.1:" + server.getPort() + "/Want/bewant/release").build()).execute().body().close();
    }

    @Test
    public void feedShowsReleasesPraisesAndOpensScreens() throws Exception {
        signIn("me", "我");
        register("u2", "小红");
        publish("u2", "花", 39.9, 116.4);
        String newest = publish("u2", "草", 39.9, 116.4);
        RecyclerView list = start();
        // Two releases plus the footer give 3; a child count above zero shows the list has laid
        // out.
        await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        View row = row(list, 0);
        assertEquals("草", text(row, R.id.release_item_title));
        assertEquals("小红", text(row, R.id.release_item_nick_name));
        assertEquals("0", text(row, R.id.release_item_praise_count));

        // Each later click reads the row again, because rebinding after the count changes may give
        // position 0 a different view.
        row.findViewById(R.id.release_item_praise_parent).performClick();
        await(() -> "1".equals(text(row(list, 0), R.id.release_item_praise_count)));
        assertEquals(1, praisesOf("u2"));
        row(list, 0).findViewById(R.id.release_item_praise_parent).performClick();
        await(() -> "0".equals(text(row(list, 0), R.id.release_item_praise_count)));
        assertEquals(0, praisesOf("u2"));

        ShadowActivity shadow = shadowOf(controller.get());
        row(list, 0).findViewById(R.id.release_item_img).performClick();
        // The detail screen is started for a result with request code 1001 and the newest
        // release's id.
        ShadowActivity.IntentForResult detail = shadow.getNextStartedActivityForResult();
        assertEquals(WantReleaseDetail.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(newest, detail.intent.getStringExtra("releaseimageid"));
        assertEquals(1001, detail.requestCode);
        row(list, 0).findViewById(R.id.release_item_user_photo).performClick();
        Intent user = shadow.getNextStartedActivity();
        assertEquals(UserDataActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u2", user.getStringExtra("user_id"));
        row(list, 0).findViewById(R.id.release_item_address_name_parent).performClick();
        assertEquals(ReleaseSingleMapActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The toolbar belongs to a view three parents above the list.
        Toolbar toolbar = (Toolbar) ((View) list.getParent().getParent().getParent()).findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(WantSearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Clicks every ImageButton child of the toolbar; the test expects this to open the
        // location picker for result 1002.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ShadowActivity.IntentForResult location = shadow.getNextStartedActivityForResult();
        assertEquals(SelectCurrentLocation.class.getName(), location.intent.getComponent().getClassName());
        assertEquals(1002, location.requestCode);
    }

    @Test
    public void emptyServerShowsTipAfterRetries() throws Exception {
        RecyclerView list = start();
        View tip = ((View) list.getParent().getParent()).findViewById(R.id.no_release_tip);
        // The tip becomes visible only after the empty loads end, and the list is hidden then.
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void unreachableServerClosesTheLoadingDialog() throws Exception {
        // Stopping the server before the activity is built makes every request fail; the loading
        // dialog must still close.
        server.stop();
        start();
        await(() -> !controller.get().mProgressDialog.isShowing());
    }

    @Test
    public void singleItemPageIsShownAndFooterDroppedAtTheEnd() throws Exception {
        // the server pages the feed by 10: page 2 holds a single release
        for (int i = 0; i < 11; i++) {
            // Creation times are one minute apart, r0 oldest and r10 newest, so the first page of
            // 10 holds r10 down to r1 and r0 is all of page 2.
            publishAt("u2", "r" + i, System.currentTimeMillis() - 60000L * (11 - i));
        }
        RecyclerView list = start();
        ReleaseRecycleViewAdapter adapter = (ReleaseRecycleViewAdapter) list.getAdapter();
        await(() -> adapter.getItemCount() == 11);
        // With 10 releases the footer sits at position 10.
        assertEquals(ReleaseRecycleViewAdapter.DEFAULT_FOOT, adapter.getItemViewType(10));
        adapter.getMoreData();
        await(() -> adapter.getItemCount() == 12);
        // r0 takes position 10 and the footer moves to 11.
        assertEquals("r0", adapter.getItem(10).getTitle());
        // A third request returns nothing: the footer is dropped, leaving 11 releases, and
        // position 10 reports type 0, a release row.
        adapter.getMoreData();
        await(() -> adapter.getItemCount() == 11);
        assertEquals(11, adapter.currentCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.no_release_tip).getVisibility());
        assertEquals(0, adapter.getItemViewType(10));
    }

    @Test
    public void tapOnARowWhileARefreshIsPendingDoesNothing() throws Exception {
        publish("u2", "花", 39.9, 116.4);
        RecyclerView list = start();
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        View image = row(list, 0).findViewById(R.id.release_item_img);
        ((ReleaseFragment) controller.get().getSupportFragmentManager().findFragmentByTag("release")).onRefreshBegin(null);
        image.performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        await(() -> ((ReleaseRecycleViewAdapter) list.getAdapter()).currentCount() == 1);
    }

    @Test
    public void orderFollowsTheSetting() throws Exception {
        // The current position is set to the point of the near release, so ordering by distance
        // puts it first.
        WantMap.geoLat = 39.9;
        WantMap.geoLng = 116.4;
        publish("u2", "近", 39.9, 116.4);
        publish("u2", "远", 31.2, 121.5);
        // false selects order by distance; true below selects order by time, where 远, published
        // last, comes first.
        WantSharePreference.getInstance(app).setReleaseRequestIsTime(false);
        RecyclerView list = start();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("近", text(row(list, 0), R.id.release_item_title));
        WantSharePreference.getInstance(app).setReleaseRequestIsTime(true);
        RecyclerView byTime = start();
        await(() -> byTime.getAdapter().getItemCount() == 3);
        assertEquals("远", text(row(byTime, 0), R.id.release_item_title));
    }

    @Test
    public void rowTextsOfTimesAndCounts() throws Exception {
        long now = System.currentTimeMillis();
        Calendar old = Calendar.getInstance();
        // A fixed time in an earlier year, so its row shows year, month, day, hour without padding
        // and two-digit minutes.
        old.set(2020, Calendar.MARCH, 5, 8, 7);
        publishAt("u2", "old", old.getTimeInMillis());
        publishAt("u2", "before", now - 2 * 86400000L);
        publishAt("u2", "yesterday", now - 86400000L);
        publishAt("u2", "today", now);
        RecyclerView list = start();
        await(() -> list.getAdapter().getItemCount() == 5);
        // Rows are newest first: today, yesterday, the day before, then the old release.
        assertEquals(clock("今天", now), text(row(list, 0), R.id.release_item_update_time));
        assertEquals(dayText("昨天", now - 86400000L, now), text(row(list, 1), R.id.release_item_update_time));
        assertEquals(dayText("前天", now - 2 * 86400000L, now), text(row(list, 2), R.id.release_item_update_time));
        assertEquals("2020年3月5日8:07", text(row(list, 3), R.id.release_item_update_time));

        // the detail screen hands back the counts it saw
        row(list, 1).findViewById(R.id.release_item_img).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(controller.get()).getNextStartedActivityForResult();
        NewreleaseId back = new NewreleaseId();
        back.setReleseId(detail.intent.getStringExtra("releaseimageid"));
        // Counts come back through the result's NewreleaseId: 1000 praises must show as ">999",
        // while 999 comments show as "999".
        back.setPraiseCount(1000L);
        back.setCommentCount(999L);
        // receiveResult delivers the result to the activity as if the detail screen had finished
        // with RESULT_OK.
        shadowOf(controller.get()).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("release", back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(">999", text(row(list, 1), R.id.release_item_praise_count));
        assertEquals("999", text(row(list, 1), R.id.release_item_comment_count));
        // Only the returned release changes; row 0 keeps its own praise count of 0.
        assertEquals("0", text(row(list, 0), R.id.release_item_praise_count));
    }

    /**
     * Appends the hour without padding and the minute padded to two digits: 9 h 5 min gives
     * "今天9:05".
     */
    private static String clock(String day, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return day + c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
    }

    /** 昨天/前天 within the month; across a month (or year) the row shows the date. */
    private static String dayText(String day, long time, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(now);
        // Calendar months start at zero, hence the + 1.
        String date = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
        // A time in an earlier year gets the year in front of month and day.
        if (c.get(Calendar.YEAR) != n.get(Calendar.YEAR)) {
            return clock(c.get(Calendar.YEAR) + "年" + date, time);
        }
        // In the same year, a day that falls in another month, such as yesterday when now is the
        // first of a month, shows month and day instead of the day word.
        return clock(c.get(Calendar.MONTH) == n.get(Calendar.MONTH) ? day : date, time);
    }
}
