package com.cn.vallator.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.preference.WantSharePreference;

/**
 * 主界面各个标签页的父类
 */
public class BaseFragment extends Fragment {
    public WantBaseActivity mActivity;
    public WantApplication mApplication;
    public WantSharePreference mSharePreference;
    public Toolbar mToolbar;
    public TextView mToolbarTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here, before onCreateView, because the tabs use them while building their views.
        mActivity = (WantBaseActivity) context;
        mApplication = (WantApplication) mActivity.getApplication();
        mSharePreference = WantSharePreference.getInstance(mActivity.getApplicationContext());
    }

    /**
     * The fragment's layout must hold a Toolbar with the id toolbar and in it a TextView toolbar_title.
     */
    public void initToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
    }

    /** 重新加载数据 */
    public void refresh() {
    }

    /** 回到顶部 */
    public void scroll() {
    }

    /** 详情界面返回后更新对应的条目 */
    public void updateItem(Intent intent) {
    }

    /** 标签页重新显示 */
    public void onRestart() {
    }
}
