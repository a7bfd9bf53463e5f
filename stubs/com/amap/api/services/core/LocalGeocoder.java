// Part of the stand-in for the AMap location and search SDKs: hands address look-ups to Android's
// android.location.Geocoder (call off the main thread) and reads the AMap-style address parts out
// of an android.location.Address. Geocoder knows no AMap codes: the city code is the address
// extra "citycode", else the city name; the district (ad) code is the extra "adcode", else the
// postal code, else the district name.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LocalGeocoder {

    private LocalGeocoder() {
    }

    public static List<Address> fromLocation(Context context, double lat, double lng, int max)
            throws IOException {
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Result result = new Result();
            geocoder.getFromLocation(lat, lng, max, result);
            return result.await();
        }
        return geocoder.getFromLocation(lat, lng, max);
    }

    public static List<Address> fromName(Context context, String name, int max) throws IOException {
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Result result = new Result();
            geocoder.getFromLocationName(name, max, result);
            return result.await();
        }
        return geocoder.getFromLocationName(name, max);
    }

    /** Runs the work on its own thread. */
    public static void background(Runnable work) {
        new Thread(work, "geocoder").start();
    }

    public static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    public static String province(Address a) {
        return a.getAdminArea();
    }

    public static String city(Address a) {
        return a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
    }

    public static String district(Address a) {
        return a.getSubLocality();
    }

    public static String cityCode(Address a) {
        String code = extra(a, "citycode");
        return code != null ? code : city(a);
    }

    public static String adCode(Address a) {
        String code = extra(a, "adcode");
        if (code == null) {
            code = a.getPostalCode();
        }
        return code != null ? code : district(a);
    }

    public static String formatAddress(Address a) {
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            return a.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = {a.getAdminArea(), city(a), a.getSubLocality(), a.getThoroughfare(),
                a.getSubThoroughfare(), a.getFeatureName()};
        for (String part : parts) {
            if (part != null && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String extra(Address a, String key) {
        return a.getExtras() == null ? null : a.getExtras().getString(key);
    }

    private static class Result implements Geocoder.GeocodeListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private List<Address> addresses;
        private String error;

        @Override
        public void onGeocode(List<Address> list) {
            addresses = list;
            done.countDown();
        }

        @Override
        public void onError(String message) {
            error = message == null ? "geocoder failed" : message;
            done.countDown();
        }

        List<Address> await() throws IOException {
            try {
                if (!done.await(30, TimeUnit.SECONDS)) {
                    throw new IOException("geocoder timed out");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (error != null) {
                throw new IOException(error);
            }
            return addresses;
        }
    }
}
