package com.cn.vallator.preview.simpletouchimageview;

/**
 * Adapter of {@link ViewPager}. The browsers override the View-based methods (startUpdate,
 * instantiateItem, destroyItem, finishUpdate), which the support adapter still calls.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
