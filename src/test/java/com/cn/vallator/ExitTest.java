/*
 * Robolectric tests of how screens are closed. One test checks that back on the main screen
 * finishes every open activity and empties app.listActivity. The other checks that leaving the
 * publish flow finishes only its screens, keeps the main screen alive and empties app.listRelease.
 */
package com.cn.vallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import com.cn.vallator.ui.main.WantActivity;
import com.cn.vallator.ui.release.PreImageViewActivity;
import com.cn.vallator.ui.release.SelectPictureActivity;
import com.cn.vallator.ui.setting.WantSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** WantApplication.exit closes every screen, exitRelease only the publish screens. */
public class ExitTest extends WantTestCase {

    @Test
    public void backOnTheMainScreenClosesEveryScreen() {
        WantActivity main = Robolectric.buildActivity(WantActivity.class).setup().get();
        WantSettingActivity setting = Robolectric.buildActivity(WantSettingActivity.class).setup().get();
        // One back press on the main screen must also finish the separately built settings screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertTrue(app.listActivity.isEmpty());
    }

    @Test
    public void leavingThePublishScreensKeepsTheMainScreen() throws Exception {
        // A real 720 x 720 JPEG in the cache dir gives PreImageViewActivity a readable image at
        // the "crop_image_uri" path it is started with.
        File picture = new File(app.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WantActivity main = Robolectric.buildActivity(WantActivity.class).setup().get();
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        PreImageViewActivity edit = Robolectric.buildActivity(PreImageViewActivity.class,
                new Intent(app, PreImageViewActivity.class).putExtra("crop_image_uri", picture.getPath()))
                .setup().get();
        // The label check makes sure the test presses the leave-publishing button and not another
        // menu action.
        Button leave = (Button) edit.findViewById(R.id.menu_center);
        assertEquals("退出发布", leave.getText().toString());
        leave.performClick();
        assertTrue(select.isFinishing());
        assertTrue(edit.isFinishing());
        // The main screen belongs to listActivity, not listRelease, so it must survive.
        assertFalse(main.isFinishing());
        assertTrue(app.listRelease.isEmpty());
    }
}
