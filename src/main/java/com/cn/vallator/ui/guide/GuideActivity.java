/*
 * Pages through a short first-start guide: one text page for each entry of GUIDE_TEXTS, then
 * GuideThreeFragment as the last page. Each text page gets its line through fragment arguments,
 * which it reads once its view is created.
 */
package com.cn.vallator.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;

/**
 * 第一次启动的引导页，最后一页GuideThreeFragment的按钮结束引导
 */
public class GuideActivity extends WantBaseActivity {

    private static final String[] GUIDE_TEXTS = {"拍下你想要的好东西", "看看身边的人都想要什么"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page count is one more than the number of texts, so the index equal to the
                // length is the last page. With two texts, positions 0 and 1 get text pages and
                // position 2 gets GuideThreeFragment.
                if (position == GUIDE_TEXTS.length) {
                    return new GuideThreeFragment();
                }
                GuidePageFragment fragment = new GuidePageFragment();
                // The text travels in arguments rather than a constructor because arguments are
                // kept when the system re-creates the fragment.
                Bundle args = new Bundle();
                args.putString("text", GUIDE_TEXTS[position]);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return GUIDE_TEXTS.length + 1;
            }
        });
    }

    /**
     * 前两页：一张图片和一行文字
     */
    public static class GuidePageFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.guide_page_view, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            TextView text = (TextView) view.findViewById(R.id.guide_page_text);
            // getArguments() is set only in getItem, so this fragment has to be created there.
            text.setText(getArguments().getString("text"));
        }
    }
}
