/*
 * Runs a single AMap location session and publishes each fix through public static fields. init
 * builds the one instance, which at once requests updates and schedules itself on a shared Handler
 * to run two minutes later. Each fix overwrites the static coordinate and address fields, reports
 * success once to the map listener, and tells the address listener when the position moved while
 * no drag is in progress. stopLocation cancels the timer, releases the manager and clears the
 * singleton.
 */
package com.cn.vallator.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cn.vallator.utils.ToastUtils;

/**
 * 
 * @ClassName: WantMap
 * @Description: 高德定位类
 *
 */
@SuppressWarnings("deprecation")
public class WantMap implements AMapLocationListener,
		Runnable {

	private static LocationManagerProxy aMapLocManager = null;
	private static Handler handler = new Handler();
	private AMapLocation mMapLocation;

	/**
	 * 纬度
	 */
	public static double geoLat;
	/**
	 * 经度
	 */
	public static double geoLng;
	/**
	 * 市区编码
	 */
	public static String cityCode;
	/**
	 * 省份
	 */
	public static String province;
	/**
	 * 地区
	 */
	public static String district;
	/**
	 * 定位地址名称
	 */
	public static String addressName;
	/**
	 * 定位地址
	 */
	public static String address;
	/**
	 * 地图扫描对应的纬度
	 */
	public static double selectLat;
	/**
	 * 地图扫描对应的经度
	 */
	public static double selectLng;
	/**
	 * Coordinates of the previous fix, kept to detect movement; both start at 0, so the first
	 * non-zero fix counts as a change.
	 */
	private double mapGeoLat;

	private double mapGeoLng;

	private final Context mContext;

	private OnMapChangeListener mapListener;

	private OnAddressChangeListener locationListener;

	private static WantMap instance;

	private boolean mDragStart;

	/**
	 * 
	 * @ClassName: OnMapChangeListener
	 * @Description: 地图定位成功或失败的接口
	 *
	 */
	public interface OnMapChangeListener {
		void getAddressSuccess();

		void getAddressFail();
	}
	/**
	 * 
	 * @ClassName: OnAddressChangeListener
	 * @Description: 拖动地图地址回调接口
	 *
	 */
	public interface OnAddressChangeListener {
		void addressChangeListener();
	}

	private WantMap(Context context) {
		mContext = context;
		initMap();
	}

	/**
	 * @Title: initMap
	 * @Description: 实例化高德定位信息
	 */
	private void initMap() {

		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		// The numbers 15000 and 5 are passed as the time and distance thresholds for updates,
		// which arrive in onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 15000, 5, this);
		// 两分钟后停止定位
		handler.postDelayed(this, 1000 * 60 * 2);
	}

	/**
	 * @Title: init
	 * @Description: 获取对象
	 */
	public static WantMap init(Context context) {
		// A later call returns the existing instance and ignores the new context, so the first
		// caller's context stays in use until the instance is cleared.
		if (instance == null) {
			instance = new WantMap(context);
			return instance;
		}
		return instance;
	}

	/**
	 * @Title: onDestroy
	 * @Description: 销毁instance
	 */
	public static void onDestroy() {
		// Stopped here, so its pending two-minute stop cannot later stop a newer instance.
		if (instance != null) {
			instance.stopLocation();
		}
		instance = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {// 异步获取定位结果
		if (location == null) {
			return;
		}
		mMapLocation = location;
		geoLat = location.getLatitude();
		geoLng = location.getLongitude();
		// Every fix resets the selected point to the current position, replacing any point set
		// earlier.
		selectLat = geoLat;
		selectLng = geoLng;
		Bundle locBundle = location.getExtras();
		// Address fields change only when the fix carries extras; otherwise they keep the previous
		// fix's values while the coordinates still update.
		if (locBundle != null) {
			province = location.getProvince();
			cityCode = locBundle.getString("citycode");
			district = location.getAdCode();
			releaseCityCode = cityCode;
			releaseDistrict = district;
			addressName = location.getPoiName();
			address = location.getAddress();
			locBundle.getString("desc");
		}
		// Clearing mapListener makes success fire once per registered listener and also stops run
		// from reporting failure afterwards.
		if (geoLat != 0 && geoLng != 0 && mapListener != null) {
			ToastUtils.showShortToast(mContext, "定位成功");
			mapListener.getAddressSuccess();
			mapListener = null;
		}
		// Fires on each fix whose coordinates differ from the previous one unless
		// setDragStart(true) is in effect; a fix skipped during a drag still becomes the stored
		// previous position below.
		if ((mapGeoLat != geoLat || mapGeoLng != geoLng) && locationListener != null && !mDragStart) {// 未拖动地图时通知地址变化
			locationListener.addressChangeListener();

		}
		mapGeoLat = location.getLatitude();
		mapGeoLng = location.getLongitude();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void run() {
		// Reports failure only when no fix with non-zero coordinates reached the current map
		// listener, since success clears it.
		stopLocation();
		if (mapListener != null) {
			mapListener.getAddressFail();
		}
	}

	/**
	 * Also clears the singleton and its pending two-minute stop, so the next init builds a fresh
	 * instance that no earlier timer stops.
	 */
	public void stopLocation() {
		handler.removeCallbacks(this);
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
		instance = null;
	}

	public void setDragStart(boolean isDragStart) {
		mDragStart = isDragStart;
	}

	/**
	 * 
	 * @Title: setLocationChangeListener
	 * @Description: 拖动地图回调
	 */
	public void setLocationChangeListener(OnAddressChangeListener listener) {
		locationListener = listener;
	}

	public void setOnMapChangeListener(OnMapChangeListener listener) {
		mapListener = listener;
	}

	public static String releaseDistrict;

	public static String releaseCityCode;

	public static double releaseLat;
	public static double releaseLng;

}
