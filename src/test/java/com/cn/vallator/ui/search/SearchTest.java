/*
 * Drives WantSearchActivity against the test server. Releases are published first, then a key is
 * either typed into the SearchView or passed as the search_key extra. The test then waits on the
 * ListView's adapter count, because results arrive asynchronously. The count includes a footer
 * row, so it is always one more than the number of results.
 */
package com.cn.vallator.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/** Search. */
public class SearchTest extends WantTestCase {

    @Test
    public void searchShowsResultsWithTheKeyInRed() throws Exception {
        register("u2", "小红");
        publish("u2", "一朵红花", 39.9, 116.4);
        // Only this release's id is kept. It is the later of the two titles that hold the key, and
        // the test expects it in the first row and in the detail intent.
        String hit = publish("u2", "大红花开", 39.9, 116.4);
        publish("u2", "草地", 39.9, 116.4);
        WantSearchActivity activity = Robolectric.buildActivity(WantSearchActivity.class).setup().get();
        SearchView search = (SearchView) activity.findViewById(R.id.search_view);
        // Passing true submits the query, which is what starts the search.
        search.setQuery("花", true);
        ListView list = (ListView) activity.findViewById(R.id.search_listview);
        // Requiring getChildCount() > 0 also waits for layout, so getChildAt(0) below has a row to
        // return.
        await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0); // two rows and the footer

        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.image_title);
        assertEquals("大红花开", title.getText().toString());
        Spanned spanned = (Spanned) title.getText();
        // Exactly one ForegroundColorSpan must mark the title, and it must cover only the matched
        // key rather than the whole title.
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFF63B34, spans[0].getForegroundColor());
        assertEquals("花", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());

        // Clicking the first row must open WantReleaseDetail with that row's release id under
        // releaseimageid.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WantReleaseDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(hit, detail.getStringExtra("releaseimageid"));
    }

    @Test
    public void presetKeyPagesBy20() throws Exception {
        // Twenty-one releases hold the key and one does not, so with 20 results a page the second
        // page holds exactly one.
        for (int i = 0; i < 21; i++) {
            publish("u2", "花" + i, 39.9, 116.4);
        }
        publish("u2", "草", 39.9, 116.4);
        Intent intent = new Intent(app, WantSearchActivity.class).putExtra("search_key", "花");
        WantSearchActivity activity = Robolectric.buildActivity(WantSearchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.search_listview);
        // mMoreView is the list footer; it must be visible while a further page may follow.
        View more = (View) field(activity, "mMoreView");
        await(() -> list.getAdapter().getCount() == 21);
        assertEquals(View.VISIBLE, more.getVisibility());
        // getMoreData is private in this activity, so it is reached through reflection.
        Method getMore = WantSearchActivity.class.getDeclaredMethod("getMoreData");
        getMore.setAccessible(true);
        getMore.invoke(activity);
        getMore.invoke(activity); // again before page 2 arrives
        await(() -> list.getAdapter().getCount() == 22);
        // The second page is shorter than 20, which must hide the footer.
        assertEquals(View.GONE, more.getVisibility());
        // A call after the last page must load nothing. After settle() the count must still be 22,
        // which also shows that the earlier double call did not load page 2 twice.
        getMore.invoke(activity);
        settle();
        assertEquals(22, list.getAdapter().getCount());
    }
}
