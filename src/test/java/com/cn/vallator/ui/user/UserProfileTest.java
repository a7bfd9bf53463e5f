/*
 * Opens UserDataActivity and UserReleaseDataActivity for a registered user and checks them against
 * the server. It covers the profile fields and following and unfollowing, verified through the
 * server's fan count rather than the screen alone. It also covers who may follow and the release
 * list's paging by 18.
 */
package com.cn.vallator.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A user's profile and all their releases. */
public class UserProfileTest extends WantTestCase {

    private int fans(String userId) throws Exception {
        // Asks the server directly for the fan count, so follow changes are checked where they are
        // stored and not only on the button.
        return post("user_data", Map.of("bizCode", "1005", "user_id", userId)).getJSONObject("data").getIntValue("fanceCount");
    }

    private static String text(UserDataActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private UserDataActivity open(String userId) {
        Intent intent = new Intent(app, UserDataActivity.class).putExtra("user_id", userId);
        return Robolectric.buildActivity(UserDataActivity.class, intent).setup().get();
    }

    @Test
    public void profileFollowsAndOpensAllReleases() throws Exception {
        signIn("me", "我");
        register("u2", "小红");
        publish("u2", "a", 39.9, 116.4);
        UserDataActivity activity = open("u2");
        // The follow button's text appears once the profile has loaded, so every field is read
        // only after this wait.
        await(() -> "添加关注".equals(text(activity, R.id.follow_user)));
        assertEquals("小红", text(activity, R.id.user_data_user_name));
        assertEquals("男", text(activity, R.id.user_data_user_sex));
        assertEquals("北京", text(activity, R.id.user_data_user_address));
        assertEquals("暂无个性签名", text(activity, R.id.user_data_user_sign));

        // Each click toggles following; the button text and the server's count must change
        // together.
        activity.findViewById(R.id.follow_user).performClick();
        await(() -> "取消关注".equals(text(activity, R.id.follow_user)));
        assertEquals(1, fans("u2"));
        activity.findViewById(R.id.follow_user).performClick();
        await(() -> "添加关注".equals(text(activity, R.id.follow_user)));
        assertEquals(0, fans("u2"));

        // The all-releases entry passes the whole User as a serializable extra, not only its id.
        activity.findViewById(R.id.user_data_release_parent).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserReleaseDataActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("u2", ((User) all.getSerializableExtra("user")).getUserId());
    }

    @Test
    public void followNeedsSignInAndNotOneself() throws Exception {
        register("u2", "小红");
        UserDataActivity stranger = open("u2");
        await(() -> "添加关注".equals(text(stranger, R.id.follow_user)));
        // With no signed-in user, the click shows a dialog instead of following.
        stranger.findViewById(R.id.follow_user).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // settle() gives any follow request time to complete before the server is asked, so a
        // count of 0 means none was stored.
        settle();
        assertEquals(0, fans("u2"));

        signIn("u2", "小红");
        // On the signed-in user's own profile, the follow button is hidden.
        assertEquals(View.GONE, open("u2").findViewById(R.id.follow_user).getVisibility());
    }

    @Test
    public void allReleasesPageBy18() throws Exception {
        User user = register("u2", "小红");
        for (int i = 0; i < 19; i++) {
            publish("u2", "r" + i, 39.9, 116.4);
        }
        Intent intent = new Intent(app, UserReleaseDataActivity.class).putExtra("user", user);
        UserReleaseDataActivity activity = Robolectric.buildActivity(UserReleaseDataActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.user_data_listview);
        View more = (View) field(activity, "mMoreView");
        await(() -> list.getAdapter().getCount() == 20); // header, 18 rows, footer
        assertEquals(View.VISIBLE, more.getVisibility());
        // getMoreData is public here, unlike in WantSearchActivity, so it is called directly. The
        // second call comes before page 2 arrives and must not load it twice.
        activity.getMoreData();
        activity.getMoreData(); // again before page 2 arrives
        await(() -> list.getAdapter().getCount() == 21);
        // Nineteen releases make a second page of one, shorter than 18, which hides the footer.
        assertEquals(View.GONE, more.getVisibility());
        // A call after the last page must leave the count at 21.
        activity.getMoreData();
        settle();
        assertEquals(21, list.getAdapter().getCount());
    }
}
