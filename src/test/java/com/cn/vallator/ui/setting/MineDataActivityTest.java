/*
 * Walks the avatar flow one screen at a time. MineDataActivity asks for a picture,
 * SelectPictureActivity lists the Gallery provider's single picture, and CropActivity and
 * PreImageViewActivity pass it on. Robolectric starts none of these screens by itself, so each one
 * is built from the intent its caller recorded. Their results are then handed back by giveBack in
 * reverse order of starting. The first test checks the new photo URL in the app, on the server and
 * in the served bytes; the second stops the server to check the failure path.
 */
package com.cn.vallator.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.GridView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.ui.release.CropActivity;
import com.cn.vallator.ui.release.PreImageViewActivity;
import com.cn.vallator.ui.release.SelectPictureActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** MineDataActivity asks the picture screens for a new avatar ("get_user_photo") and uploads the "path". */
public class MineDataActivityTest extends WantTestCase {

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void giveBack(Activity from, Activity to, Intent asked) {
        // A screen that has not finished has no final result yet, so the handover fails here
        // rather than delivering whatever result is set.
        assertTrue(from.isFinishing());
        // Robolectric does not pass results between activities built separately. The finished
        // screen's result code and intent are therefore fed to the caller's onActivityResult for
        // the request it made.
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The device's media store holding one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set before the provider is queried; every query returns this path as its only
         * row.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri, projection or selection, the cursor has the single DATA column and
            // one row, so the picture grid sees exactly one picture.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An 800x600 JPEG photo. */
    static String picture(File dir) throws Exception {
        // The file is always named photo.jpg inside dir, so a second call in the same dir
        // overwrites the first.
        File file = new File(dir, "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The served upload is later compared with the file the edit screen returns, not with
            // this source file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void galleryPictureBecomesTheAvatar() throws Exception {
        signIn("u1", "小明");
        MineDataActivity mine = Robolectric.buildActivity(MineDataActivity.class).setup().get();
        assertEquals("小明", ((TextView) mine.findViewById(R.id.mine_data_name)).getText().toString());
        mine.findViewById(R.id.mine_data_photo_parent).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(mine).getNextStartedActivityForResult();
        // The type extra is what marks the request as an avatar request; it must still be present
        // when the crop screen starts the edit screen.
        assertEquals("get_user_photo", ask.intent.getStringExtra("type"));

        // the picture grid lists the gallery's picture after the camera cell; tapping it crops it
        Gallery.picture = picture(app.getCacheDir());
        // Registering under MediaStore.AUTHORITY makes the app's media-store queries reach
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, ask.intent)
                .setup().get();
        GridView grid = (GridView) select.findViewById(R.id.gridView);
        // The grid has two children, the camera cell and the one gallery picture, so index 1 is
        // the picture.
        await(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.press_tv).performClick();

        Intent toCrop = shadowOf(select).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        // menu_right on the crop screen confirms the crop and starts the edit screen for a result.
        crop.findViewById(R.id.menu_right).performClick();
        Intent toEdit = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals("get_user_photo", toEdit.getStringExtra("type"));

        PreImageViewActivity edit = Robolectric.buildActivity(PreImageViewActivity.class, toEdit).setup().get();
        Button confirm = (Button) edit.findViewById(R.id.menu_right);
        assertEquals("确定", confirm.getText().toString());
        assertEquals("退出", ((Button) edit.findViewById(R.id.menu_center)).getText().toString());
        // Finishing happens only after the confirm click's work completes, not immediately, hence
        // the await before reading the result path.
        confirm.performClick();
        await(edit::isFinishing);
        String path = shadowOf(edit).getResultIntent().getStringExtra("path");
        // Results go back innermost first, mirroring the start order, so each screen receives its
        // child's result before it finishes with its own.
        giveBack(edit, crop, toEdit);
        giveBack(crop, select, toCrop);
        giveBack(select, mine, ask.intent);

        await(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The photo must differ from the URL the app held before, which is the one the failure
        // test expects to survive.
        String photo = app.mine.getUserPhoto();
        assertNotEquals("http://127.0.0.1/photo.jpg", photo);
        // Asks the server directly, bypassing the app, so the check covers the stored user and not
        // just the app's copy.
        JSONObject stored = post("user", Map.of("bizCode", "1002", "userId", "u1"));
        assertEquals(photo, stored.getJSONObject("userData").getString("userPhoto"));
        // Downloading the URL must return the edited file byte for byte, so the upload must have
        // sent that file unchanged.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(photo).build()).execute()
                .body().bytes();
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), served);
    }

    @Test
    public void failedUploadKeepsTheOldPhoto() throws Exception {
        signIn("u1", "小明");
        MineDataActivity mine = Robolectric.buildActivity(MineDataActivity.class).setup().get();
        mine.findViewById(R.id.mine_data_photo_parent).performClick();
        Intent ask = shadowOf(mine).getNextStartedActivityForResult().intent;
        // Stopping the server before the result arrives makes the upload request fail.
        server.stop();
        // The picture screens are skipped here: the path is handed straight to MineDataActivity in
        // the shape their result would have.
        shadowOf(mine).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra("path", picture(app.getCacheDir())));
        await(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the app's user keeps the photo URL it had before.
        assertEquals("http://127.0.0.1/photo.jpg", app.mine.getUserPhoto());
    }
}
