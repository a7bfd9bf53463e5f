/*
 * Lets the user pick a spot on an AMap 2D map, turns that spot into an address, and stores the
 * result in static fields of WantMap. onCreate wires the map and a GeocodeSearch, then init() adds
 * a draggable animated marker and asks for the address of either the release point or the selected
 * point, depending on the "type" extra. Camera moves, marker drags and WantMap address changes
 * each send a new asynchronous RegeocodeQuery. onRegeocodeSearched copies the region codes into
 * WantMap and shows the address as a toast. The isMove and isFirst flags allow one recentering, on
 * the first result that arrives before any map interaction.
 */
package com.cn.vallator.ui.map;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.ui.main.WantActivity;
import com.cn.vallator.utils.ToastUtils;
import com.cn.vallator.utils.WantLocalDisplay;
import com.cn.vallator.utils.WantMapUtils;

import java.util.ArrayList;

public class SelectCurrentLocation extends WantBaseActivity implements AMap.OnMarkerDragListener
        , AMap.OnMarkerClickListener, WantMap.OnAddressChangeListener
        , AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener, GeocodeSearch.OnGeocodeSearchListener{

    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private Marker regeoMarker;
    /**
     * Last point sent for reverse geocoding; onRegeocodeSearched centers the camera and marker on
     * it for the first result.
     */
    private LatLonPoint latLonPoint;
    private GeocodeSearch geocoderSearch;
    private boolean isMarkerDragEnd;
    private boolean isMove;//判断标记是否需要更改
    private LatLng cameraTarget;
    /**
     * Only the value "pre" changes behaviour: release coordinates are read and written instead of
     * the selected and geo ones.
     */
    private String type;
    /**
     * Cleared after the first recentering, so later results never move the camera on their own.
     */
    private boolean isFirst = true;
    private ImageView imgView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_current_location);
        // Must be read before init(), because init() ends with getAddress(), which branches on
        // type.
        type = getIntent().getStringExtra("type");
        initToolbar();
        mapView = (MapView) findViewById(R.id.select_current_location);
        // The saved state is forwarded before init() calls getMap().
        mapView.onCreate(savedInstanceState);
        // The geocoder must exist before init(), since init() sends the first query straight away.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        init();
        // mUiSettings is only assigned inside init(), so these settings must stay after that call.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setLogoPosition(1);
        // Registers this activity so that WantMap address changes re-run getAddress() through
        // addressChangeListener().
        WantMap.init(this).setLocationChangeListener(this);

        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_location_map,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every selected item finishes the activity; only the complete item sets RESULT_OK first.
        if (item.getItemId() == R.id.select_location_complete){

            setResult(RESULT_OK);
        }else if (item.getItemId() == android.R.id.home){
            finish();
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // The status bar height is 0 when the platform resource is not found.
        int statusHeight = getStatusBarHeight();
        imgView = (ImageView) findViewById(R.id.img_address_point_show);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Place the point image so that its tip sits at the vertical center of the map
        fp.bottomMargin = WantLocalDisplay.SCREEN_HEIGHT_PIXELS/2 - WantLocalDisplay.dp2px(56) - statusHeight;
        imgView.setLayoutParams(fp);

        // The listeners and UiSettings are set up only once, the first time a map instance is
        // obtained.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setOnMapLongClickListener(this);
            aMap.setOnMarkerDragListener(this);
            isMove = false;
        }

        // The marker cycles through these three default hues; period(3) sets the frame period of
        // that animation.
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
        giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

        // The centered anchor and draggable(true) make drags report through the onMarkerDrag*
        // callbacks of this class.
        regeoMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f,0.5f)
                .icons(giflist)
                .draggable(true)
                .period(3));

        // This first query's result decides where the camera and marker start.
        getAddress();

    }

    public void getAddress()
    {
        // "pre" reads WantMap's release coordinates; any other type, including null, reads the
        // selected coordinates.
        if (type != null && "pre".equals(type)){

            latLonPoint = new LatLonPoint(WantMap.releaseLat, WantMap.releaseLng);
        }else {
            latLonPoint = new LatLonPoint(WantMap.selectLat, WantMap.selectLng);
        }
        getAddress(latLonPoint);
    }

    public void getAddress(final LatLonPoint latLonPoint)
    {
        // The radius is in meters, and AMAP marks the coordinate system. The answer arrives later
        // in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 20000f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_current_location);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int currentVisibleBottom = r.top;
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only rCode 0 is handled; any other code causes no toast and no state change.
        if (rCode == 0){

            // A null result, address or formatted address leads to the failure toast instead.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                // The toast text is the formatted address with a suffix appended.
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近";
                initWantMapData(regeocodeResult.getRegeocodeAddress());
                // Trace: the user pans the map, onCameraChangeFinish sets isMove and queries. The
                // result then clears isMove and leaves the camera where the user put it.
                if (isMove){
                    isMove = false;
                }else if (isFirst){
                    isFirst = false;

                    // Zoom level 18, with the marker moved to the same point as the camera.
                    aMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(WantMapUtils.convertToLatLng(latLonPoint), 18));
                    regeoMarker.setPosition(WantMapUtils.convertToLatLng(latLonPoint));
                }
                ToastUtils.showShortToast(this,addressName);

            }else {
                ToastUtils.showShortToast(this, R.string.location_fail);
            }
        }
    }

    private void initWantMapData(RegeocodeAddress address){

        // For "pre", the release city code, district and address are saved too, and addressName is
        // reset. Province, cityCode and district are updated for every type.
        if ("pre".equals(type)){
            WantMap.releaseCityCode = address.getCityCode();
            WantMap.releaseDistrict = address.getAdCode();
            WantMap.addressName = "";
            WantMap.address = address.getFormatAddress();
        }

        WantMap.province = address.getProvince();
        WantMap.cityCode = address.getCityCode();
        WantMap.district = address.getAdCode();
    }


    @Override
    public void onMarkerDragStart(Marker marker) {
        // A drag stops WantMap location and flags a drag with setDragStart(true); nothing in this
        // class sets it back to false.
        WantMap.init(this).stopLocation();
        WantMap.init(this).setDragStart(true);
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        WantMap.init(this).stopLocation();
        // The marker's final position becomes latLonPoint, so a pending first-result recenter
        // would use the dropped point.
        latLonPoint = new LatLonPoint(marker.getPosition().latitude,marker.getPosition().longitude);
        isMarkerDragEnd = true;
        getAddress(latLonPoint);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private void showTipDialog(){

        // The dialog appears only when type is null or empty.
        if (type== null || "".equals(type)){

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(R.string.precise_location)
                    .theme(Theme.LIGHT).customView(R.layout.dialog_select_location_map_tip,true)
                    .positiveText(R.string.precise_need).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // The negative button, "no need", opens WantActivity and closes this
                            // screen.
                            startActivity(getNewIntent(WantActivity.class));
                            finish();
                        }
                    });
            builder.negativeText(R.string.precise_noneed);

            MaterialDialog dialog = builder.show();

            CheckBox checkbox = (CheckBox) dialog.getCustomView().findViewById(R.id.dialog_select_location_map_checkbox);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The stored flag is the inverse of the checkbox: checked stores false.
                    mSharePreference.setIsCompleteRegister(!isChecked);
                }
            });
        }

    }

    @Override
    public void addressChangeListener() {

        // Re-reads the current WantMap coordinates for the type and queries again.
        getAddress();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Any camera movement, including the animateCamera in onRegeocodeSearched, stops location
        // and sets isMove.
        WantMap.init(this).stopLocation();
        isMove = true;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        WantMap.init(this).stopLocation();
        isMove = true;
        // "pre" writes the target back to the release coordinates, which getAddress() reads; other
        // types write geoLat and geoLng.
        cameraTarget = cameraPosition.target;
        if (type != null && "pre".equals(type)){
            WantMap.releaseLat = cameraTarget.latitude;
            WantMap.releaseLng = cameraTarget.longitude;
        }else {
            WantMap.geoLat = cameraTarget.latitude;
            WantMap.geoLng = cameraTarget.longitude;
        }
        getAddress(WantMapUtils.convertToLatLonPoint(cameraTarget));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap sets isMove, so a pending first result will not recenter the map.
        isMove = true;
    }

    //地图长按监听
    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press sets isMove, with the same effect as a tap.
        isMove = true;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name; resourceId is 0 when the dimen
        // does not exist.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
