// Stand-in for the AMap location SDK's LocationManagerProxy: fixes come from Android's
// LocationManager (every provider but "passive", on the main looper, plus the newest last known
// fix), and the address of each fix from Android's Geocoder off the main thread. The listener gets
// an AMapLocation on the main thread; without an address its extras are null.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.core.LocalGeocoder;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private final Context mContext;
    private final LocationManager mManager;
    private final List<Request> mRequests = new ArrayList<Request>();

    private LocationManagerProxy(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * The provider argument is ignored here: updates are requested from every Android provider
     * except passive. The AMap SDK instead locates through the provider it is given.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        Request request = new Request(listener);
        mRequests.add(request);
        if (mManager == null) {
            return;
        }
        Location last = null;
        for (String name : mManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(name)) {
                continue;
            }
            try {
                mManager.requestLocationUpdates(name, minTime, minDistance, request, Looper.getMainLooper());
                Location known = mManager.getLastKnownLocation(name);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (last != null) {
            request.onLocationChanged(last);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        for (int i = mRequests.size() - 1; i >= 0; i--) {
            Request request = mRequests.get(i);
            if (request.listener == listener) {
                stop(request);
                mRequests.remove(i);
            }
        }
    }

    public void destory() {
        for (Request request : mRequests) {
            stop(request);
        }
        mRequests.clear();
    }

    private void stop(Request request) {
        request.stopped = true;
        if (mManager != null) {
            mManager.removeUpdates(request);
        }
    }

    private class Request implements LocationListener {
        final AMapLocationListener listener;
        volatile boolean stopped;

        Request(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(final Location fix) {
            final AMapLocation location = new AMapLocation(fix);
            location.setExtras(null);
            LocalGeocoder.background(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> list = LocalGeocoder.fromLocation(mContext, fix.getLatitude(),
                                fix.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) {
                            Address a = list.get(0);
                            String address = LocalGeocoder.formatAddress(a);
                            location.setAddressParts(LocalGeocoder.province(a), LocalGeocoder.adCode(a),
                                    a.getFeatureName(), address);
                            Bundle extras = new Bundle();
                            extras.putString("citycode", LocalGeocoder.cityCode(a));
                            extras.putString("desc", address);
                            location.setExtras(extras);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LocalGeocoder.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!stopped) {
                                listener.onLocationChanged(location);
                            }
                        }
                    });
                }
            });
        }
    }
}
