package com.cn.vallator.ui.main.remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.vallator.R;
import com.cn.vallator.dialog.LoginDialog;
import com.cn.vallator.ui.BaseFragment;
import com.cn.vallator.ui.remind.RemindCommentActivity;
import com.cn.vallator.ui.remind.RemindPraiseActivity;
import com.cn.vallator.utils.WantLocalDisplay;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

/**
 * Shows the two reminder rows. Pull-to-refresh and each resume reload their counts when a user is
 * logged in.
 */
public class RemindFragment extends BaseFragment implements PtrHandler {

    private ListView mListView;
    private NewRemindAdapter mAdapter;
    private PtrFrameLayout mFrame;
    private StoreHouseHeader mHeader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remind_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        // initView must run first because initData uses mFrame, mHeader and mListView.
        initData();
    }

    private void initData() {
        mFrame.setDurationToCloseHeader(1000);
        mFrame.setHeaderView(mHeader);
        mFrame.addPtrUIHandler(mHeader);
        mFrame.setPtrHandler(this);
        mAdapter = new NewRemindAdapter(mActivity, this, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no logged-in user, only the login dialog opens and the badge is left as it
                // is.
                if (mApplication.mine == null) {
                    LoginDialog.showLoginDialog(mActivity);
                } else {
                    // Clears the tapped row's badge before leaving. The count is fetched again on
                    // the next onResume.
                    mAdapter.setRemindItem(position);
                    if (position == 0) {
                        Intent intent = mActivity.getNewIntent(RemindPraiseActivity.class);
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = mActivity.getNewIntent(RemindCommentActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initView(View view) {
        mFrame = (PtrFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        mHeader = new StoreHouseHeader(getActivity());
        mHeader.setPadding(0, WantLocalDisplay.dp2px(15.0F), 0, 0);
        mHeader.initWithString(getResources().getString(R.string.app_refresh_name));
        mListView = (ListView) view.findViewById(R.id.remind_listview);
        initToolbar(view);
    }

    @Override
    public void initToolbar(View view) {
        super.initToolbar(view);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.white));
        mToolbarTitle.setText(R.string.remind_menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mApplication.mine != null) {
            //访问服务器
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.getData();
                }
            }, 500);
        }
    }

    @Override
    public void scroll() {
        mListView.smoothScrollToPosition(0);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Refresh can start only while the list cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(mFrame, mListView, mHeader);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // With no user no request is sent and nothing would close the header later, so it is
        // closed here.
        if (mApplication.mine == null) {
            mFrame.refreshComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.getData();
                }
            }, 500);
        }
    }

    /**
     * Called by NewRemindAdapter from both success and fail, so every finished request closes the
     * header.
     */
    public void refreshFinish() {
        mFrame.refreshComplete();
    }
}
