package com.cn.vallator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.map.WantMap;

import org.junit.Test;

/** The distance the feed rows show and sort by, and the geohash the upload sends. */
public class WantMapUtilsTest extends WantTestCase {

    @Test
    public void distanceMatchesKnownDistancesAndRowsShowIt() {
        // 0.01 degree along a meridian is 1111 m on the app's earth (R 6367 km)
        assertEquals(1111, WantMapUtils.distanceSimplify(39.90, 116.40, 39.91, 116.40), 2);
        // 0.02 degree of longitude at 60 degrees north is half as long as at the equator
        assertEquals(1111, WantMapUtils.distanceSimplify(60.0, 10.00, 60.0, 10.02), 3);

        WantMap.geoLat = 39.90;
        WantMap.geoLng = 116.40;
        WantReleaseLocal release = new WantReleaseLocal();
        release.setLat(39.91);
        release.setLng(116.40);
        assertEquals("1.1km", WantMapUtils.getBetweenDistance(release));
        release.setLat(39.903);
        assertEquals("333m", WantMapUtils.getBetweenDistance(release));
    }

    @Test
    public void geohashEncodesKnownPlace() {
        String hash = WantMapUtils.encode(57.64911, 10.40744);
        assertEquals(12, hash.length());
        assertTrue(hash, hash.startsWith("u4pruydqqvj"));
    }
}
