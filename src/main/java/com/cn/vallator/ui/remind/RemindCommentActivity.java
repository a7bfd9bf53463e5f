/*
 * Shows a paged, pull-to-refresh list of comment reminders for the current user, fetched from a
 * server endpoint. onCreate builds the toolbar, list, footer and refresh header, then records a
 * timestamp and requests the first page. Later pages are requested when scrolling stops at the
 * footer, and a pull-down restarts from page one with a fresh timestamp. getData sends bizCode,
 * count and time, and the reply arrives in success or fail, which both close the refresh header
 * and progress dialog and clear the loading flag. Results go to RemindCommentAdapter, replacing
 * its items for a first page and appending for later ones.
 */
package com.cn.vallator.ui.remind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.MineBean;
import com.cn.vallator.entity.remind.CommentviewId;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.WantLocalDisplay;
import com.squareup.okhttp.Request;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemindCommentActivity extends WantBaseActivity implements NetworkRequstCallBack, PtrHandler {

    private ListView mListView;
    private View mFootView;
    private LinearLayout mMoreView;
    private PtrFrameLayout mFrame;
    private StoreHouseHeader mHeader;
    private RemindCommentAdapter mAdapter;
    /**
     * Request code sent by getData: 1002 for a first page, from the initial load or a refresh, and
     * 1004 once getMoreData asks for a following page; it stays 1004 until a refresh sets it back.
     */
    private int bizCode = 1002;
    /**
     * Sent with every request; set on create and on each refresh, then reused unchanged for all
     * following pages.
     */
    private Timestamp time;
    /**
     * Page number for the next request; starts at 1 and is set back to 1 by onRefreshBegin.
     */
    private int count = 1;
    /**
     * True after a page of fewer than 20 items; getMoreData sends nothing while it is set, until a
     * full page clears it.
     */
    private boolean isNoMore;
    /** Set while a next-page request is pending, so a second stop at the footer sends none. */
    private boolean isLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_praise);
        initToolbar();
        // initView must run before initData and initListener, which use the list, frame and header
        // it creates and would otherwise hit null fields.
        initView();
        initData();
        initListener();
        time = DateUtils.getCurrentTimestamp();
        showProgressDialog("获取数据");
        getData();
    }

    private void initListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // getCount includes the footer view, so this holds when scrolling comes to rest
                // with the footer as the last visible row; e.g. 20 items plus the footer give a
                // count of 21 and a last position of 20.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                    getMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void getMoreData() {
        // Both flags together keep repeated stops at the footer from sending a request after the
        // last page or while one is pending.
        if (!isNoMore && !isLoading) {
            isLoading = true;
            bizCode = 1004;
            getData();
        }
    }

    private void getData() {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("bizCode", bizCode);
            MineBean bean = new MineBean();
            bean.setCount(count);
            bean.setCreateTime(time);
            bean.setUserId(mApplication.mine.getUserId());
            map.put("data", JSONObject.toJSONString(bean));
            // The reply comes back through this activity's success or fail callback.
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/comment", map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        mAdapter = new RemindCommentAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
        mFrame.setDurationToCloseHeader(1000);
        mFrame.setHeaderView(mHeader);
        mFrame.addPtrUIHandler(mHeader);
        // This activity decides through checkCanDoRefresh when a pull may start and handles
        // onRefreshBegin.
        mFrame.setPtrHandler(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.remind_praise_listview);
        mFootView = LayoutInflater.from(this).inflate(R.layout.release_fragment_item_foot, null);
        mMoreView = (LinearLayout) mFootView.findViewById(R.id.more_linearlayout);
        mMoreView.setVisibility(View.GONE);
        mListView.addFooterView(mFootView);
        mFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
        mHeader = new StoreHouseHeader(this);
        mHeader.setPadding(0, WantLocalDisplay.dp2px(15.0F), 0, 0);
        mHeader.initWithString(getResources().getString(R.string.app_refresh_name));
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("评论提醒");
    }

    /**
     * bizCode is matched against the two request codes. Any other value leaves list null and the paging
     * state unchanged. count goes up by one per page received, so the first load sends 1 and the
     * next request sends 2.
     */
    @Override
    public void success(String bizCode, JSONObject response, String data) {
        // Runs for either request code, so the header and dialog close whichever page was loaded.
        mFrame.refreshComplete();
        hideProgressDialog();
        isLoading = false;
        List<CommentviewId> list = null;
        if ("1002".equals(bizCode)) {
            list = JSONObject.parseArray(response.getString("data"), CommentviewId.class);
            if (list == null) {
                list = new ArrayList<>();
            }
            mAdapter.setData(list);
            count += 1;
        } else if ("1004".equals(bizCode)) {
            list = JSONObject.parseArray(response.getString("data"), CommentviewId.class);
            if (list == null) {
                list = new ArrayList<>();
            }
            mAdapter.appendItem(list);
            count += 1;
        }
        if (list != null) {
            // a page shorter than 20 items means there is nothing more to load
            if (list.size() < 20) {
                setNoMore(true);
            }else{
                setNoMore(false);
            }
        }
    }

    /**
     * Hides the footer's more view when no page follows and shows it otherwise; e.g. a page of 20
     * items keeps it visible, while a page of 7 hides it and stops getMoreData.
     */
    private void setNoMore(boolean noMore) {
        isNoMore = noMore;
        if (isNoMore) {
            mMoreView.setVisibility(View.GONE);
        } else {
            mMoreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fail(Request request) {
        // count and bizCode are left as they were, so the next stop at the footer asks for the
        // same page again.
        hideProgressDialog();
        mFrame.refreshComplete();
        isLoading = false;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull-down may start only when the library's default check finds the list scrolled to
        // its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(mFrame, mListView, mHeader);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Refresh restarts paging with a new timestamp, page 1 and the first-page code, so success
        // replaces the adapter's items.
        time = DateUtils.getCurrentTimestamp();
        count = 1;
        bizCode = 1002;
        getData();
    }
}
