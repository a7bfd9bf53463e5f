/*
 * Decodes an image file into a thumbnail drawable. It first reads only the bounds, then decodes
 * with a power-of-two sample size that keeps the short side at or above THUMB_SIZE.
 */
package com.cn.vallator.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cn.vallator.WantBaseActivity;

/**
 * 图片文件的缩略图
 */
public class ThumbnailUtils {

    /** 缩略图短边的最小像素 */
    private static final int THUMB_SIZE = 200;

    /**
     * Decodes the file at path scaled down by a power of two; null when it is no picture.
     */
    public static Drawable getImageThumb(WantBaseActivity activity, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: a 4000x3000 file gives size 3000, and 3000/16 = 187 is under 200, so sampleSize
        // stops at 8 and the short side decodes to about 375 pixels.
        while (size / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(activity.getResources(), bitmap);
    }
}
