/*
 * Robolectric tests cover choosing the current place on the map screen and showing one release's
 * place. The platform Geocoder is replaced by PlacesGeocoder, so every reverse lookup returns an
 * address built from its coordinates and every name search returns the same two shops. The tests
 * drive SelectCurrentLocation with touch drags and read the outcome from WantMap's static fields
 * (selectLat, geoLat, geoLng, releaseLat, address, addressName, cityCode, releaseDistrict), which
 * the screen writes and the tests also set up beforehand. State in those fields carries between
 * calls, so each test sets or waits for the values it relies on. PublishTest reuses the same
 * shadow.
 */
package com.cn.vallator.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.cn.vallator.R;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.map.WantMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Choosing the current place on the map, and one release's place. */
@Config(shadows = PlacesTest.PlacesGeocoder.class)
public class PlacesTest extends WantTestCase {

    /** A Geocoder that knows every place: its address names the point; a name search finds two shops. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Reports a geocoder as present, so code that checks isPresent goes on to the
         * listener-based lookups below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Answers a reverse lookup at once with one address whose line embeds the point to four
         * decimals, so 39.9087, 116.3975 gives 北京市东城区39.9087,116.3975, which lets tests predict
         * toasts; max is ignored.
         */
        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            List<Address> list = new ArrayList<>();
            list.add(address(lat, lng, String.format(Locale.US, "北京市东城区%.4f,%.4f", lat, lng), "天安门"));
            listener.onGeocode(list);
        }

        /**
         * Every name search returns the same two results with the query prefixed to each feature
         * name, so a search for 面馆 yields 面馆望京店 at 39.95, 116.45 first and 面馆丰台店 second.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> list = new ArrayList<>();
            list.add(address(39.95, 116.45, "北京市朝阳区望京街1号", name + "望京店"));
            list.add(address(39.80, 116.30, "北京市丰台区南三环2号", name + "丰台店"));
            listener.onGeocode(list);
        }

        /**
         * Every result shares the same areas, thoroughfare and the citycode and adcode extras,
         * which is where the tests' expected 010 and 110101 come from.
         */
        static Address address(double lat, double lng, String line, String feature) {
            Address a = new Address(Locale.CHINA);
            a.setLatitude(lat);
            a.setLongitude(lng);
            a.setAddressLine(0, line);
            a.setAdminArea("北京市");
            a.setLocality("北京市");
            a.setSubLocality("东城区");
            a.setFeatureName(feature);
            a.setThoroughfare("长安街");
            Bundle extras = new Bundle();
            extras.putString("citycode", "010");
            extras.putString("adcode", "110101");
            a.setExtras(extras);
            return a;
        }
    }

    @Test
    public void chooseCurrentPlaceOnTheMap() throws Exception {
        // selectLat turning non-zero after WantMap.init is the signal that a location has arrived.
        fix(39.9087, 116.3975);
        WantMap.init(app); // located at launch, as WelcomeActivity does
        await(() -> WantMap.selectLat != 0);
        // ReleaseFragment opens it with no extras for request 1002
        SelectCurrentLocation select = Robolectric.buildActivity(SelectCurrentLocation.class).setup().get();
        // The toast is the reverse-geocoded line plus 附近 for the start point, and the shadow's
        // citycode extra ends up in WantMap.cityCode.
        await(() -> "北京市东城区39.9087,116.3975附近".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("010", WantMap.cityCode);
        AMap map = ((MapView) select.findViewById(R.id.select_current_location)).getMap();
        // The camera opens at zoom 18 on the located point, and the first screen marker sits at
        // the same position.
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        assertEquals(39.9087, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.3975, map.getMapScreenMarkers().get(0).getPosition().longitude, 1e-9);

        // the user drags the map; its centre becomes the chosen place and is named
        MapView view = (MapView) select.findViewById(R.id.select_current_location);
        // The drag goes down from the view's centre in four 30-pixel steps 20 ms apart and lifts
        // 120 pixels lower at t + 100; dragging down moves the map centre north, so geoLat must
        // rise above the start value of 39.9087.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        drag(view, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            drag(view, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 30 * i);
        }
        drag(view, t + 100, MotionEvent.ACTION_UP, x, y + 120);
        await(() -> WantMap.geoLat > 39.9088);
        // The expected toast is built from the new geoLat and geoLng with the same four-decimal
        // pattern the shadow uses.
        String chosen = String.format(Locale.US, "北京市东城区%.4f,%.4f附近", WantMap.geoLat, WantMap.geoLng);
        await(() -> chosen.equals(ShadowToast.getTextOfLatestToast()));

        // Tapping complete returns RESULT_OK and finishes the screen.
        shadowOf(select).clickMenuItem(R.id.select_location_complete);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());

        // the drag stopped the location; a later start is not cut short by the stopped one's two-minute timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // One minute plus 90 seconds passes two minutes since the stopped location began but only
        // 90 seconds since the new start; assertSame shows init still returns the same instance
        // after that time.
        WantMap again = WantMap.init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertSame(again, WantMap.init(app));
    }

    @Test
    public void publishingPlaceOnTheMapMovesOnlyTheReleasePoint() throws Exception {
        // PreImageViewActivity has copied the current place into WantMap.release*; its address step opens the map
        WantMap.geoLat = WantMap.releaseLat = 39.9087;
        // Opened with type pre, the screen geocodes the release point: it stores the address line,
        // clears addressName and stores adcode 110101 as releaseDistrict.
        WantMap.geoLng = WantMap.releaseLng = 116.3975;
        WantMap.addressName = "天安门";
        Intent intent = new Intent(app, SelectCurrentLocation.class).putExtra("type", "pre");
        SelectCurrentLocation select = Robolectric.buildActivity(SelectCurrentLocation.class, intent).setup().get();
        await(() -> "北京市东城区39.9087,116.3975附近".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("北京市东城区39.9087,116.3975", WantMap.address);
        assertEquals("", WantMap.addressName);
        assertEquals("110101", WantMap.releaseDistrict);

        MapView view = (MapView) select.findViewById(R.id.select_current_location);
        long t = SystemClock.uptimeMillis();
        // A 60-pixel drag down must move only releaseLat north; geoLat keeps 39.9087, so the
        // current place is left unchanged.
        drag(view, t, MotionEvent.ACTION_DOWN, 100, 100);
        drag(view, t + 20, MotionEvent.ACTION_MOVE, 100, 160);
        drag(view, t + 40, MotionEvent.ACTION_UP, 100, 160);
        await(() -> WantMap.releaseLat > 39.9088);
        assertEquals(39.9087, WantMap.geoLat, 1e-9);
    }

    /**
     * The single timestamp serves as both down time and event time; recycle returns the event to
     * MotionEvent's pool once it has been dispatched.
     */
    private static void drag(MapView view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void releasePlaceIsMarkedOnTheMap() {
        // WantReleaseDetail's address opens it with the release's place
        WantReleaseLocal release = new WantReleaseLocal();
        // The release travels under the release extra; the screen marks its point with the release
        // title, centres the camera there and titles the bar 发布位置.
        release.setLat(31.2304);
        release.setLng(121.4737);
        release.setTitle("外滩");
        Intent intent = new Intent(app, ReleaseSingleMapActivity.class).putExtra("release", release);
        ReleaseSingleMapActivity activity = Robolectric.buildActivity(ReleaseSingleMapActivity.class, intent).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.release_single_map)).getMap();
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals(31.2304, marker.getPosition().latitude, 1e-9);
        assertEquals(121.4737, marker.getPosition().longitude, 1e-9);
        assertEquals("外滩", marker.getTitle());
        assertEquals(31.2304, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("发布位置", activity.getSupportActionBar().getTitle().toString());
    }
}
