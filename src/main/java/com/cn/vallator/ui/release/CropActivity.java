/*
 * Takes the image picked in SelectPictureActivity, decodes it at reduced size, cuts out its
 * central square and scales it to IMAGEWIDTH pixels a side for display. The right menu saves the
 * square as a JPEG and opens PreImageViewActivity with its path. An OK result from there is passed
 * back to this screen's caller; the left menu cancels.
 */
package com.cn.vallator.ui.release;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.cn.vallator.R;
import com.cn.vallator.utils.Constant;
import com.cn.vallator.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 剪切页面：取图片中间的正方形，缩放到Constant.IMAGEWIDTH，保存后进入编辑页面
 */
public class CropActivity extends ReleaseBaseActivity {
    private Bitmap mCropBitmap;
    private String mType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // type is not used here; it is only passed on to the editing screen.
        mType = getIntent().getStringExtra("type");
        setToolTitle("剪切图片");
        setMenuLeft("取消");
        setMenuCenter(null);
        setMenuRight("下一步");
        Uri uri = getIntent().getParcelableExtra(SelectPictureActivity.IMAGE_URI);
        // When decoding gives null, for a missing uri, an IOException or an image that does not
        // decode, the screen closes with a toast and shows nothing.
        mCropBitmap = cropBitmap(decodeBitmap(uri));
        if (mCropBitmap == null) {
            ToastUtils.showShortToast(this, "图片读取失败");
            finish();
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.crop_image);
        imageView.setImageBitmap(mCropBitmap);
    }

    /**
     * 按IMAGEWIDTH缩小读取，避免大图占用过多内存
     */
    private Bitmap decodeBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Two streams are opened because the bounds pass consumes the first one.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int size = Math.min(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // The loop finds the largest power of two that keeps the short side at or above
            // IMAGEWIDTH; an image that is already smaller stays at 1.
            while (size / (options.inSampleSize * 2) >= Constant.IMAGEWIDTH) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 中间的正方形，边长缩放到IMAGEWIDTH
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets center the square on the longer axis. For example, a 1200x800 bitmap gives
        // size 800 and a crop that starts at x = 200, y = 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        Bitmap crop = Bitmap.createScaledBitmap(square, Constant.IMAGEWIDTH, Constant.IMAGEWIDTH, true);
        // createBitmap and createScaledBitmap can return their source unchanged, for instance for
        // a bitmap that is already square or already at the target size. A source is therefore
        // recycled only when a new bitmap replaced it.
        if (square != bitmap) {
            bitmap.recycle();
        }
        if (crop != square) {
            square.recycle();
        }
        return crop;
    }

    /**
     * 剪切后的图片保存为JPEG，目录不能创建时保存到缓存目录
     */
    private File saveCropBitmap() throws IOException {
        File dir = new File(Constant.IMAGE_SAVE);
        // If mkdirs fails, the file goes to the app's cache directory instead of the save failing.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getCacheDir();
        }
        File file = new File(dir, "crop_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg");
        OutputStream out = new FileOutputStream(file);
        mCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return file;
    }

    @Override
    public void onClickMenuLeft() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClickMenuCenter() {

    }

    @Override
    public void onClickMenuRight() {
        try {
            File file = saveCropBitmap();
            Intent intent = new Intent(this, PreImageViewActivity.class);
            // The extra carries the saved file's path, and the caller's type is passed through
            // unchanged.
            intent.putExtra("crop_image_uri", file.getPath());
            intent.putExtra("type", mType);
            startActivityForResult(intent, PreImageViewActivity.REQUEST_CODE);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShortToast(this, "图片保存失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editing screen's result goes back through this screen to SelectPictureActivity.
        if (requestCode == PreImageViewActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCropBitmap stays null when decoding failed, so this check covers the early finish in
        // onCreate.
        if (mCropBitmap != null) {
            mCropBitmap.recycle();
        }
    }
}
