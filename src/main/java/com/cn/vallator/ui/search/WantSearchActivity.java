/*
 * Runs a keyword search over releases and lists the results page by page. A search starts either
 * from the launching intent's "search_key" extra or from submitting the toolbar SearchView. Both
 * reset paging through setStartData (timestamp, page 1, code 1001) and then call sendKeyToServer.
 * success replaces the rows for code 1001 or appends them for 1002, moves the page counter on, and
 * shows the footer only after a full page of 20. Scrolling to the end at rest sends the next page
 * with code 1002; the pull-to-refresh frame is wired up but never allowed to start.
 */
package com.cn.vallator.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.SearchBean;
import com.cn.vallator.entity.SimpleReleseId;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.WantLocalDisplay;
import com.squareup.okhttp.Request;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

public class WantSearchActivity extends WantBaseActivity implements PtrHandler, NetworkRequstCallBack {
    private LayoutInflater inflater;
    private SearchView searchView;
    private SearchView.SearchAutoComplete searchText;
    /**
     * Key of the current search. getMoreData sends it again so later pages match the first.
     */
    private String mKey;
    private ListView mListView;
    private SearchResultAdapter mAdapter;
    private PtrFrameLayout mFrame;
    private StoreHouseHeader mHeader;
    private View mFootView;
    private LinearLayout mMoreView;
    /**
     * Page number sent as the bean's count. setStartData resets it to 1 and each success raises it
     * by one.
     */
    private int mCount;
    private boolean isNoMore;
    /** Set while a next-page request is pending, so a second scroll to the end sends none. */
    private boolean isLoading;
    /**
     * Code for the next request: 1001 for a new search and 1002 for a further page. success
     * branches on the code echoed back.
     */
    private int bizCode;
    /**
     * Key from the launching intent. initSearchView also uses it to decide whether the keyboard
     * opens on start.
     */
    private String mSearchKey;
    private InputMethodManager inputMethodManager;
    /**
     * Timestamp sent with every page of one search. Only setStartData renews it.
     */
    private Timestamp mTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_search);
        mSearchKey = getIntent().getStringExtra("search_key");
        // Fetched here so that hideSoftInput can close the keyboard after the start-up search
        // below.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initToolbar();
        initView();
        initData();
        initListener();
        // With a key from the intent, the search runs at once in the same order as a submit: the
        // key is shown, the list goes to the top, paging is reset, the request is sent and the
        // keyboard is hidden.
        if (!TextUtils.isEmpty(mSearchKey)) {
            searchText.setText(mSearchKey);
            mListView.setSelection(0);
            mKey = mSearchKey;
            setStartData();
            sendKeyToServer(mSearchKey);
            hideSoftInput();
        }

    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns the row model bound to the tapped position. Its release id opens
                // the detail screen, started for a result with request code 1001.
                SimpleReleseId release = mAdapter.getItem(position);
                Intent intent = getNewIntent(WantReleaseDetail.class);
                intent.putExtra("releaseimageid", release.getReleseId());
                startActivityForResult(intent, 1001);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer counts in getCount, so a last visible index of getCount() - 1 means
                // the footer is on screen. For example, 20 rows plus the footer give 21, which
                // triggers at index 20.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (mListView.getLastVisiblePosition() == mListView.getCount() - 1)) {
                    getMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void getMoreData() {
        // isNoMore, set after a short page, and isLoading, set while a page is pending, both block
        // extra requests.
        if (!isNoMore && !isLoading) {
            isLoading = true;
            // Code 1002 makes success append. setStartData sets it back to 1001 for the next new
            // search.
            bizCode = 1002;
            sendKeyToServer(mKey);
        }
    }

    private void initData() {
        mAdapter = new SearchResultAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
        mListView = (ListView) findViewById(R.id.search_listview);
        mFootView = LayoutInflater.from(this).inflate(R.layout.release_fragment_item_foot, null);
        mMoreView = (LinearLayout) mFootView.findViewById(R.id.more_linearlayout);
        mMoreView.setVisibility(View.GONE);
        mListView.addFooterView(mFootView);
        initFrameData();

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The search view is inflated from its own layout and added to the toolbar at the right
        // edge, vertically centred.
        View customActionBarView = inflater.inflate(R.layout.search_view_title, null);
        searchView = (SearchView) customActionBarView.findViewById(R.id.search_view);
        // setIconified(false) shows the open text field rather than only the search icon.
        searchView.setIconified(false);
        // The inner text field is found by the support library's search_src_text id so its text
        // and hint can be coloured.
        searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.white));
        searchText.setHintTextColor(getResources().getColor(R.color.white));
        initSearchView();
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mToolbar.addView(customActionBarView, layoutParams);

    }

    private void initFrameData() {
        mHeader = new StoreHouseHeader(this);
        mHeader.setPadding(0, WantLocalDisplay.dp2px(15), 0, 0);
        mHeader.initWithString(getResources().getString(R.string.app_refresh_name));
        mFrame.setDurationToCloseHeader(1000);
        mFrame.setHeaderView(mHeader);
        mFrame.addPtrUIHandler(mHeader);
        mFrame.setPtrHandler(this);
    }

    private void initSearchView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            searchView.onActionViewExpanded();
        }
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the SearchView does not clear and
                // collapse itself.
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit restarts the search: the list returns to the top, the key is kept for
                // later pages, and paging is reset before sending so the request carries page 1
                // and code 1001.
                mListView.setSelection(0);
                mKey = query;
                setStartData();
                sendKeyToServer(query);
                hideSoftInput();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null && newText.length() > 0) {
                }
                // Returning true tells the SearchView the change was handled, so it does not show
                // suggestions on its own.
                return true;
            }
        });
        // Without a start key, the keyboard is shown on open and the window resizes to stay above
        // it.
        if (TextUtils.isEmpty(mSearchKey)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Must run before sendKeyToServer, which reads mTime, mCount and bizCode.
     */
    private void setStartData() {
        mTime = DateUtils.getCurrentTimestamp();
        mCount = 1;
        bizCode = 1001;
    }

    @Override
    public void hideSoftInput() {
        // Both the manager and a focused view are needed; when either is missing, neither the
        // keyboard nor the search view's focus is touched.
        if (inputMethodManager != null) {
            View v = getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchView.clearFocus();
            }
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Always false, so pull-to-refresh never starts and onRefreshBegin is never reached
        // through a pull.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        // Cleared on every response, including codes this screen does not handle.
        isLoading = false;
        if ("1001".equals(bizCode) || "1002".equals(bizCode)) {
            // Rows are parsed from the data argument here, not from a field of the result object.
            List<SimpleReleseId> list = JSONObject.parseArray(data, SimpleReleseId.class);
            // mCount moves on for both codes, so after a new search, page 2 is requested next.
            mCount++;
            if ("1001".equals(bizCode)) {
                mAdapter.setItem(list, mKey);
            } else if ("1002".equals(bizCode)) {
                mAdapter.appendItem(list);
            }
            if (list != null) {
                // Fewer than 20 rows marks the last page. For example, 20 rows keep the footer,
                // while 5 rows hide it and stop getMoreData.
                if (list.size() < 20) {
                    setNoMore(true);
                } else {
                    setNoMore(false);
                }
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
        // Failure only clears isLoading. The counter and code stay as they are, so the next scroll
        // to the end repeats the same page.
        isLoading = false;
    }

    /**
     * Builds the request from the current paging fields and the given key, sorted by
     * "create_time". The reply reaches success or fail on this activity.
     */
    public void sendKeyToServer(String key) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bizCode", bizCode);
        SearchBean searchBean = new SearchBean();
        searchBean.setCreateTime(mTime);
        searchBean.setCount(mCount);
        searchBean.setKey(key);
        searchBean.setSortType("create_time");
        params.put("data", JSONObject.toJSONString(searchBean));
        // Only the send is guarded; an exception from it is printed and dropped.
        try {
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/search", params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
