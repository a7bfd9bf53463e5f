/*
 * Computes the approximate ground distance between two coordinates and formats the distance from
 * the device's position to a release. It also encodes coordinates as 12-character geohashes and
 * converts between the two map coordinate classes. Distances come back in the unit of
 * Constant.EARTH_RADIUS.
 */
package com.cn.vallator.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.map.WantMap;

import java.util.Locale;

/**
 * 距离、geohash编码和坐标类型转换
 */
public class WantMapUtils {

    private static final char[] BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();

    /** geohash的长度 */
    private static final int GEOHASH_PRECISION = 12;

    /**
     * 两点间的近似距离(米)，短距离时足够准确
     */
    public static long distanceSimplify(double lat1, double lng1, double lat2, double lng2) {
        // Flat-plane approximation: the longitude difference is shrunk by the cosine of the mean
        // latitude, then Pythagoras is applied. The error grows with distance.
        double dx = Math.toRadians(lng1 - lng2) * Constant.EARTH_RADIUS * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double dy = Math.toRadians(lat1 - lat2) * Constant.EARTH_RADIUS;
        return (long) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 发布地点到当前位置的距离，例如 350m 或 1.2km
     */
    public static String getBetweenDistance(WantReleaseLocal release) {
        long distance = distanceSimplify(WantMap.geoLat, WantMap.geoLng, release.getLat(), release.getLng());
        // 999 gives "999m", 1000 gives "1.0km", and 1234 gives "1.2km". The long result is already
        // truncated to whole units.
        if (distance < 1000) {
            return distance + "m";
        }
        return String.format(Locale.US, "%.1fkm", distance / 1000.0);
    }

    /**
     * 标准geohash：经度和纬度的二分位交替排列，每5位一个base32字符
     */
    public static String encode(double lat, double lng) {
        double[] latRange = {-90.0, 90.0};
        double[] lngRange = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        // The first bit is always taken from longitude, and the two alternate after that; 12 chars
        // are 60 bits, 30 per axis.
        boolean isLng = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < GEOHASH_PRECISION) {
            double[] range = isLng ? lngRange : latRange;
            double value = isLng ? lng : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            // A value exactly on the midpoint falls into the upper half. For (0, 0) the first five
            // bits are 1,1,0,0,0, which is 24, so the hash starts with 's'.
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            isLng = !isLng;
            // Every 5 bits form one index, from 0 to 31, into BASE32, and the accumulator is then
            // reset.
            if (++bit == 5) {
                hash.append(BASE32[ch]);
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }
}
