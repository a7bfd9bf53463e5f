// Stand-in for the AMap search SDK's PoiSearch: a keyword place search handed on to Android's
// Geocoder off the main thread. The listener is called on the main thread with the query's page of
// places and code 0, or code 27 (network error) when the Geocoder fails. The query's city is not
// used: Geocoder takes no city limit.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalGeocoder;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * There is no search bound or detail lookup as in AMap's PoiSearch, so onPoiItemDetailSearched is
 * never called here.
 */
public class PoiSearch {
    private final Context mContext;
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query;
        private int pageNum;
        private int pageSize = 20;

        /**
         * The category is ignored as well as the city, while AMap's search filters by both.
         */
        public Query(String query, String category, String city) {
            this.query = query;
        }

        public String getQueryString() {
            return query;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }
    }

    public PoiSearch(Context context, Query query) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        LocalGeocoder.background(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                int code = 0;
                try {
                    // Pages are cut from one Geocoder list rather than fetched from a server, so
                    // page 2 of size 20 asks for 60 results and keeps the last 20.
                    int first = mQuery.getPageNum() * mQuery.getPageSize();
                    List<Address> list = LocalGeocoder.fromName(mContext, mQuery.getQueryString(),
                            first + mQuery.getPageSize());
                    for (int i = first; list != null && i < list.size(); i++) {
                        pois.add(toPoi(list.get(i)));
                    }
                } catch (IOException | RuntimeException e) {
                    code = 27;
                }
                final PoiResult result = new PoiResult(mQuery, pois);
                final int rCode = code;
                LocalGeocoder.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onPoiSearched(result, rCode);
                        }
                    }
                });
            }
        });
    }

    private static PoiItem toPoi(Address a) {
        String title = a.getFeatureName() != null ? a.getFeatureName() : LocalGeocoder.formatAddress(a);
        String snippet = a.getThoroughfare();
        if (snippet != null && a.getSubThoroughfare() != null) {
            snippet = snippet + a.getSubThoroughfare();
        }
        // Geocoder gives no direction from the search centre, so that part is empty.
        return new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), title, snippet,
                LocalGeocoder.province(a), LocalGeocoder.city(a), LocalGeocoder.cityCode(a),
                LocalGeocoder.adCode(a), LocalGeocoder.district(a), "");
    }
}
