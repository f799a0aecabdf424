/*
 * Shows vehicle maintenance shops within 10 km of the user as numbered markers on an AMap map and
 * as a matching list in a sliding bottom panel. It first gets a location, either the one cached in
 * InsuranceUtil.latLngLocation or a fresh GPS fix, and re-downloads the shop list through
 * GetMaintenanceListProtocol only when the local store is empty or a week old.
 * getNearbyMaintenance then filters and sorts the stored shops by distance and rebuilds the
 * markers and the adapter. The markers list and nearbyMaintenanceList share indexes, so a marker
 * tap and a list tap both select the same shop through move().
 */
package com.belroria.insurance.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.MaintenanceAdapter;
import com.belroria.insurance.dao.MaintenanceEntityDao;
import com.belroria.insurance.entity.MaintenanceEntity;
import com.belroria.insurance.protocol.GetMaintenanceListProtocol;
import com.belroria.insurance.utils.InsuranceUtil;
import com.belroria.insurance.utils.LocationUtil;
import com.belroria.insurance.view.SlideBottomPanel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MaintenanceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AMap.OnMarkerClickListener {
	private static final String TAG = MaintenanceActivity.class.getSimpleName();
	private Activity mContext;
	List<MaintenanceEntity> miantenanceList;
	private ListView listView;
	private MapView mapView;
	private SlideBottomPanel slideBottomPanel;
	private MaintenanceAdapter adapter;
	private LatLng myLocation;
	private ArrayList<MaintenanceEntity> nearbyMaintenanceList;
	private ArrayList<Marker> markers;
	private int selectPosition;
	private ProgressDialog mProgressDialog;
	private String userid;
	private LocationUtil locationUtil;
	/**
	 * Receives the result of GetMaintenanceListProtocol; the handler is only passed to protocol
	 * calls started right after mProgressDialog is shown, so the dialog exists when a message
	 * arrives.
	 */
	@SuppressWarnings("static-access")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetMaintenanceListProtocol.SUCCESS:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Rebuilds markers and list from the stored data once the download has finished.
				getNearbyMaintenance();
				break;
			case GetMaintenanceListProtocol.FAIL:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showStringToast(mContext, "请求数据失败！");
				break;
			case GetMaintenanceListProtocol.ERROR:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showStringToast(mContext, "请求数据失败！");
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Falls back to "0" as the user id sent with the list request when nobody is logged in.
		if (UserDao.getUser() != null) {
			userid = UserDao.getUser().userid + "";
		} else {
			userid = "0";
		}
		setContentView(R.layout.activity_maintenance);
		requestPermission(new String[] {
															// 这个权限用来控制GPS必须
				Manifest.permission.ACCESS_FINE_LOCATION,
															// 这个权限用来获取wifi的获取权限
				Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
		slideBottomPanel = (SlideBottomPanel) findViewById(R.id.slideBottomPanel);
		listView = (ListView) findViewById(R.id.list_view);
		listView.requestDisallowInterceptTouchEvent(true);
		listView.setOnItemClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		AMap aMap = mapView.getMap();
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		initLocation();
		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MaintenanceActivity.this.finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		mapView.onPause();
	}

	/**
	 * Two paths set myLocation: with no cached location it waits for the first GPS fix and caches
	 * it in InsuranceUtil.latLngLocation; otherwise it reuses the cached value at once. Either
	 * path may start a download, then centres the map at zoom 16 and builds the nearby list.
	 */
	private void initLocation() {
		locationUtil = LocationUtil.getInstance(this);
		if (InsuranceUtil.latLngLocation == null) {
			locationUtil.setLocationListener(new LocationUtil.LocationListener() {
				@Override
				public void onLocationChanged(AMapLocation aLocation) {
					// Only the first stored entry's last_update_time is checked; the limit is
					// 7*24*60*60*1000 = 604,800,000 ms.
					if (aLocation != null) {
						// 本地数据为空或超过一周未更新时重新请求
						if (MaintenanceEntityDao.getMaintenanceListSort() == null
								|| MaintenanceEntityDao
										.getMaintenanceListSort().size() == 0
								|| DateUtil.getNowTime()
										- MaintenanceEntityDao
												.getMaintenanceListSort()
												.get(0).last_update_time > 7 * 24 * 60 * 60 * 1000) {
							mProgressDialog = ProgressDialog.show(mContext,
									null, "正在加载...");
							new GetMaintenanceListProtocol(userid, "token",
									aLocation.getLatitude() + ","
											+ aLocation.getLongitude(), handler)
									.execute();
						}
						InsuranceUtil.latLngLocation = new LatLng(aLocation
								.getLatitude(), aLocation.getLongitude());
						// One fix is enough, so GPS stops after the first non-null location.
						locationUtil.stopGPSListener();
						CameraUpdate location = CameraUpdateFactory
								.changeLatLng(new LatLng(aLocation
										.getLatitude(), aLocation
										.getLongitude()));
						myLocation = new LatLng(aLocation.getLatitude(),
								aLocation.getLongitude());
						mapView.getMap().getUiSettings()
								.setMyLocationButtonEnabled(true);
						mapView.getMap().setMyLocationEnabled(true);// 可触发定位并显示定位层
						mapView.getMap().moveCamera(location);
						CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
						mapView.getMap().moveCamera(zoom);
						// Called even while a download is running, so the current stored data is
						// shown first and replaced when SUCCESS arrives.
						getNearbyMaintenance();
					}
				}
			});
			locationUtil.startGPSListener();
		} else {
			String gps = InsuranceUtil.latLngLocation.latitude
					+ ","
					+ InsuranceUtil.latLngLocation.longitude;
			if (MaintenanceEntityDao.getMaintenanceListSort() == null
					|| MaintenanceEntityDao.getMaintenanceListSort().size() == 0
					|| DateUtil.getNowTime()
							- MaintenanceEntityDao.getMaintenanceListSort()
									.get(0).last_update_time > 7 * 24 * 60 * 60 * 1000) {
				mProgressDialog = ProgressDialog
						.show(mContext, null, "正在加载...");
				new GetMaintenanceListProtocol(userid, "token", gps, handler)
						.execute();
			}
			CameraUpdate location = CameraUpdateFactory
					.changeLatLng(InsuranceUtil.latLngLocation);
			myLocation = InsuranceUtil.latLngLocation;
			mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
			mapView.getMap().setMyLocationEnabled(true);// 可触发定位并显示定位层
			mapView.getMap().moveCamera(location);
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
			mapView.getMap().moveCamera(zoom);
			// With a cached location no fix callback will come, so markers are built once the map
			// has finished loading.
			mapView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

				@Override
				public void onMapLoaded() {
					getNearbyMaintenance();
				}
			});
		}
	}

	/**
	 * Highlights the marker at position by adding a new blue-numbered marker at the same place,
	 * removing the old one and putting the new one at the same index, then centring the camera on
	 * it. If position is past the end of markers (for example move(0) with no nearby shops) only
	 * selectPosition changes.
	 */
	private void move(int position) {
		View marker_tv = getMarkerView();
		((TextView) marker_tv.getTag())
				.setText((position + 1) + "");
		((TextView) marker_tv.getTag())
				.setBackgroundResource(R.drawable.in_marker_blue);
		if (markers.size() > position) {
			MarkerOptions markerOptions = new MarkerOptions();
			Marker marker = mapView.getMap().addMarker(markerOptions);
			marker.setIcon(BitmapDescriptorFactory.fromView(marker_tv));
			marker.setPosition(markers.get(position).getPosition());
			markers.get(position).setIcon(
					BitmapDescriptorFactory.fromView(marker_tv));
			markers.get(position).remove();
			markers.remove(position);
			markers.add(position, marker);
			CameraUpdate location = CameraUpdateFactory
					.changeLatLng(markers.get(position).getPosition());
			mapView.getMap().moveCamera(location);
		}
		selectPosition = position;
	}

	private void getNearbyMaintenance() {
		miantenanceList = MaintenanceEntityDao.getMaintenanceListSort();
		mapView.getMap().setOnMarkerClickListener(this);
		// Does nothing until both a location and stored data exist; the method is called from
		// several places and has to wait for both.
		if (myLocation != null && miantenanceList != null) {
			nearbyMaintenanceList = new ArrayList<MaintenanceEntity>();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int i = 1;
			// Old markers are removed from the map before the list is replaced, so repeated calls
			// don't pile up markers.
			if (markers != null) {
				for (Marker oldMarker : markers) {
					oldMarker.remove();
				}
			}
			markers = new ArrayList<Marker>();
			for (MaintenanceEntity maintenance : miantenanceList) {
				String[] gps_string = maintenance.gps.split(",");
				if (gps_string.length >= 2) {
					LatLng gps = new LatLng(NumberUtil.parseDouble(
							gps_string[0], 0), NumberUtil.parseDouble(
							gps_string[1], 0));
					// Straight-line distance in metres; for example 2345.6 m is stored as
					// 2345.6/1000 rounded half-up to 2 places, 2.35 km.
					if (AMapUtils.calculateLineDistance(gps, myLocation) < 10000) {
						maintenance.distance = NumberUtil
								.getFloatFromFloatRoundHalfUp(
										AMapUtils.calculateLineDistance(gps,
												myLocation) / 1000, 2);
						nearbyMaintenanceList.add(maintenance);
					}
				}
			}
			Collections.sort(nearbyMaintenanceList, new MaintenanceComparator());
			// Same parse and 10 km test as the first loop, so every sorted entry gets exactly one
			// marker and marker i matches list row i; the label i starts at 1.
			for (MaintenanceEntity maintenance : nearbyMaintenanceList) {
				String[] gps_string = maintenance.gps.split(",");
				if (gps_string.length >= 2) {
					LatLng gps = new LatLng(NumberUtil.parseDouble(
							gps_string[0], 0), NumberUtil.parseDouble(
							gps_string[1], 0));
					if (AMapUtils.calculateLineDistance(gps, myLocation) < 10000) {
						builder.include(gps);
						View marker_tv = getMarkerView();
						((TextView) marker_tv.getTag()).setText((i++) + "");
						MarkerOptions markerOptions = new MarkerOptions();
						Marker marker = mapView.getMap().addMarker(
								markerOptions);
						marker.setIcon(BitmapDescriptorFactory
								.fromView(marker_tv));
						marker.setPosition(gps);
						markers.add(marker);
					}
				}
			}
			// Adding the user's position keeps the bounds non-empty even when no shop is nearby,
			// and keeps the user in view.
			builder.include(myLocation);
			LatLngBounds bounds = builder.build();
			mapView.getMap().moveCamera(
					CameraUpdateFactory.newLatLngBounds(bounds, 100));
			adapter = new MaintenanceAdapter(mContext, nearbyMaintenanceList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Selects the nearest shop after each rebuild.
			move(0);
		}
	}

	/**
	 * First redraws the previously selected marker with the plain layout background and its
	 * number, then highlights the tapped row's marker and hides the panel.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		View marker_tv = getMarkerView();
		((TextView) marker_tv.getTag()).setText((selectPosition + 1) + "");
		markers.get(selectPosition).setIcon(
				BitmapDescriptorFactory.fromView(marker_tv));// 将上一个选中的更改成正常的
		move(position);
		adapter.setSelectPosition(position);
		listView.setSelection(position);
		slideBottomPanel.hide();
	}

	/**
	 * Each call inflates a new marker view; its number TextView is kept as the view's tag so
	 * callers can set the label without looking it up again.
	 */
	private View getMarkerView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.maintenance_marker, null);
		TextView tv_red = (TextView) view.findViewById(R.id.tv_day);
		view.setTag(tv_red);
		return view;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Finds the tapped marker's index, which is also its list row, so the list can be scrolled
		// to the same shop.
		for (int i = 0; i < markers.size(); i++) {
			if (marker.equals(markers.get(i))) {
				View marker_tv = getMarkerView();
				((TextView) marker_tv.getTag())
						.setText((selectPosition + 1) + "");
				markers.get(selectPosition).setIcon(
						BitmapDescriptorFactory.fromView(marker_tv));// 将上一个选中的更改成正常的
				move(i);
				slideBottomPanel.displayPanel();
				adapter.setSelectPosition(i);
				listView.setSelection(i);
			}
		}
		// Returning false leaves AMap's default marker click handling in place.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending protocol messages so the handler does not touch views after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		// The GPS listener is only registered when no cached location existed at start; once a fix
		// arrives the cache is set and GPS has already been stopped.
		if (InsuranceUtil.latLngLocation == null) {
			locationUtil.stopGPSListener();
			LocationUtil.setLocationListener(null);
		}
		mapView.onDestroy();
	}

	// 比较器类
	private class MaintenanceComparator implements
			Comparator<MaintenanceEntity> {
		@Override
		public int compare(MaintenanceEntity lhs, MaintenanceEntity rhs) {
			// Orders by ascending distance in km; equal distances compare as 0, and
			// Collections.sort keeps such shops in their stored order.
			return lhs.distance < rhs.distance ? -1
					: lhs.distance > rhs.distance ? 1 : 0;
		}
	}
}
