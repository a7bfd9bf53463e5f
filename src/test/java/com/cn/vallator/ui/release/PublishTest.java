/*
 * Robolectric tests run the publish flow from start to end. A JPEG is placed in the MediaStore and
 * picked in SelectPictureActivity, cropped in CropActivity, then filtered, tagged and placed in
 * PreImageViewActivity, uploaded, and finally checked on the test server and in the served image.
 * Activity results are handed back by hand with receiveResult, from the preview to the crop,
 * picture and main screens in that order. The geocoder is PlacesTest's shadow, so name searches
 * give two fixed shops and every place carries adcode 110101. The second test checks the guards on
 * the preview's next button: a tag is needed before the address step, an address name before the
 * upload, and a failed upload leaves the screen open.
 */
package com.cn.vallator.ui.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.dialog.RouteSearchPoiDialog;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.ui.main.WantActivity;
import com.cn.vallator.ui.map.PlacesTest;
import com.cn.vallator.utils.WantMapUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Publishing a picture from the main screen's publish entry to the server. */
@Config(shadows = PlacesTest.PlacesGeocoder.class)
public class PublishTest extends WantTestCase {

    /**
     * Runs main-looper tasks due within the next 100 ms, used after dialogs and touches so that
     * posted view changes take effect before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A real 900x600 JPEG, red on the left half and blue on the right, put in the phone's picture store. */
    private String storePicture() throws Exception {
        // The split colours make the crop's middle square keep both red and blue, and the gray
        // filter can then be checked by comparing the red and blue channels of a pixel.
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 450; x < 900; x++) {
            for (int y = 0; y < 600; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // Inserting the row makes the resolver assign a DATA path; the JPEG is then written to
        // that path after its directory is created, so a gallery query finds both the row and the
        // file.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        String path;
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }

    private static void touch(View view, long time, int action, float rawX, float rawY, float x, float y) {
        // obtain sets both the raw and the local position to rawX, rawY, and setLocation then
        // changes only the local one, so getRawX and getX return different values for the same
        // event.
        MotionEvent event = MotionEvent.obtain(time, time, action, rawX, rawY, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the picture at (x, y) and types the tag into the dialog that opens. */
    private static void addTag(PreImageViewActivity pre, float x, float y, String text) {
        // A single ACTION_DOWN on the preview opens the tag dialog; answer fills it in and
        // confirms it, and idle lets the new tag view appear.
        long t = SystemClock.uptimeMillis();
        touch(pre.findViewById(R.id.img_preview), t, MotionEvent.ACTION_DOWN, x, y, x, y);
        answer(text);
        idle();
    }

    private static void answer(String text) {
        // Confirms the latest MaterialDialog; with null the input is left as it is, which the test
        // uses after tapping a tag so that the tag is removed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            dialog.getInputEditText().setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String tagText(TagView tag) {
        return ((TextView) tag.findViewById(R.id.tag_left_text)).getText().toString();
    }

    private JSONArray myReleases(String userId) throws Exception {
        // The request body is a JSON string with count 1, and callers read index 0; an empty array
        // shows that nothing was uploaded for that user.
        return post("getminerelease", Map.of("data", "{\"bizCode\":1001,\"userId\":\"" + userId + "\",\"count\":1}"))
                .getJSONArray("data");
    }

    @Test
    public void pictureIsCroppedFilteredTaggedPlacedAndUploaded() throws Exception {
        // u2's release gives the feed one item before publishing, so the later refresh can be seen
        // growing the count from 2 to 3.
        signIn("u1", "小明");
        fix(39.9087, 116.3975);
        WantMap.init(app); // located at launch
        await(() -> WantMap.addressName != null);
        String picture = storePicture();
        register("u2", "小红");
        publish("u2", "早餐", 39.9, 116.4);
        WantActivity main = Robolectric.buildActivity(WantActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.release_recycleview);
        settle();
        assertEquals(2, feed.getAdapter().getItemCount()); // one release and the footer
        main.findViewById(R.id.want_tab_publish).performClick();
        Intent selectIntent = shadowOf(main).getNextStartedActivity();
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, selectIntent).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.gridView);
        // The grid has two cells, and cell 1 is the stored picture: its press view starts the crop
        // screen for a result, carrying the file's Uri under IMAGE_URI.
        await(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.press_tv).performClick();
        ShadowActivity.IntentForResult cropIntent = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(new File(picture)), cropIntent.intent.getParcelableExtra(SelectPictureActivity.IMAGE_URI));

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent.intent).setup().get();
        // menu_right on the crop screen starts the preview; the preview bitmap is read only after
        // the progress dialog hides, since the image is loaded while it shows.
        crop.findViewById(R.id.menu_right).performClick();
        Intent preIntent = shadowOf(crop).getNextStartedActivity();
        PreImageViewActivity pre = Robolectric.buildActivity(PreImageViewActivity.class, preIntent).setup().get();
        ImageView preview = (ImageView) pre.findViewById(R.id.img_preview);
        await(() -> !pre.mProgressDialog.isShowing());
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(720, shown.getWidth()); // the middle square, at the upload size
        assertEquals(720, shown.getHeight());

        // the gray filter (FILTERS[1]); the picture shown meanwhile stays whole until the filtered one replaces it
        RecyclerView filters = (RecyclerView) pre.findViewById(R.id.filter_recycler_view);
        // Calling get on mFilterTask blocks until the background filter finishes; pixel (100, 360)
        // lies in the formerly red area, and a gray result has red and blue within 2 of each
        // other.
        filters.getChildAt(1).findViewById(R.id.filter_select_parent).performClick();
        ((android.os.AsyncTask<?, ?, ?>) field(pre, "mFilterTask")).get();
        assertFalse(shown.isRecycled());
        await(() -> !pre.mProgressDialog.isShowing());
        int pixel = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(100, 360);
        assertEquals(Color.red(pixel), Color.blue(pixel), 2);

        // tags: add three, edit one, delete one, move one
        addTag(pre, 60, 100, "拉面");
        addTag(pre, 120, 200, "好次");
        addTag(pre, 200, 250, "多余");
        assertEquals(3, tags(pre).size());
        // After three taps, a long click renames the second tag from 好次 to 好吃, and a click on the
        // third followed by an unchanged answer removes 多余, leaving 拉面 and 好吃 in order.
        tags(pre).get(1).performLongClick();
        answer("好吃");
        tags(pre).get(2).performClick();
        answer(null);
        assertEquals(List.of("拉面", "好吃"), List.of(tagText(tags(pre).get(0)), tagText(tags(pre).get(1))));
        // The drag adds a status-bar offset of 66 dp times density to raw Y and moves raw X from
        // 60 to 100, so the tag's left edge must move 40 pixels; the idle between move and up lets
        // the layout update.
        TagView moved = tags(pre).get(0);
        int left = moved.getLeft();
        long t = SystemClock.uptimeMillis();
        float statusBar = 66 * app.getResources().getDisplayMetrics().density;
        touch(moved, t, MotionEvent.ACTION_DOWN, 60, statusBar + 100, 5, 5);
        touch(moved, t + 50, MotionEvent.ACTION_MOVE, 100, statusBar + 130, 45, 35);
        idle();
        touch(moved, t + 100, MotionEvent.ACTION_UP, 100, statusBar + 130, 45, 35);
        assertEquals(left + 40, moved.getLeft());

        // the address step: a place found by the POI search
        pre.findViewById(R.id.menu_right).performClick();
        // The first next tap with a tag shows the address panel; after the title and search word
        // are typed, the search opens a POI dialog that lists the shadow geocoder's two shops.
        assertEquals(View.VISIBLE, pre.findViewById(R.id.add_img_address).getVisibility());
        ((TextView) pre.findViewById(R.id.add_release_title)).setText("午餐");
        ((TextView) pre.findViewById(R.id.get_address_info)).setText("面馆");
        pre.findViewById(R.id.btn_search_ok).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof RouteSearchPoiDialog);
        RouteSearchPoiDialog poi = (RouteSearchPoiDialog) ShadowDialog.getLatestDialog();
        ListView places = (ListView) poi.findViewById(R.id.route_search_poi_list);
        assertEquals(2, places.getAdapter().getCount());
        // Choosing row 0 sets the address name to the first shop, 面馆望京店 at 39.95, 116.45.
        places.performItemClick(null, 0, 0);
        assertEquals("面馆望京店", ((TextView) pre.findViewById(R.id.release_address_name)).getText().toString());

        settle(); // the picture is saved in the background
        // The second next tap uploads the release and finishes the preview.
        pre.findViewById(R.id.menu_right).performClick();
        await(pre::isFinishing);
        // the result goes back through the crop and picture screens, and the main feed refreshes
        shadowOf(crop).receiveResult(preIntent, shadowOf(pre).getResultCode(), shadowOf(pre).getResultIntent());
        shadowOf(select).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), null);
        shadowOf(main).receiveResult(selectIntent, shadowOf(select).getResultCode(), null);
        awaitFrames(() -> feed.getAdapter().getItemCount() == 3); // two releases and the footer

        // The stored release keeps the chosen shop: lat 39.95 and adcode 110101 from the shadow's
        // extras, x and z as unit-sphere coordinates cos(lat)·cos(lng) and sin(lat) in radians,
        // and the geohash from WantMapUtils.encode for the same point.
        JSONObject release = myReleases("u1").getJSONObject(0);
        assertEquals("午餐", release.getString("title"));
        assertEquals("面馆望京店", release.getString("addressName"));
        assertEquals(39.95, release.getDoubleValue("lat"), 1e-9);
        assertEquals("110101", release.getString("districtCode"));
        double lat = Math.toRadians(39.95);
        assertEquals(Math.cos(lat) * Math.cos(Math.toRadians(116.45)), release.getDoubleValue("x"), 1e-9);
        assertEquals(Math.sin(lat), release.getDoubleValue("z"), 1e-9);
        assertEquals(WantMapUtils.encode(39.95, 116.45), release.getString("geohashCode"));
        // The detail endpoint may list the tags in either order, so the 拉面 tag is picked by its
        // content; pointX is a fraction of the width, here 100 / 320 = 0.3125.
        JSONArray tags = post("detail", Map.of("bizCode", "1011", "user_id", "u1",
                "release_id", release.getString("releseId"))).getJSONArray("tags");
        assertEquals(2, tags.size());
        JSONObject first = tags.getJSONObject(0).getString("content").equals("拉面") ? tags.getJSONObject(0) : tags.getJSONObject(1);
        assertEquals(100f / 320f, first.getFloatValue("pointX"), 0.02f); // moved from 60 to 100 of 320
        // The served file is fetched and decoded to check the upload: it is 720 wide, red and blue
        // at (100, 360) are within 8 of each other to allow for JPEG loss, and red is not 0, so
        // the pixel is gray rather than black.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(release.getString("releaseImgurl")).build())
                .execute().body().bytes();
        Bitmap uploaded = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertEquals(720, uploaded.getWidth());
        int up = uploaded.getPixel(100, 360);
        assertEquals(Color.red(up), Color.blue(up), 8);
        assertNotEquals(0, Color.red(up));
    }

    @Test
    public void noTagStopsTheAddressStepAndNoAddressNameStopsTheUpload() throws Exception {
        signIn("u1", "小明");
        // The preview is opened directly with a cached 720x720 JPEG path under crop_image_uri,
        // skipping the picture and crop screens.
        File cropped = new File(app.getCacheDir(), "crop.jpg");
        try (OutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, PreImageViewActivity.class).putExtra("crop_image_uri", cropped.getPath());
        PreImageViewActivity pre = Robolectric.buildActivity(PreImageViewActivity.class, intent).setup().get();
        await(() -> !pre.mProgressDialog.isShowing());
        // Without a tag, next only shows a toast and keeps the address panel hidden.
        pre.findViewById(R.id.menu_right).performClick();
        assertEquals("必须添加一个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pre.findViewById(R.id.add_img_address).getVisibility());

        addTag(pre, 60, 100, "拉面");
        pre.findViewById(R.id.menu_right).performClick();
        assertEquals(View.VISIBLE, pre.findViewById(R.id.add_img_address).getVisibility());
        // a place chosen on the map fills the address and leaves the name to the user
        pre.findViewById(R.id.custom_address_info).performClick();
        // custom_address_info starts the map screen; the test sets WantMap's address fields as
        // that screen would and returns RESULT_OK, after which the address field shows
        // WantMap.address.
        Intent map = shadowOf(pre).getNextStartedActivity();
        WantMap.addressName = "";
        WantMap.address = "北京市朝阳区望京街1号";
        shadowOf(pre).receiveResult(map, Activity.RESULT_OK, null);
        assertEquals("北京市朝阳区望京街1号", ((TextView) pre.findViewById(R.id.release_address)).getText().toString());
        ((TextView) pre.findViewById(R.id.release_address_name)).setText("  ");
        // A name made only of spaces counts as missing: the toast appears, the screen stays open
        // and the server holds no release for u1.
        settle();
        pre.findViewById(R.id.menu_right).performClick();
        assertEquals("请输入地址名称", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(pre.isFinishing());
        assertEquals(0, myReleases("u1").size());

        // with the server gone the upload fails: the screen is freed and says so
        ((TextView) pre.findViewById(R.id.release_address_name)).setText("望京");
        // With a name set but the server stopped, the upload fails, the progress dialog closes,
        // and the screen stays open showing the failure toast.
        server.stop();
        pre.findViewById(R.id.menu_right).performClick();
        await(() -> !pre.mProgressDialog.isShowing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pre.isFinishing());
    }
}
