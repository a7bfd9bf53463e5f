/*
 * Exercises the discover tab of the main activity: start() opens the tab and reads the fragment,
 * its root view and its grid adapter, partly through reflection, and every test reads those fields
 * afterwards. The tests check the banner and grid under the hot list (most praised first) and the
 * new list (newest first), the intent a tapped tile starts, and paging by 24 with a repeating span
 * pattern and a footer view. Where an animation or gesture cannot run under Robolectric, the tests
 * call the fragment's or the grid's listener directly.
 */
package com.cn.vallator.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.DemoItem;
import com.cn.vallator.entity.ReleasePicture;
import com.cn.vallator.ui.imgpre.ReleasePictureActivity;
import com.cn.vallator.ui.main.discover.DiscoverFragment;
import com.cn.vallator.ui.main.mine.DefaultListAdapter;
import com.cn.vallator.widgets.WantMineGridView;
import com.cn.vallator.widgets.WantScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The discover tab. */
public class DiscoverTest extends WantTestCase {

    /**
     * These four fields are set by start(), so each test must call it first.
     */
    private WantActivity activity;
    private View root;
    private DefaultListAdapter adapter;
    private DiscoverFragment fragment;

    /**
     * The fragment is looked up by its tag "discover" after the tab click and a settle; its
     * private adapter field is read by reflection.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(WantActivity.class).setup().get();
        activity.findViewById(R.id.want_tab_discover).performClick();
        settle();
        fragment = (DiscoverFragment) activity.getSupportFragmentManager().findFragmentByTag("discover");
        root = fragment.getView();
        adapter = (DefaultListAdapter) field(fragment, "mAdapter");
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** What the grid does when it stops scrolling at its end. */
    private void scrollToBottom() throws Exception {
        WantMineGridView grid = (WantMineGridView) root.findViewById(R.id.listView);
        ((WantScrollView.OnScrollToBottomListener) field(grid, "onScrollToBottom")).onScrollBottomListener(true);
    }

    @Test
    public void discoverShowsBannerAndGridByTheDrawerChoice() throws Exception {
        signIn("me", "我");
        String a = publish("u2", "a", 39.9, 116.4);
        String b = publish("u2", "b", 39.9, 116.4);
        String c = publish("u2", "c", 39.9, 116.4);
        praise("me", b);
        start();
        // The banner's first child is taken as its ViewPager; the wait needs both banner and grid
        // to hold all three releases.
        ViewPager banner = (ViewPager) ((ViewGroup) field(fragment, "convenientBanner")).getChildAt(0);
        await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3 && adapter.getCount() == 3);
        assertEquals("热门推荐", title());
        // Only b has a praise, so the hot list puts it first.
        assertEquals(b, adapter.getItem(0).getReleaseId());

        // what tapping "new" in the drawer does (its autoRefresh animation cannot run on Robolectric's clock)
        fragment.setSliderTextViewColor(1);
        fragment.onRefreshBegin(null);
        assertEquals("最新发布", title());
        // Newest first gives c, b, a, so a ends at position 2.
        await(() -> c.equals(adapter.getItem(0).getReleaseId()));
        assertEquals(a, adapter.getItem(2).getReleaseId());

        WantMineGridView grid = (WantMineGridView) root.findViewById(R.id.listView);
        // what the grid does when a tile is tapped
        java.lang.reflect.Method tap = grid.getClass().getSuperclass().getDeclaredMethod("fireOnItemClick", int.class, View.class);
        tap.setAccessible(true);
        tap.invoke(grid, 1, new View(activity));
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleasePictureActivity.class.getName(), picture.getComponent().getClassName());
        // The picture screen gets the tapped position and the whole list, and item 1 of that list
        // is b.
        assertEquals(1, picture.getIntExtra(ReleasePictureActivity.RELEASE_PICTURE_POSITION, -1));
        List<?> pictures = (List<?>) picture.getSerializableExtra(ReleasePictureActivity.RELEASE_LIST);
        assertEquals(b, ((ReleasePicture) pictures.get(1)).getReleaseId());
    }

    @Test
    public void pagesOf24WithSpansAndFooter() throws Exception {
        // 28 releases make one full page of 24 plus a second page of 4.
        for (int i = 0; i < 28; i++) {
            publish("u2", "r" + i, 39.9, 116.4);
        }
        start();
        View more = (View) field(fragment, "mMoreView");
        await(() -> adapter.getCount() == 24);
        assertEquals(View.VISIBLE, more.getVisibility());
        for (int i = 0; i < 24; i++) {
            DemoItem item = adapter.getItem(i);
            // Within each run of 12 items, positions 3 and 10 span two columns and two rows and
            // all others one; for example item 15 gives 15 % 12 = 3, so span 2.
            int span = i % 12 == 3 || i % 12 == 10 ? 2 : 1;
            assertEquals("item " + i, span, item.getColumnSpan());
            assertEquals("item " + i, span, item.getRowSpan());
        }
        scrollToBottom();
        await(() -> adapter.getCount() == 28);
        // the spans start again with each page
        assertEquals(1, adapter.getItem(24).getColumnSpan());
        assertEquals(2, adapter.getItem(27).getColumnSpan());
        // A third request finds nothing more: the count stays 28 and the footer is hidden.
        scrollToBottom();
        settle();
        assertEquals(28, adapter.getCount());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void shortFirstPageShowsNoFooter() throws Exception {
        publish("u2", "r", 39.9, 116.4);
        start();
        await(() -> adapter.getCount() == 1);
        // A first page shorter than 24 hides the footer at once, and a bottom scroll then adds
        // nothing.
        assertEquals(View.GONE, ((View) field(fragment, "mMoreView")).getVisibility());
        scrollToBottom();
        settle();
        assertEquals(1, adapter.getCount());
    }
}
