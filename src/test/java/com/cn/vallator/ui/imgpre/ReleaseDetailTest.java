/*
 * Each test publishes one release by the second user, opens the release detail activity with that
 * release's id, and waits until its scroll view becomes visible. The first test reads the header
 * and tags, then toggles praise, sends a comment and a reply, deletes a comment and toggles the
 * favourite, checking each change on screen and also through the server's detail call. The second
 * test checks the intents that tag, picture, address and avatar taps start. The third checks the
 * login prompt when signed out and the toast for a blank comment. open() sets releaseId, which
 * serverDetail() reads, so open must run first.
 */
package com.cn.vallator.ui.imgpre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.ui.map.ReleaseSingleMapActivity;
import com.cn.vallator.ui.release.TagView;
import com.cn.vallator.ui.search.WantSearchActivity;
import com.cn.vallator.ui.user.UserDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The release detail as the feed, search and picture browser open it (extra "releaseimageid"). */
public class ReleaseDetailTest extends WantTestCase {

    /**
     * Id returned by publish in open(); null until open() has run.
     */
    private String releaseId;

    /**
     * Registers the owner u2, publishes a release with the two tags 拉面 and 好吃 at a fixed point,
     * and builds the activity through its full lifecycle. The wait treats the visible scroll view
     * as the sign that the first load has filled the screen. Whoever is signed in before this call
     * is the viewer the screen sees.
     */
    private ActivityController<WantReleaseDetail> open() throws Exception {
        register("u2", "小红");
        releaseId = publish("u2", "午餐", 39.91, 116.40, "拉面", "好吃");
        Intent intent = new Intent(app, WantReleaseDetail.class).putExtra("releaseimageid", releaseId);
        ActivityController<WantReleaseDetail> controller = Robolectric.buildActivity(WantReleaseDetail.class, intent).setup();
        await(() -> controller.get().findViewById(R.id.release_scrollview).getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Asks the server directly for the release as seen by the given viewer, so assertions check
     * stored state and not only the screen; the signed-out test passes an empty user id.
     */
    private JSONObject serverDetail(String userId) throws Exception {
        return post("detail", Map.of("bizCode", "1011", "user_id", userId, "release_id", releaseId));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the list's adapter instead of reading a laid-out child, so any
     * position works; clicks on the returned view run the listeners the adapter attached.
     */
    private View commentRow(WantReleaseDetail detail, int position, int id) {
        ListView list = (ListView) detail.findViewById(R.id.release_comment_recyclerview);
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void detailShowsReleaseAndTakesPraiseCommentsAndFavourite() throws Exception {
        signIn("u1", "小明");
        ActivityController<WantReleaseDetail> controller = open();
        WantReleaseDetail detail = controller.get();
        assertEquals("小红", text(detail, R.id.release_nick_name));
        assertEquals("午餐", text(detail, R.id.release_title));
        assertEquals("午餐的地址", text(detail, R.id.release_address));
        List<String> tagTexts = new ArrayList<>();
        for (TagView tag : tags(detail)) {
            tagTexts.add(((TextView) tag.findViewById(R.id.tag_left_text)).getText().toString());
        }
        // Tags are expected in the order publish gave them.
        assertEquals(List.of("拉面", "好吃"), tagTexts);

        // praise toggles on the server and in the count
        detail.findViewById(R.id.release_praise).performClick();
        await(() -> "1".equals(text(detail, R.id.release_praise_count)));
        // One praise by u1 leaves one entry in the server's praise list; the second tap must
        // remove it again.
        assertEquals(1, serverDetail("u1").getJSONArray("praise").size());
        detail.findViewById(R.id.release_praise).performClick();
        await(() -> "0".equals(text(detail, R.id.release_praise_count)));
        assertEquals(0, serverDetail("u1").getJSONArray("praise").size());

        // a comment, then a reply to the owner's comment chosen by tapping it
        ((EditText) detail.findViewById(R.id.comment_context)).setText("看着不错");
        detail.findViewById(R.id.comment_send).performClick();
        await(() -> "1".equals(text(detail, R.id.release_comment_count)));
        // Stores the owner's comment straight on the server with bizCode 1003, so the open screen
        // does not know about it yet.
        post("comment", Map.of("bizCode", "1003", "data", "{\"commentId\":\"c2\",\"commentUserId\":\"u2\","
                + "\"releaseImageId\":\"" + releaseId + "\",\"content\":\"谢谢\",\"imgUserId\":\"u2\",\"replyUserId\":\"a\"}"));
        // Pausing and resuming makes the screen load the release again, which is how the owner's
        // comment reaches the list.
        controller.pause().resume(); // the reload on resume brings the owner's comment
        await(() -> "2".equals(text(detail, R.id.release_comment_count)));
        assertEquals(2, tags(detail).size()); // the reload's tags replace the first load's
        // The order of the two comments is not fixed by the test, so the owner's row is found by
        // its commenter id u2.
        int ownerRow = "u2".equals(commentUser(detail, 0)) ? 0 : 1;
        commentRow(detail, ownerRow, R.id.list_item_comment_context).performClick();
        // Tapping the owner's comment turns the input into a reply: the hint is a space, then "@"
        // and the owner's nick name.
        assertEquals(" @小红", ((EditText) detail.findViewById(R.id.comment_context)).getHint().toString());
        ((EditText) detail.findViewById(R.id.comment_context)).setText("不客气");
        detail.findViewById(R.id.comment_send).performClick();
        await(() -> "3".equals(text(detail, R.id.release_comment_count)));
        JSONArray comments = serverDetail("u1").getJSONArray("comment");
        assertEquals(3, comments.size());
        JSONObject reply = find(comments, "不客气");
        assertEquals("u2", reply.getString("replyUserId"));
        // A plain comment is stored with an empty replyUserId, not a missing one, so getString
        // returns "" here.
        assertEquals("", find(comments, "看着不错").getString("replyUserId"));

        // deleting my own newest comment (row 0 after sending)
        View delete = commentRow(detail, 0, R.id.comment_item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        await(() -> "2".equals(text(detail, R.id.release_comment_count)));
        assertNull(find(serverDetail("u1").getJSONArray("comment"), "不客气"));

        // picking the owner's row and then my own row leaves a plain comment, not a reply
        ListView list = (ListView) detail.findViewById(R.id.release_comment_recyclerview);
        // The list was rebuilt after the deletion, so the owner's row is looked up again.
        ownerRow = "u2".equals(commentUser(detail, 0)) ? 0 : 1;
        // Choosing a second row after the owner's row must drop the reply target; the stored
        // comment then carries an empty replyUserId.
        list.performItemClick(null, ownerRow, 0);
        list.performItemClick(null, 1 - ownerRow, 0);
        ((EditText) detail.findViewById(R.id.comment_context)).setText("再来一碗");
        detail.findViewById(R.id.comment_send).performClick();
        await(() -> "3".equals(text(detail, R.id.release_comment_count)));
        assertEquals("", find(serverDetail("u1").getJSONArray("comment"), "再来一碗").getString("replyUserId"));

        // favourite add / remove on the server
        ImageView favourite = (ImageView) detail.findViewById(R.id.release_share);
        favourite.performClick();
        // getCreatedFromResId tells which drawable resource the ImageView currently shows.
        await(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.mipmap.shoucangguo_tubiao);
        assertEquals(1, serverDetail("u1").getIntValue("is_favorite"));
        favourite.performClick();
        await(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.mipmap.shoucang_tubiao);
        assertEquals(0, serverDetail("u1").getIntValue("is_favorite"));
    }

    @Test
    public void tagPictureAddressAndPhotoOpenTheirScreens() throws Exception {
        WantReleaseDetail detail = open().get();
        ShadowActivity shadow = shadowOf(detail);
        tags(detail).get(0).performClick();
        // getNextStartedActivity hands out started intents in order and consumes them, so each
        // tap's intent is read straight after that tap.
        Intent search = shadow.getNextStartedActivity();
        assertEquals(WantSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("拉面", search.getStringExtra("search_key"));

        detail.findViewById(R.id.img_preview).performClick();
        Intent picture = shadow.getNextStartedActivity();
        assertEquals(GoodsPricuteActivity.class.getName(), picture.getComponent().getClassName());
        // The owner has a single release, so count 1 returns it; the picture screen must get
        // exactly its one image URL.
        String url = post("getminerelease", Map.of("data", "{\"bizCode\":1001,\"userId\":\"u2\",\"count\":1}"))
                .getJSONArray("data").getJSONObject(0).getString("releaseImgurl");
        assertEquals(List.of(url), picture.getStringArrayListExtra("picture_list"));

        detail.findViewById(R.id.release_address).performClick();
        Intent map = shadow.getNextStartedActivity();
        assertEquals(ReleaseSingleMapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen gets the release's coordinates as published in open().
        WantReleaseLocal place = (WantReleaseLocal) map.getSerializableExtra("release");
        assertEquals(39.91, place.getLat(), 1e-9);
        assertEquals(116.40, place.getLng(), 1e-9);

        detail.findViewById(R.id.release_user_photo).performClick();
        Intent user = shadow.getNextStartedActivity();
        assertEquals(UserDataActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u2", user.getStringExtra("user_id"));
    }

    @Test
    public void signedOutAsksForLoginAndEmptyCommentIsNotSent() throws Exception {
        WantReleaseDetail detail = open().get();
        // Praise, send and favourite each show the same login dialog when tapped signed out;
        // ShadowDialog.reset makes getLatestDialog return the dialog opened by this tap.
        for (int id : new int[]{R.id.release_praise, R.id.comment_send, R.id.release_share}) {
            ShadowDialog.reset();
            detail.findViewById(id).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("您还没有登录，请先登录", dialog.getContentView().getText().toString());
            dialog.dismiss();
        }
        // Lets any request the taps could have started finish; zero praises and comments on the
        // server prove nothing was sent.
        settle();
        JSONObject state = serverDetail("");
        assertEquals(0, state.getJSONArray("praise").size());
        assertEquals(0, state.getJSONArray("comment").size());

        signIn("u1", "小明");
        ((EditText) detail.findViewById(R.id.comment_context)).setText("   ");
        detail.findViewById(R.id.comment_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, serverDetail("u1").getJSONArray("comment").size());
        assertEquals("0", text(detail, R.id.release_comment_count));
        // the stopped sends leave the button and the screen free for the next comment
        assertTrue(detail.findViewById(R.id.comment_send).isClickable());
        assertFalse(detail.mProgressDialog.isShowing());
        ((EditText) detail.findViewById(R.id.comment_context)).setText("看着不错");
        detail.findViewById(R.id.comment_send).performClick();
        await(() -> "1".equals(text(detail, R.id.release_comment_count)));
    }

    /**
     * Adapter items are CommentviewId entries; returns the commenter id of the item at that
     * position.
     */
    private static String commentUser(WantReleaseDetail detail, int position) {
        ListView list = (ListView) detail.findViewById(R.id.release_comment_recyclerview);
        return ((com.cn.vallator.entity.remind.CommentviewId) list.getAdapter().getItem(position)).getCommentUserId();
    }

    /**
     * Linear search for the first comment with exactly this content; returns null when none
     * matches, which the deletion check relies on.
     */
    private static JSONObject find(JSONArray comments, String content) {
        for (int i = 0; i < comments.size(); i++) {
            if (content.equals(comments.getJSONObject(i).getString("content"))) {
                return comments.getJSONObject(i);
            }
        }
        return null;
    }
}
