/*
 * Holds the screen size and density measured by init, and copies them into Constant for tag
 * positioning. Before init runs, all three fields are 0, so the converters fall back to other
 * sources of density.
 */
package com.cn.vallator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和dp换算
 */
public class WantLocalDisplay {

    /** 设计稿的宽度(dp) */
    private static final float DESIGNED_WIDTH_DP = 360f;

    public static int SCREEN_WIDTH_PIXELS;

    public static int SCREEN_HEIGHT_PIXELS;

    public static float SCREEN_DENSITY;

    /**
     * 量取屏幕，也写进Constant供标签位置使用
     */
    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH_PIXELS = dm.widthPixels;
        SCREEN_HEIGHT_PIXELS = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
        // Constant keeps its own copy, so init must run before code that reads
        // Constant.displayWidth, displayHeight or scale.
        Constant.displayWidth = dm.widthPixels;
        Constant.displayHeight = dm.heightPixels;
        Constant.scale = dm.density;
    }

    /**
     * Before init the density of the system resources is used.
     */
    public static int dp2px(float dp) {
        // Because a zero density means init has not run, the system resources' density is used
        // until then.
        float density = SCREEN_DENSITY == 0 ? Resources.getSystem().getDisplayMetrics().density : SCREEN_DENSITY;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 10dp
        // at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按设计稿宽度360dp等比换算成当前屏幕的像素
     */
    public static int designedDP2px(float dp) {
        if (SCREEN_WIDTH_PIXELS == 0) {
            return dp2px(dp);
        }
        // Scales by screen width instead of density: on a screen 1080 px wide, 10 design-dp gives
        // 10 * 1080 / 360 = 30, and 30 + 0.5 becomes 30.
        return (int) (dp * SCREEN_WIDTH_PIXELS / DESIGNED_WIDTH_DP + 0.5f);
    }
}
