/*
 * Drives the two picture browsers with synthetic touch events. Real JPEG releases are uploaded to
 * the server, read back into ReleasePicture lists, and passed to the browser in its intent. The
 * gesture helpers dispatch MotionEvents to the ViewPager: a five-step leftward swipe, a double tap
 * that toggles the scale between 1 and 3, and a two-finger vertical spread. Each zoom check first
 * waits until the page's ImageViewTouch holds a bitmap. The last test puts an unloadable picture
 * first, to show that a pinch on it does not disturb the next page's zoom.
 */
package com.cn.vallator.ui.imgpre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.ReleasePicture;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.model.WantParseUtil;
import com.cn.vallator.preview.simpletouchimageview.ImageViewTouch;
import com.cn.vallator.preview.simpletouchimageview.ViewPager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** The picture browsers (ReleasePictureActivity from a list of releases, GoodsPricuteActivity). */
public class PictureBrowserTest extends WantTestCase {

    /** Uploads a release with a real 600x400 JPEG as PreImageViewActivity does. */
    private void publishPicture(String userId, String title) throws Exception {
        // A real encoded picture is made so the browser's image load yields a bitmap of 600x400,
        // matching the sizes sent with it.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG is encoded at quality 90 into memory and sent as the file part.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JSONObject release = new JSONObject();
        release.put("releaseUserId", userId);
        release.put("title", title);
        release.put("bitmapWidth", 600);
        release.put("bitmapHeight", 400);
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("release", release.toJSONString())
                .addFormDataPart("tags", "[]")
                .addFormDataPart("file", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        // The reply is only closed, to release the connection; its content is not read.
        new OkHttpClient().newCall(new Request.Builder().post(body)
                .url("http://127.0.0.1:" + server.getPort() + "/Want/bewant/release").build()).execute().body().close();
    }

    /** The list ReleaseRecycleViewAdapter.getListImage() builds from the loaded releases. */
    private ArrayList<ReleasePicture> listImage(String userId) throws Exception {
        String data = post("getminerelease", Map.of("data", "{\"bizCode\":1001,\"userId\":\"" + userId + "\",\"count\":1}"))
                .getString("data");
        ArrayList<ReleasePicture> list = new ArrayList<>();
        // Only the id, image URL and the two counts are copied, as the browser reads them from
        // each ReleasePicture.
        for (WantReleaseLocal local : WantParseUtil.getListEntityFromString(data)) {
            ReleasePicture picture = new ReleasePicture();
            picture.setCommentCount(local.getCommentCount().intValue());
            picture.setPraiseCount(local.getPraiseCount().intValue());
            picture.setReleaseId(local.getReleseId());
            picture.setReleaseImageUrl(local.getReleaseImgurl());
            list.add(picture);
        }
        return list;
    }

    private static void touch(android.view.View view, long time, int action, float x, float y) {
        // A single-pointer event with the same down time and event time, dispatched and then
        // recycled.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void releasePicturesSwipeZoomAndOpenDetail() throws Exception {
        register("u2", "小红");
        publishPicture("u2", "一");
        publishPicture("u2", "二");
        ArrayList<ReleasePicture> pictures = listImage("u2");
        // The second release is praised and the list is loaded again, so its count of 1 shows on
        // page two.
        praise("u3", pictures.get(1).getReleaseId());
        pictures = listImage("u2");
        Intent intent = new Intent(app, ReleasePictureActivity.class)
                .putExtra(ReleasePictureActivity.RELEASE_PICTURE_POSITION, 0)
                .putExtra(ReleasePictureActivity.RELEASE_LIST, pictures);
        ReleasePictureActivity browser = Robolectric.buildActivity(ReleasePictureActivity.class, intent).setup().get();
        // Position 0 opens the first of two pictures, hence "1/2".
        assertEquals("1/2", browser.getSupportActionBar().getTitle().toString());
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
        // Pages are found by an id equal to their position.
        doubleTapZoomsInAndBack(pager, 0);

        swipeToNextPage(pager);
        assertEquals("2/2", browser.getSupportActionBar().getTitle().toString());
        assertEquals("1", ((android.widget.TextView) browser.findViewById(R.id.release_praise_count)).getText().toString());

        // The detail button starts WantReleaseDetail for a result, with the current page's release
        // id as the releaseimageid extra.
        browser.findViewById(R.id.into_release_detail).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(WantReleaseDetail.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(pictures.get(1).getReleaseId(), detail.intent.getStringExtra("releaseimageid"));
    }

    @Test
    public void goodsPictureZoomsOnDoubleTapAndBack() throws Exception {
        register("u2", "小红");
        publishPicture("u2", "一");
        ArrayList<String> urls = new ArrayList<>();
        urls.add(listImage("u2").get(0).getReleaseImageUrl());
        // GoodsPricuteActivity takes plain URL strings under "picture_list" rather than
        // ReleasePicture objects.
        Intent intent = new Intent(app, GoodsPricuteActivity.class).putStringArrayListExtra("picture_list", urls);
        GoodsPricuteActivity browser = Robolectric.buildActivity(GoodsPricuteActivity.class, intent).setup().get();
        assertEquals("1/1", browser.getSupportActionBar().getTitle().toString());
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
        doubleTapZoomsInAndBack(pager, 0);
    }

    @Test
    public void pinchOnAPictureNotLoadedLeavesZoomToTheNextPage() throws Exception {
        register("u2", "小红");
        publishPicture("u2", "一");
        ArrayList<ReleasePicture> pictures = listImage("u2");
        ReleasePicture missing = new ReleasePicture();
        String url = pictures.get(0).getReleaseImageUrl();
        // The URL keeps the real directory but names missing.jpg, so the load fails. Inserted at
        // index 0, it becomes page one and the real picture page two. No start position is given.
        missing.setReleaseImageUrl(url.substring(0, url.lastIndexOf('/') + 1) + "missing.jpg");
        pictures.add(0, missing);
        Intent intent = new Intent(app, ReleasePictureActivity.class)
                .putExtra(ReleasePictureActivity.RELEASE_LIST, pictures);
        ReleasePictureActivity browser = Robolectric.buildActivity(ReleasePictureActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
        settle(); // the first picture fails to load
        // After settling, page zero still shows no bitmap.
        assertNull(((ImageViewTouch) pager.findViewById(0)).mBitmapDisplayed.getBitmap());
        pinch(pager);
        swipeToNextPage(pager);
        assertEquals("2/2", browser.getSupportActionBar().getTitle().toString());
        // The real picture is page 1, and it must still zoom normally after the pinch on page 0.
        doubleTapZoomsInAndBack(pager, 1);
    }

    /** Two fingers spread apart vertically, then lift. */
    private static void pinch(android.view.View view) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps id 0 and the second gets id 1.
        props[1].id = 1;
        long t = SystemClock.uptimeMillis();
        // Shifting the index 1 into the action makes POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The spread per step is 0, 0, 40, 80, 120, 120, 120 for i = 0 to 6. With y at 120 -
            // spread and 320 + spread, the gap between the fingers grows from 200 to 440.
            int spread = Math.min(Math.max(i - 1, 0), 3) * 40;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = coords[1].x = 160;
            coords[0].y = 120 - spread;
            coords[1].y = 320 + spread;
            // The first DOWN and the last UP carry one pointer; the events in between carry two.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            // The events are 20 ms apart, with x and y precision of 1 and no flags.
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void swipeToNextPage(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // The finger goes from x 300 to 25 in steps of 55 px every 20 ms, a 275 px drag to the
        // left at a steady y.
        touch(pager, t, MotionEvent.ACTION_DOWN, 300, 200);
        for (int i = 1; i <= 5; i++) {
            touch(pager, t + 20 * i, MotionEvent.ACTION_MOVE, 300 - 55 * i, 200);
        }
        touch(pager, t + 120, MotionEvent.ACTION_UP, 25, 200);
        // Idling one second of clock lets the page scroll finish before the title is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the page settles
    }

    private void doubleTapZoomsInAndBack(ViewPager pager, int page) throws Exception {
        // Both the page and its bitmap must exist before the double tap can zoom.
        await(() -> pager.findViewById(page) != null
                && ((ImageViewTouch) pager.findViewById(page)).mBitmapDisplayed.getBitmap() != null);
        ImageViewTouch image = (ImageViewTouch) pager.findViewById(page);
        doubleTap(pager);
        // The first double tap zooms to 3x and the second goes back to 1x, each within 0.01.
        assertEquals(3f, image.getScale(), 0.01f);
        doubleTap(pager);
        assertEquals(1f, image.getScale(), 0.01f);
    }

    private static void doubleTap(android.view.View view) {
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point (160, 200), with 100 ms between the first lift and the second
        // press, within the double-tap timeout. They go to the pager, which passes them to the
        // current page.
        touch(view, t, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, t + 50, MotionEvent.ACTION_UP, 160, 200);
        touch(view, t + 150, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, t + 200, MotionEvent.ACTION_UP, 160, 200);
    }
}
