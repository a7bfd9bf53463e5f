/*
 * Robolectric tests drive the main screen's reminder tab and the praise and comment reminder
 * screens against a test server, using WantTestCase helpers to sign in, seed releases, praises and
 * comments, and call server endpoints directly. The first test seeds one praise and two comments
 * and follows those counts from the tab badge, to per-row tips, into each reminder screen, and
 * back to the server's unseen flags. The second seeds 21 of each kind to exercise paging and
 * repeated load-more calls. The third stops the server and checks that a failed pull-to-refresh
 * ends the refresh state on both screens.
 */
package com.cn.vallator.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.ui.remind.RemindCommentActivity;
import com.cn.vallator.ui.remind.RemindPraiseActivity;
import com.cn.vallator.ui.user.UserDataActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The reminder tab and the praise / comment reminder lists. */
public class RemindTest extends WantTestCase {

    /**
     * Asks the server's remind endpoint for user me's unseen state and returns its data object;
     * the tests read isHasNewPraise and isHasNewComment from it, so each call reflects whatever
     * the screens opened so far have marked seen.
     */
    private JSONObject unseen() throws Exception {
        return post("remind", Map.of("bizCode", "1001", "userId", "me")).getJSONObject("data");
    }

    /**
     * Returns the row's tip text, or an empty string when the tip is not visible, so a row whose
     * count has been cleared compares equal to "" rather than to stale hidden text.
     */
    private static String tip(ListView list, int row) {
        TextView tip = (TextView) list.getChildAt(row).findViewById(R.id.tip_mine_item_name);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    @Test
    public void badgesCountUnseenAndListsMarkThemSeen() throws Exception {
        // One praise by u2 and two comments by u3 and u2 on me's release give an expected badge of
        // 1 + 2 = 3, a praise row tip of 1 and a comment row tip of 2.
        signIn("me", "我");
        register("u2", "小红");
        register("u3", "小刚");
        String release = publish("me", "花", 39.9, 116.4);
        praise("u2", release);
        comment("u3", release, "me", "好看");
        comment("u2", release, "me", "真好");
        WantActivity activity = Robolectric.buildActivity(WantActivity.class).setup().get();
        TextView badge = (TextView) activity.findViewById(R.id.want_tab_remind_tip);
        await(() -> badge.getVisibility() == View.VISIBLE); // on the main screen, before the tab is opened
        assertEquals("3", badge.getText().toString());
        activity.findViewById(R.id.want_tab_remind).performClick();
        ListView list = (ListView) activity.findViewById(R.id.remind_listview);
        // Row 1 is read only after both rows exist and row 0 shows its tip, because the list fills
        // only after the tab click.
        await(() -> list.getChildCount() == 2 && tip(list, 0).equals("1"));
        assertEquals("2", tip(list, 1));

        // Clicking the praise row starts RemindPraiseActivity; idling the main looper then lets
        // the tab clear that row's tip, which is checked to be empty.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent praises = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindPraiseActivity.class.getName(), praises.getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", tip(list, 0));
        // Clicking the comment row starts RemindCommentActivity; its tip is not checked here.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindCommentActivity.class.getName(), comments.getComponent().getClassName());

        // The captured intents are replayed into real activities, so each screen receives the same
        // extras the tab sent.
        RemindPraiseActivity praiseScreen = Robolectric.buildActivity(RemindPraiseActivity.class, praises).setup().get();
        ListView praiseList = (ListView) praiseScreen.findViewById(R.id.remind_praise_listview);
        // One praise row plus the footer gives an adapter count of 2; child views are awaited
        // separately because the adapter count can change before layout.
        await(() -> praiseList.getAdapter().getCount() == 2); // one row and the footer
        await(() -> praiseList.getChildCount() > 0);
        assertEquals("小红", ((TextView) praiseList.getChildAt(0).findViewById(R.id.remind_nick_name)).getText().toString());
        // Tapping the praiser's photo starts UserDataActivity with the praiser's id, u2, as the
        // user_id extra.
        praiseList.getChildAt(0).findViewById(R.id.remind_item_user_photo).performClick();
        Intent user = shadowOf(praiseScreen).getNextStartedActivity();
        assertEquals(UserDataActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u2", user.getStringExtra("user_id"));
        // Opening the praise screen cleared only the praise flag: isHasNewPraise drops to 0 while
        // both comments still count as unseen.
        assertEquals(0, unseen().getIntValue("isHasNewPraise"));
        assertEquals(2, unseen().getIntValue("isHasNewComment"));

        RemindCommentActivity commentScreen = Robolectric.buildActivity(RemindCommentActivity.class, comments).setup().get();
        ListView commentList = (ListView) commentScreen.findViewById(R.id.remind_praise_listview);
        // Two comment rows plus the footer give a count of 3, and once that list has loaded, the
        // comment flag is 0 as well.
        await(() -> commentList.getAdapter().getCount() == 3);
        assertEquals(0, unseen().getIntValue("isHasNewComment"));
    }

    @Test
    public void reminderListsPageBy20() throws Exception {
        // 21 releases, each with one praise and one comment from u2, give 21 reminders of each
        // kind, one more than a page of 20.
        signIn("me", "我");
        for (int i = 0; i < 21; i++) {
            String release = publish("me", "r" + i, 39.9, 116.4);
            praise("u2", release);
            comment("u2", release, "me", "c" + i);
        }
        RemindPraiseActivity praises = Robolectric.buildActivity(RemindPraiseActivity.class).setup().get();
        ListView praiseList = (ListView) praises.findViewById(R.id.remind_praise_listview);
        View praiseMore = (View) field(praises, "mMoreView");
        // A full first page is 20 rows plus the footer, 21 adapter items, and because the page was
        // full the more view stays visible.
        await(() -> praiseList.getAdapter().getCount() == 21);
        assertEquals(View.VISIBLE, praiseMore.getVisibility());
        // Two calls before page 2 arrives must load it only once: the count ends at 22, which is
        // 21 rows plus the footer, not 23, and the more view hides because page 2 held a single
        // row.
        praises.getMoreData();
        praises.getMoreData(); // again before page 2 arrives
        await(() -> praiseList.getAdapter().getCount() == 22);
        assertEquals(View.GONE, praiseMore.getVisibility());
        // A further call after the last page adds nothing, so the count is still 22 after
        // settling.
        praises.getMoreData();
        settle();
        assertEquals(22, praiseList.getAdapter().getCount());

        RemindCommentActivity comments = Robolectric.buildActivity(RemindCommentActivity.class).setup().get();
        ListView commentList = (ListView) comments.findViewById(R.id.remind_praise_listview);
        View commentMore = (View) field(comments, "mMoreView");
        await(() -> commentList.getAdapter().getCount() == 21);
        assertEquals(View.VISIBLE, commentMore.getVisibility());
        // The comment screen follows the same rule: a double call loads page 2 once, and after
        // settling the count stays at 22.
        comments.getMoreData();
        comments.getMoreData();
        await(() -> commentList.getAdapter().getCount() == 22);
        assertEquals(View.GONE, commentMore.getVisibility());
        settle();
        assertEquals(22, commentList.getAdapter().getCount());
    }

    @Test
    public void failedRefreshClosesTheHeader() throws Exception {
        // Both screens first load while the server is up; stopping the server afterwards makes the
        // next refresh request fail.
        signIn("me", "我");
        RemindPraiseActivity praises = Robolectric.buildActivity(RemindPraiseActivity.class).setup().get();
        RemindCommentActivity comments = Robolectric.buildActivity(RemindCommentActivity.class).setup().get();
        settle();
        server.stop();
        PtrFrameLayout praiseFrame = (PtrFrameLayout) praises.findViewById(R.id.store_house_ptr_frame);
        PtrFrameLayout commentFrame = (PtrFrameLayout) comments.findViewById(R.id.store_house_ptr_frame);
        // autoRefresh(true) puts each frame into the refreshing state at once, as the assertion
        // checks, and the failed request must then bring both frames out of it.
        praiseFrame.autoRefresh(true); // what a pull past the header does
        commentFrame.autoRefresh(true);
        assertTrue(praiseFrame.isRefreshing() && commentFrame.isRefreshing());
        awaitFrames(() -> !praiseFrame.isRefreshing() && !commentFrame.isRefreshing());
    }
}
