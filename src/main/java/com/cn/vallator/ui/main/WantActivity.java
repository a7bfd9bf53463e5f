/*
 * Runs the main screen: four tab fragments shown one at a time in the same container, a publish
 * button, and a badge on the remind tab. mFragments, mTabs, TAB_TAGS and createFragment share the
 * indexes 0 to 3. Tabs are created on their first selection, except the remind tab, which is added
 * hidden at start. Results from other screens and restarts are forwarded to the tab fragments
 * through the BaseFragment hooks.
 */
package com.cn.vallator.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.ui.BaseFragment;
import com.cn.vallator.ui.main.discover.DiscoverFragment;
import com.cn.vallator.ui.main.mine.MineFragment;
import com.cn.vallator.ui.main.release.ReleaseFragment;
import com.cn.vallator.ui.main.remind.NewRemindAdapter;
import com.cn.vallator.ui.main.remind.RemindFragment;
import com.cn.vallator.ui.release.SelectPictureActivity;

/**
 * 主界面：底部四个标签页（发布、发现、提醒、我的）和发布入口
 */
public class WantActivity extends WantBaseActivity implements NewRemindAdapter.OnTipCountChange {

    /**
     * onCreate uses these tags to find fragments the FragmentManager restored, so each tag must
     * stay unique and in the same order as the tab views.
     */
    private static final String[] TAB_TAGS = {"release", "discover", "remind", "mine"};
    private final BaseFragment[] mFragments = new BaseFragment[4];
    private final TextView[] mTabs = new TextView[4];
    private TextView mRemindTip;
    /**
     * 当前显示的标签页，-1表示还没有显示
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_main);
        initView();
        // Tabs kept by the FragmentManager across a re-creation are reused, not added again.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            mFragments[i] = (BaseFragment) fm.findFragmentByTag(TAB_TAGS[i]);
        }
        // 提醒标签页一开始就加入（隐藏）：它每次恢复时取新的赞和评论数，提醒标签上的总数随之更新
        if (mFragments[2] == null) {
            mFragments[2] = createFragment(2);
            fm.beginTransaction().add(R.id.want_content, mFragments[2], TAB_TAGS[2]).hide(mFragments[2]).commit();
        }
        // mCurrentTab is still -1 here, so selectTab(0) always builds a transaction. After a
        // re-creation it also hides whichever restored tab was visible.
        selectTab(0);
    }

    private void initView() {
        mTabs[0] = (TextView) findViewById(R.id.want_tab_release);
        mTabs[1] = (TextView) findViewById(R.id.want_tab_discover);
        mTabs[2] = (TextView) findViewById(R.id.want_tab_remind);
        mTabs[3] = (TextView) findViewById(R.id.want_tab_mine);
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.want_tab_publish).setOnClickListener(this);
        mRemindTip = (TextView) findViewById(R.id.want_tab_remind_tip);
    }

    /**
     * Index 3, and any index outside 0 to 2, falls to MineFragment.
     */
    private BaseFragment createFragment(int index) {
        switch (index) {
            case 0:
                return new ReleaseFragment();
            case 1:
                return new DiscoverFragment();
            case 2:
                return new RemindFragment();
            default:
                return new MineFragment();
        }
    }

    /**
     * 显示标签页，其他标签页隐藏；再次点击当前标签页时回到顶部
     */
    private void selectTab(int index) {
        // mFragments[index] is non-null here, because mCurrentTab is only set after that tab has
        // been created.
        if (index == mCurrentTab) {
            mFragments[index].scroll();
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every other existing tab is hidden in the same transaction, so only one tab is visible
        // after the commit.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != index && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        // A tab is created and added under its tag the first time it is selected; after that it is
        // only shown again, which keeps its state.
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            ft.add(R.id.want_content, mFragments[index], TAB_TAGS[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        // The selected state and the text color follow the chosen index for all four tab views.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.theme_color : R.color.black));
        }
        mCurrentTab = index;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.want_tab_release:
                selectTab(0);
                break;
            case R.id.want_tab_discover:
                selectTab(1);
                break;
            case R.id.want_tab_remind:
                selectTab(2);
                break;
            case R.id.want_tab_mine:
                selectTab(3);
                break;
            case R.id.want_tab_publish:
                // Publishing opens the picture chooser with request code 1003, which
                // onActivityResult treats as a new release.
                startActivityForResult(getNewIntent(SelectPictureActivity.class), 1003);
                break;
        }
    }

    /**
     * 提醒标签上显示新的赞和评论的总数，0时隐藏
     */
    @Override
    public void tipCount(int count) {
        if (count > 0) {
            // The count is shown as a plain number, with no upper cap.
            mRemindTip.setText(String.valueOf(count));
            mRemindTip.setVisibility(View.VISIBLE);
        } else {
            mRemindTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // 详情界面关闭：更新当前标签页中对应的条目
            if (data != null && mCurrentTab >= 0) {
                // Only the tab that is visible when the result arrives receives the intent.
                mFragments[mCurrentTab].updateItem(data);
            }
        } else if ((requestCode == 1002 || requestCode == 1003) && resultCode == RESULT_OK) {
            // 选择了新的位置（1002）或发布了新的图片（1003）：刷新发布列表
            if (mFragments[0] != null) {
                mFragments[0].refresh();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every tab created so far is told of the restart, whether it is visible or hidden.
        for (BaseFragment fragment : mFragments) {
            if (fragment != null) {
                fragment.onRestart();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The welcome screen stays below the main screen, so leaving closes every screen.
        mApplication.exit();
    }
}
