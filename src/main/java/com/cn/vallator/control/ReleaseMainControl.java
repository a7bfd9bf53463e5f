/*
 * Loads the release list for an adapter directly through OkHttp, sending flat request parameters
 * and parsing the reply body as the list itself. Before the first request, setDate fixes the end
 * time and initCount resets the page and empty counters; getMoreData then moves to the next page.
 * onResponse reads the body on the network thread and does all parsing and adapter work on the UI
 * thread. A non-empty page is sorted by distance unless the stored preference picks time order,
 * while an empty page chains the next page until EMPTY_REQUEST_COUNT empty replies in a row.
 */
package com.cn.vallator.control;

import android.support.v4.app.LoaderManager;

import com.amap.api.maps2d.model.LatLng;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.model.WantParseUtil;
import com.cn.vallator.preference.WantSharePreference;
import com.cn.vallator.ui.main.release.ReleaseRecycleViewAdapter;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.WantMapUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.sprinkles.Query;

public class ReleaseMainControl implements Callback {

    /**
     * Number of chained empty replies after which getMoreData stops requesting and hands the
     * adapter an empty list.
     */
    public static final int EMPTY_REQUEST_COUNT = 10;
    /**
     * Page number. Unlike the discover control, it advances in getMoreData before the request, not
     * when a reply arrives.
     */
    int count = 1;
    public String result;
    /**
     * Null until setDate runs; requestRefreshData sends it as end_date.
     */
    private Timestamp date;// 用做刷新
    public List<WantReleaseLocal> list;
    private int retryCount = 0;
    private final LatLng mineLatLng;
    private final WantBaseActivity mActivity;
    private final ReleaseRecycleViewAdapter mAdapter;
    private final WantSharePreference mSharePreference;

    public ReleaseMainControl(WantBaseActivity activity, LoaderManager loaderManager,
        ReleaseRecycleViewAdapter adapter) {
        this.mActivity = activity;
        this.mAdapter = adapter;
        mineLatLng = new LatLng(WantMap.geoLat, WantMap.geoLng);
        mSharePreference = WantSharePreference.getInstance(activity);
        }

    public void setDate() {
        // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
        // IllegalArgumentException for any other string.
        date = Timestamp.valueOf(DateUtils.getDateString());
    }
        /** 请求最新 */
        public void requestRefreshData() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("city_code", WantMap.cityCode);
            params.put("end_date", date);
            params.put("count", count);
            params.put("lat", WantMap.geoLat);
            params.put("lng", WantMap.geoLng);
            // 判断请求发布的是否为时间类型
            if (mSharePreference.getReleaseRequestIsTime()) {
                params.put("bizCode", 1001);
            }
            try {
                String url = "http://203.0.113.1/Want/bewant/getreleaselist";
                // This object is the OkHttp callback, so onResponse or onFailure runs on a network
                // thread. Errors thrown while sending are only printed.
                WantHttpBase.getStringFromServer(url, params, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** 将数据加载进去 */
        private void setData(List<WantReleaseLocal> list) {
            mAdapter.setData(list);
        }

        /** 设置首次请求时count和retryCount的值 */
        public void initCount() {
            // Call before a fresh first request; otherwise only a non-empty reply resets
            // retryCount.
            retryCount = 0;
            count = 1;
        }

        /** 请求更多数据 */
        public void getMoreData(boolean isFromSuccess) {
            // 加页数

        count++;
        // 如果空请求次数为最大次数，数据加载完毕，直接返回
        if (retryCount == EMPTY_REQUEST_COUNT) {
            mActivity.hideProgressDialog();
            // An empty list tells the adapter that loading has ended.
            mAdapter.setControlData(new ArrayList<>());
            return;
        }
        requestRefreshData();
        // 如果此次请求结果为空,retryCount加1
        if (isFromSuccess) {
            // Raised after the request is sent. After ten chained empty replies retryCount reaches
            // 10, and the next call stops.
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
                return Long.compare(allDistance1, allDistance2);
            }
        });
    }

    /**
     * A failed request also hides the progress dialog and stops the refresh animation.
     */
    @Override
    public void onFailure(Request request, IOException e) {
        // OkHttp calls this off the UI thread, so the view updates are posted to it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.hideProgressDialog();
                mAdapter.refreshFinish();
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The body is read here on the network thread, and the posted runnable then reads result.
        result = response.body().string();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 返回发布数据
                try {
                    if (result != null && !result.equals("")) {
                        // The whole body is the JSON list, unlike the discover reply, where items
                        // sit under "data".
                        list = WantParseUtil.getListEntityFromString(result);
                        // An empty page fetches the next page and counts toward
                        // EMPTY_REQUEST_COUNT.
                        if (list.size() > 0) {
                            retryCount = 0;
                            // 非时间排序时按距离排序
                            if (!mSharePreference.getReleaseRequestIsTime()) {
                                sortByDistance(list);
                            }
                            setData(list);
                        }
                        // 第一页显示不完立马加第二页
                        else {
                            // Passing true makes this empty reply count toward the limit.
                            getMoreData(true);
                        }
                    }
                    // Runs after setData or after a chained request was sent, so the dialog closes
                    // even while a chained page is still loading.
                    mActivity.hideProgressDialog();
                    // 刷新动画停止
                    mAdapter.refreshFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    mActivity.hideProgressDialog();
                    mAdapter.refreshFinish();
                }
            }
        });
    }

    /** 获取数据库的最大时间 */
    private Timestamp getMaxTime() {
        WantReleaseLocal maxRelease =
            Query.one(WantReleaseLocal.class, "select create_time, max(create_time) from Releases").get();
        Timestamp time = null;
        // 数据库为空则取当前时间
        if (maxRelease == null) {
            // A null result falls back to the current time; otherwise the stored time is converted
            // into the form Timestamp.valueOf accepts.
            time = Timestamp.valueOf(DateUtils.getDateString());
        } else {
            time = Timestamp.valueOf(DateUtils.convertToTime(maxRelease.getCreateTime()));
        }
        return time;
    }

}
