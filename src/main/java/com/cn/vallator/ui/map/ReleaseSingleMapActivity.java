/*
 * Shows one release on a map. The release passed as the Serializable extra release gets a marker
 * with its title, and the camera animates to it. The MapView is driven through the activity's
 * lifecycle callbacks below.
 */
package com.cn.vallator.ui.map;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.WantReleaseLocal;

/**
 * 在地图上显示一个发布的位置
 */
public class ReleaseSingleMapActivity extends WantBaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_single_map);
        initToolbar();
        mapView = (MapView) findViewById(R.id.release_single_map);
        // The MapView needs onCreate with the saved state before its map is used.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        WantReleaseLocal release = (WantReleaseLocal) getIntent().getSerializableExtra("release");
        LatLng latLng = new LatLng(release.getLat(), release.getLng());
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(release.getTitle()));
        // newLatLngZoom centers on the marker at zoom level 18 in one animated move.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("发布位置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle event is forwarded to the MapView, because it does not follow the
        // activity on its own.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
