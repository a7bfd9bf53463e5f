/*
 * Shows the current user's praise reminders as a paged list, with pull-to-refresh and loading on
 * scroll. onCreate stamps a timestamp and requests the first page. success then either replaces
 * the adapter's rows (code "1002") or appends them ("1004"), moves the page counter on, and shows
 * or hides the footer according to whether a full page of 20 arrived. Pull-to-refresh resets the
 * timestamp, counter and code before fetching again, while reaching the end of the list at rest
 * fetches the next page. The fields count, time, bizCode, isNoMore and isLoading hold the paging
 * state that these paths share.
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
import com.cn.vallator.entity.remind.PraiseviewId;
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

/**
 * 被赞提醒
 */
public class RemindPraiseActivity extends WantBaseActivity implements NetworkRequstCallBack, PtrHandler {
    private ListView mListView;
    private View mFootView;
    private LinearLayout mMoreView;
    private RemindPraiseAdapter mAdapter;
    private boolean isNoMore;
    /** Set while a next-page request is pending, so a second stop at the footer sends none. */
    private boolean isLoading;
    /**
     * Page number sent as the bean's count. It starts at 1 and rises by one after every successful
     * response, so the next request asks for the following page.
     */
    private int count = 1;
    /**
     * Request code for the next getData call: 1002 asks for a fresh first page and 1004 for a page
     * to append. success branches on the code echoed back.
     */
    private int bizCode = 1002;
    /**
     * Timestamp sent with every page request. It is set only in onCreate and at each refresh, so
     * every page of one listing is requested with the same time value.
     */
    private Timestamp time;
    private PtrFrameLayout mFrame;
    private StoreHouseHeader mHeader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_praise);
        initToolbar();
        initView();
        initData();
        initListener();
        // time must be set before getData runs, because getData copies it into the request bean.
        time = DateUtils.getCurrentTimestamp();
        showProgressDialog("获取数据");
        getData();
    }

    private void initListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires only when scrolling stops with the last position visible. getCount
                // includes the footer view, so the footer coming into view is what triggers the
                // next page. For example, 20 rows plus the footer give a getCount of 21, which
                // triggers at last visible position 20.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (mListView.getLastVisiblePosition() == mListView.getCount() - 1)) {
                    getMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void getMoreData() {
        // isNoMore blocks requests after a short page. isLoading blocks a second request until
        // success or fail clears it.
        if (!isNoMore && !isLoading) {
            isLoading = true;
            // Switching to 1004 makes success append rather than replace. The code stays 1004
            // until a refresh sets it back to 1002.
            bizCode = 1004;
            getData();
        }
    }

    private void getData() {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("bizCode", bizCode);
            MineBean bean = new MineBean();
            bean.setCount(count);
            bean.setCreateTime(time);
            bean.setUserId(mApplication.mine.getUserId());
            // The bean is serialized to a JSON string and sent as the "data" parameter next to the
            // code. The reply comes back through success or fail on this activity.
            params.put("data", JSONObject.toJSONString(bean));
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/praise", params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initData() {
        mAdapter = new RemindPraiseAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
        // The header is both the visible pull view and a UI handler, so it animates with pull
        // progress. This activity is the handler that decides when a pull may start and what runs
        // on refresh.
        mFrame.setDurationToCloseHeader(1000);
        mFrame.setHeaderView(mHeader);
        mFrame.addPtrUIHandler(mHeader);
        mFrame.setPtrHandler(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.remind_praise_listview);
        // The footer is inflated without a parent. Its inner more view starts hidden and is shown
        // only by setNoMore(false).
        mFootView = LayoutInflater.from(this).inflate(R.layout.release_fragment_item_foot, null);
        mMoreView = (LinearLayout) mFootView.findViewById(R.id.more_linearlayout);
        mMoreView.setVisibility(View.GONE);
        // Adding the footer adds one to getCount, which the scroll check in initListener relies
        // on.
        mListView.addFooterView(mFootView);
        mFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
        mHeader = new StoreHouseHeader(this);
        mHeader.setPadding(0, WantLocalDisplay.dp2px(15), 0, 0);
        mHeader.initWithString(getResources().getString(R.string.app_refresh_name));

    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("被赞提醒");
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        hideProgressDialog();
        // refreshComplete is called on every response, whether or not a pull-to-refresh started
        // the request.
        mFrame.refreshComplete();
        // Clearing isLoading here lets the next stop at the end of the list request another page.
        isLoading = false;
        List<PraiseviewId> list = null;
        if ("1002".equals(bizCode)) {
            // Rows come from the result's "data" field. A null parse becomes an empty list, so
            // setData still clears the old rows.
            list = JSONObject.parseArray(result.getString("data"), PraiseviewId.class);
            if (list == null) {
                list = new ArrayList<PraiseviewId>();
            }
            mAdapter.setData(list);
            // count moves on only here, so a failed page is asked for again with the same count.
            count++;
        } else if ("1004".equals(bizCode)) {
            list = JSONObject.parseArray(result.getString("data"), PraiseviewId.class);
            if (list == null) {
                list = new ArrayList<PraiseviewId>();
            }
            mAdapter.appendItem(list);
            count++;
        }
        // list stays null only for a code other than 1002 or 1004, which leaves the footer state
        // untouched.
        if (list != null) {
            // Fewer than 20 rows marks the last page. For example, 20 rows keep the footer and
            // allow another load, while 7 rows hide it and stop further loads.
            if (list.size() < 20) {
                setNoMore(true);
            } else {
                setNoMore(false);
            }
        }
    }

    /**
     * Records whether more pages may follow and shows the footer's more view only while they may.
     */
    private void setNoMore(boolean noMore) {
        this.isNoMore = noMore;
        if (isNoMore) {
            mMoreView.setVisibility(View.GONE);
        } else {
            mMoreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fail(Request request) {
        hideProgressDialog();
        mFrame.refreshComplete();
        // fail leaves count and bizCode as they are, so the next trigger repeats the same request.
        isLoading = false;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull may start only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(mFrame, mListView, mHeader);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // A refresh restarts paging with a new timestamp, page 1 and code 1002, so success
        // replaces the rows.
        time = DateUtils.getCurrentTimestamp();
        count = 1;
        bizCode = 1002;
        getData();
    }


}
