// Stand-in for the PhotoProcessing library's filters, in plain Java: FILTERS names each filter (a
// string resource id), and filterPhoto applies filter number i to every pixel of the picture (0
// gives the picture back as it is).
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;

import com.cn.vallator.R;

public class PhotoProcessing {

    public static final int[] FILTERS = {
            R.string.filter_original,
            R.string.filter_gray,
            R.string.filter_sepia,
            R.string.filter_invert,
            R.string.filter_bright,
            R.string.filter_contrast,
            R.string.filter_warm,
            R.string.filter_cool,
    };

    /** Filters the picture in place (a mutable copy when it is immutable) and returns it. */
    public static Bitmap filterPhoto(Bitmap bitmap, int position) {
        if (bitmap == null || position <= 0 || position >= FILTERS.length) {
            return bitmap;
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                row[x] = filterPixel(row[x], position);
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        return bitmap;
    }

    /** A mutable ARGB_8888 copy; the given bitmap is recycled. */
    public static Bitmap makeBitmapMutable(Bitmap bitmap) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (copy != null && copy != bitmap) {
            bitmap.recycle();
        }
        return copy;
    }

    private static int filterPixel(int argb, int filter) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        int nr;
        int ng;
        int nb;
        switch (filter) {
            case 1: // 黑白
                nr = ng = nb = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                break;
            case 2: // 怀旧
                nr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
                ng = (int) (0.349 * r + 0.686 * g + 0.168 * b);
                nb = (int) (0.272 * r + 0.534 * g + 0.131 * b);
                break;
            case 3: // 反色
                nr = 255 - r;
                ng = 255 - g;
                nb = 255 - b;
                break;
            case 4: // 明亮
                nr = r + 40;
                ng = g + 40;
                nb = b + 40;
                break;
            case 5: // 高对比
                nr = (int) ((r - 128) * 1.4 + 128);
                ng = (int) ((g - 128) * 1.4 + 128);
                nb = (int) ((b - 128) * 1.4 + 128);
                break;
            case 6: // 暖色
                nr = r + 30;
                ng = g + 10;
                nb = b - 30;
                break;
            default: // 冷色
                nr = r - 30;
                ng = g;
                nb = b + 30;
                break;
        }
        return (a << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
