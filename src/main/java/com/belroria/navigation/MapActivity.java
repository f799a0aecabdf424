/*
 * Base activity that hosts a map view, keeps the screen on and offers location, reverse-geocoding
 * and camera helpers to subclasses. onCreate inflates the layout, and initMap binds aMap and
 * mUiSettings, which the other helpers rely on. The activity lifecycle callbacks forward to the
 * map view and toggle the static Local.G_ISBACK flag. doGeocoderSearch must run before getAddress
 * because it creates geocoderSearch and the marker; the reply arrives in onRegeocodeSearched.
 */
package com.belroria.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.navigation.constant.Local;
import com.belroria.navigation.view.MapExView;

import com.belroria.carinternet.utils.AMapUtil;
import altalin.utils.ToastUtil;

public class MapActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {
	private final static String TAG = MapActivity.class.getSimpleName();
	public MapExView mapView;
	public AMapLocation aMapLocation;
	protected Context mContext;
	protected UiSettings mUiSettings;
	public AMap aMap;

	private LatLonPoint latLonPoint;

	private Marker regeoMarker;

	private String addressName;

	private GeocodeSearch geocoderSearch;
	protected LocationManagerProxy aMapLocManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		setContentView(R.layout.activity_main_navigation);
		initMap(savedInstanceState);
	}

	/**
	 * 启动定位
	 */
	public void doLocManager(Runnable r, AMapLocationListener loclistener,
			boolean DEBUG) {
		// Requests fixes from the "lbs" provider every 2500 ms or 2 m with GPS enabled. Fixes go
		// to loclistener; this method does not set the aMapLocation field.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// 设置定位时是否使用GPS.
		aMapLocManager.setGpsEnable(true);
		// 启动定位
		aMapLocManager.requestLocationData("lbs", 2500, 2, loclistener);
		// r runs once, 5 seconds after the request, on the thread that created handler.
		if (r != null)
			handler.postDelayed(r, 5000);
	}

	/**
	 * Field initializers run during construction, so handler is ready even though it is declared
	 * after doLocManager.
	 */
	private Handler handler = new Handler();

	public void doGeocoderSearch() {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		regeoMarker = aMap
				.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory
								.defaultMarker(0.0f)));
		// Fixed coordinate; onRegeocodeSearched moves the camera and marker to this stored point,
		// not to a point taken from the result.
		latLonPoint = new LatLonPoint(40.003662, 116.465271);
		getAddress(latLonPoint);
	}

	/**
	 * 发起逆地理编码查询
	 */
	public void getAddress(LatLonPoint p) {
		RegeocodeQuery query = new RegeocodeQuery(p, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// Asynchronous; the answer comes back through onRegeocodeSearched because this activity is
		// the registered listener.
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// For example, formatted address "X" and city code "C" give the toast text
				// "X附近[C]".
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				String city = result.getRegeocodeAddress().getCityCode();
				addressName += ("[" + city + "]");
				// Zoom level 15 is set together with the move, so the camera jumps to a close-in
				// view of the point.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 15));
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

				ToastUtil.show(MapActivity.this, addressName);
			} else {
				ToastUtil.show(MapActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(MapActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(MapActivity.this, R.string.error_key);
		} else {
			// Codes 27 and 32 get their own messages; any other code, such as 33, shows the
			// generic error text followed by 33.
			ToastUtil.show(MapActivity.this,
					getString(R.string.error_other) + rCode);
		}
	}

	public void setMapTouch(boolean b) {
		mUiSettings.setZoomGesturesEnabled(b);
		mUiSettings.setScrollGesturesEnabled(b);
		// Rotation and tilt are turned off whatever b is; only zoom and scroll follow it.
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setTiltGesturesEnabled(false);
	}

	protected void initMap(final Bundle savedInstanceState) {
		mapView = (MapExView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// aMap and mUiSettings are fetched together, so a later call keeps the existing objects.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setLogoPosition(0);
		mUiSettings.setScaleControlsEnabled(false);
		// Same UiSettings object as mUiSettings, reached through aMap.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// G_ISBACK is false while the screen is shown (onStart and onResume) and true after
		// onPause or onStop.
		Local.G_ISBACK = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Local.G_ISBACK = true;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		Local.G_ISBACK = false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		Local.G_ISBACK = true;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		boolean animated = true;
		if (animated) {
			// Animates over 1000 ms; callback may be null, as in localMyPosition.
			aMap.animateCamera(update, 1000, callback);
		} else {
			aMap.moveCamera(update);
		}
	}

	public void localMyPosition() {
		// Does nothing until aMapLocation has been set; changeLatLng pans without changing the
		// zoom.
		if (aMapLocation != null) {
			LatLng pos = new LatLng(aMapLocation.getLatitude(),
					aMapLocation.getLongitude());
			changeCamera(CameraUpdateFactory.changeLatLng(pos), null);
		}
	}
}
