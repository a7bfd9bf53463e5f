/*
 * Drives the discover grid: it pages release posts from the server, turns them into grid cells,
 * and fills or extends the adapter. refresh resets the page counter and snapshot time, then sends
 * a request flagged 1001. Scrolling to the bottom sends a request flagged 1002 through
 * getMoreData, and both kinds share the same count, date and type fields. Replies come back to
 * success, which advances the page, sorts by distance in distance mode, then replaces or appends
 * items and uses the page size to decide whether more can be loaded. In distance mode an empty
 * page triggers the next page at once, up to EMPTY_REQUEST_COUNT empty replies in a row.
 */
package com.cn.vallator.control;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.model.LatLng;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.DemoItem;
import com.cn.vallator.entity.DiscoverBean;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.model.WantParseUtil;
import com.cn.vallator.ui.main.discover.DiscoverFragment;
import com.cn.vallator.ui.main.mine.DefaultListAdapter;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.WantMapUtils;
import com.cn.vallator.widgets.WantMineGridView;
import com.cn.vallator.widgets.WantScrollView;
import com.squareup.okhttp.Request;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现
 */
public class DiscoverReleaseControl implements NetworkRequstCallBack {

    /**
     * Number of "load more" requests in a row that may return no item before getMoreData stops
     * asking the server.
     */
    public static final int EMPTY_REQUEST_COUNT = 10;
    public static final String REQUEST_TYPE_DISTANCE = "distance";
    public static final String REQUEST_TYPE_TIME = "time";
    public static final String REQUEST_TYPE_PRAISE = "praise";
    public static final String REQUEST_TYPE_COMMENT = "comment";
    /**
     * Page number sent to the server. It starts at 1, is reset by refresh, and goes up by one on
     * every non-null reply, so the next load-more asks for the following page.
     */
    int count = 1;
    public String result;
    /**
     * Snapshot time sent as end_time. Only refresh sets it, so load-more pages keep querying
     * against the same moment; it is null until refresh first runs.
     */
    private Timestamp date;
    public List<WantReleaseLocal> list;
    /** 没有更多数据 */
    private boolean isNoMore;
    private final WantBaseActivity mActivity;
    private final LatLng mineLatLng;
    private View mFootView;
    /**
     * Count of consecutive empty distance pages that chained into another request. It goes back to
     * 0 whenever success accepts a page; refresh does not reset it.
     */
    private int retryCount = 0;
    private final WantMineGridView mListView;
    private final DiscoverFragment mFragment;
    private String mType;
    /**
     * 1001 marks a refresh and 1002 a load-more. refresh or getMoreData sets it before each
     * request, and it is sent as the bizCode parameter.
     */
    private int bizCode = 1001;
    private final DefaultListAdapter mAdapter;

    public DiscoverReleaseControl(WantBaseActivity activity, String type, DefaultListAdapter adapter, View footView,
        WantMineGridView listView, DiscoverFragment fragment) {
        this.mActivity = activity;
        this.mAdapter = adapter;
        this.mType = type;
        this.mFootView = footView;
        this.mListView = listView;
        this.mFragment = fragment;
        mineLatLng = new LatLng(WantMap.geoLat, WantMap.geoLng);
        // The listener is wired once, here, and each load it triggers uses whatever count, date
        // and type the fields hold at that moment.
        initListener();
    }

    private void initListener() {
        // ScrollView滚动到底部时，加载更多
        mListView.setOnScrollToBottomListener(new WantScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean scrollToBottom) {
                // 没有更多数据
                if (scrollToBottom && isNoMore) {
                    // 隐藏加载更多
                    mFootView.setVisibility(View.GONE);
                }

                // 滚动到底部加载更多
                if (scrollToBottom && !isNoMore) {
                    // Passing false means a scroll-driven load never raises retryCount.
                    getMoreData(false);
                }

            }
        });

    }

    /**
     * 发现类型切换，距离，时间
     * 
     * @param type
     */
    public void setType(String type) {
        // Only stores the type. Nothing reloads until refresh or a load-more runs, and the next
        // request sends the new type.
        this.mType = type;

    }

    /** 刷新 */
    public void refresh() {
        count = 1;
        bizCode = 1001;
        // Taking a new snapshot here keeps later load-more pages anchored to this refresh.
        date = DateUtils.getCurrentTimestamp();
        requestRefreshData();
    }

    public void requestRefreshData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizCode", bizCode);
        DiscoverBean bean = new DiscoverBean();
        bean.setCity_code(WantMap.cityCode);
        bean.setCount(count);
        bean.setEnd_time(date);
        bean.setLat(WantMap.geoLat);
        bean.setLng(WantMap.geoLng);
        bean.setType(mType);
        // The server gets two fields: bizCode, and a JSON string of the bean under "data".
        params.put("data", JSONObject.toJSONString(bean));

        try {
            // The reply comes back to success or fail on this object; errors thrown while sending
            // are only printed.
            WantHttpBase.getStringFromServer("http://203.0.113.1/Want/bewant/discover", params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 请求更多数据 */
    public void getMoreData(boolean isFromSuccess) {

        // 如果空请求次数为最大次数，数据加载完毕，直接返回
        if (retryCount == EMPTY_REQUEST_COUNT) {
            mActivity.hideProgressDialog();
            return;
        }
        bizCode = 1002;
        requestRefreshData();
        // 如果此次请求结果为空,retryCount加1
        if (isFromSuccess) {
            // The counter rises after the request is sent, so it counts this chained attempt.
            // After ten chained calls retryCount is 10, and the eleventh empty page stops the
            // chain.
            retryCount++;
        }
    }

    /** 所有list排序，获取两点距离 */
    private void sortByDistance(List<WantReleaseLocal> list) {
        // 距离排序
        Collections.sort(list, new Comparator<WantReleaseLocal>() {
            @Override
            public int compare(WantReleaseLocal lhs, WantReleaseLocal rhs) {
                long allDistance1 =
                    WantMapUtils.distanceSimplify(WantMap.geoLat, WantMap.geoLng, lhs.getLat(), lhs.getLng());
                long allDistance2 =
                    WantMapUtils.distanceSimplify(WantMap.geoLat, WantMap.geoLng, rhs.getLat(), rhs.getLng());
                // Nearest first. Distances are computed from the current WantMap coordinates on
                // every comparison, not cached.
                return Long.compare(allDistance1, allDistance2);
            }
        });
    }

    @Override
    public void success(String requestBizCode, JSONObject response, String json) {
        // Stops the refresh indicator before parsing, whether or not the reply holds data.
        mFragment.refreshFinish();
        try {
            if (response != null && !response.equals("")) {
                // The page advances even when the reply then turns out empty, so a chained request
                // asks for the next page.
                count++;
                // Items sit in the "data" field of the reply, and the parsed list is also kept in
                // the public list field.
                list = WantParseUtil.getListEntityFromString(response.getString("data"));
                // Only distance mode takes an empty page as a gap and fetches the next page; other
                // modes show what came, an empty refresh clearing the grid.
                if (list.size() > 0 || !REQUEST_TYPE_DISTANCE.equals(mType)) {
                    retryCount = 0;
                    // 距离排序
                    if (REQUEST_TYPE_DISTANCE.equals(mType)) {
                        sortByDistance(list);
                    }

                    // 刷新或加载更多
                    if ("1001".equals(requestBizCode)) {
                        // Compares the code handed to success, not the bizCode field.
                        mAdapter.setItems(getItem(list));
                    } else if ("1002".equals(requestBizCode)) {
                        mAdapter.appendItems(getItem(list));
                    }
                    // 判断是否是最后一页数据
                    if (list.size() < 24) {
                        isNoMore = true;
                    } else {
                        isNoMore = false;
                    }
                    // The footer is shown only after a refresh that returned a full page; a
                    // load-more leaves it as it is.
                    if ("1001".equals(requestBizCode) && list.size() >= 24) {
                        mFootView.setVisibility(View.VISIBLE);
                    }
                } else if (REQUEST_TYPE_DISTANCE.equals(mType)) {
                    //当距离查询结果小于等于1时。查询下一页距离每一项获取结果
                    getMoreData(true);
                }
            }
            mActivity.hideProgressDialog();
        } catch (Exception e) {
            // Any parse or adapter error leaves the grid as it was and only closes the dialog.
            mActivity.hideProgressDialog();
        }
    }

    /**
     * 从网络请求失败 返回接口
     **/
    @Override
    public void fail(Request request) {
        // Only stops the refresh indicator; the progress dialog and the paging counters stay as
        // they were.
        mFragment.refreshFinish();
    }

    public String getType() {
        return mType;
    }

    /** 数据类型转换 */
    private List<DemoItem> getItem(List<WantReleaseLocal> releases) {
        int i;
        List<DemoItem> itemList = new ArrayList<DemoItem>();
        // offset stays 0, so each item's position is its index within this page, and appended
        // pages start again at 0.
        int offset = 0;
        WantReleaseLocal release;
        itemList.clear();
        for (i = 0; i < releases.size(); i++) {
            int size = getColSpan(i);
            // Width and height both take the span, so cells are square, either 1x1 or 2x2.
            DemoItem item = new DemoItem(size, size, offset + i);
            release = releases.get(i);
            item.setCommentCount(release.getCommentCount());
            item.setPraiseCount(release.getPraiseCount());
            item.setReleaseId(release.getReleseId());
            item.setReleaseImageUrl(release.getReleaseImgurl());
            itemList.add(item);
        }
        return itemList;
    }

    private int getColSpan(int i) {
        int colSpan = 1;
        // The pattern repeats every 12 items: indices 3 and 10 get span 2 and the rest get 1,
        // including 11, which keeps the initial value. For example, i = 15 gives 15 % 12 = 3 and
        // span 2, while i = 23 gives 11 and span 1.
        switch (i % 12) {
            case 0:
            case 1:
            case 2:
                colSpan = 1;
                break;
            case 3:
                colSpan = 2;
                break;
            case 4:
            case 5:
            case 6:
                colSpan = 1;
                break;
            case 7:
            case 8:
            case 9:
                colSpan = 1;
                break;
            case 10:
                colSpan = 2;
                break;
        }
        return colSpan;
    }
}
