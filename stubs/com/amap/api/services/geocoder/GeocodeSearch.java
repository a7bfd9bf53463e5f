// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding handed on to Android's
// Geocoder off the main thread. The listener is called on the main thread with code 0 on success
// (the address is null when none was found) or 27 (network error) when the Geocoder fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalGeocoder;

import java.io.IOException;
import java.util.List;

/**
 * Only reverse geocoding is offered here; the AMap GeocodeSearch also has getFromLocationNameAsyn
 * for name-to-point searches, so onGeocodeSearched is never called by this stub.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private final Context mContext;
    private OnGeocodeSearchListener mListener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LocalGeocoder.background(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress found = null;
                int code = 0;
                try {
                    LatLonPoint p = query.getPoint();
                    List<Address> list = LocalGeocoder.fromLocation(mContext, p.getLatitude(), p.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        found = new RegeocodeAddress(LocalGeocoder.formatAddress(a), LocalGeocoder.province(a),
                                LocalGeocoder.cityCode(a), LocalGeocoder.adCode(a));
                    }
                } catch (IOException | RuntimeException e) {
                    code = 27;
                }
                final RegeocodeResult result = new RegeocodeResult(query, found);
                final int rCode = code;
                LocalGeocoder.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        });
    }
}
