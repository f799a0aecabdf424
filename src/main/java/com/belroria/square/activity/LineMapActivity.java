/*
 * Shows a map in one of two modes, chosen in onCreate. If the intent carries a "bundle" extra,
 * drawLocal puts one titled marker at the coordinates in its "gps" string and zooms in on it.
 * Otherwise drawLine takes the travel entities from MapTravelDao and draws one polyline through
 * all their points, with a day-label marker at each entity's first point and an end marker near
 * the route's end. Fitting the camera to the route waits for the map-loaded callback.
 */
package com.belroria.square.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.AMapUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.square.dao.MapTravelDao;
import com.belroria.square.entity.MapTravelEntity;

import java.util.List;

public class LineMapActivity extends BaseActivityMonitorService implements
		View.OnClickListener{
	
	public static final String TAG = LineMapActivity.class.getSimpleName();
	
	private MapView aMapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linemap);
		AlphaImageView iv_back = (AlphaImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		aMapView = (MapView)findViewById(R.id.amapView);
		// The MapView must get onCreate with the saved state before getMap() is called. The
		// onResume, onPause, onSaveInstanceState and onDestroy overrides below forward the rest
		// of the lifecycle.
		aMapView.onCreate(savedInstanceState);
		AMapUtil.hideZoomView(aMapView);
		// aMap must be set before either drawing method runs, because both add overlays to it
		// directly.
		if (aMap == null) {
			aMap = aMapView.getMap();
		}
		// The "bundle" extra picks single-location mode; without it the stored route is drawn, and
		// a null list from the DAO leaves the map empty.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle!=null) {
			drawLocal(bundle);
		}else{
			List<MapTravelEntity> list = MapTravelDao.getTravelEntities();
			if(list != null)
			drawLine(list);
		}
	}

	private void drawLocal(Bundle bundle) {
		String gps = bundle.getString("gps");
		// "gps" is read as "lat,lng", latitude first; for "30.5,114.3" the marker goes to latitude
		// 30.5, longitude 114.3.
		String[] gpsS = gps.split(",");
		// With fewer than two parts nothing is drawn, and parts after the second are ignored; a
		// part that does not parse becomes 0 through the NumberUtil default.
		if(gpsS.length >= 2){
			Double lat_dou = NumberUtil.parseDouble(gpsS[0], 0d);
			Double lng_dou = NumberUtil.parseDouble(gpsS[1], 0d);
			LatLng latlng = new LatLng(lat_dou, lng_dou);
			MarkerOptions ooStop = new MarkerOptions().position(latlng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.trip_loc)).title(bundle.getString("loc"));
			Marker marker = aMap.addMarker(ooStop);
			// The info window shows the "loc" title at once, without the user tapping the marker.
			marker.showInfoWindow();
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 25));
		}
	}

	private void drawLine(List<MapTravelEntity> list) {
		LatLng end_latLng = null;
		// A single PolylineOptions gathers the points of every entity, so the drawn line also
		// joins one entity's last point to the next entity's first point.
		PolylineOptions polylineOptions = new PolylineOptions().color(
				Color.rgb(74, 189, 204)).width(AMapUtil.POLYLINE_OPTIONS_WIDTH);
		
        // The bounds builder takes in every polyline point, so the later camera move frames the
        // whole route.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (int i = 0; i < list.size(); i++) {
			MapTravelEntity entity = list.get(i);
			final List<LatLng> latLngs = entity.latLngs;
			// An entity with null or empty latLngs is skipped entirely: it gets no day marker and
			// adds no points.
			if (latLngs != null && latLngs.size()>0) {
				//设置天数的marker
				LatLng latLng = latLngs.get(0);
				// The day marker is a layout inflated with the entity's cal text and turned into a
				// bitmap icon by fromView.
				View view = LayoutInflater.from(this).inflate(
						R.layout.travel_marker_day, null);
				TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
				tv_day.setText(entity.cal);
				aMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromView(view))
						.position(latLng));

				//添加线的坐标点
				for (int j = 0; j < latLngs.size(); j++) {
					final LatLng latLng2 = latLngs.get(j);
					polylineOptions.add(latLng2);
					builder.include(latLng2);
				}
				// end_latLng changes only for entities with at least two points. For entities with
				// 5 points and then 1 point, the end marker stays on the first entity's fifth
				// point.
				if ((latLngs.size() - 1)>0)
					end_latLng = latLngs.get(latLngs.size()-1);
			}
		}
		//设置终点marker
		if (end_latLng != null)
			aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_flow_red)).position(
							end_latLng));
		//绘制线
		aMap.addPolyline(polylineOptions);
		//移动地图
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				try {
					// The fit to bounds with padding 15 runs only after the map has loaded. Any
					// exception from building or applying the bounds is logged, and the camera is
					// left where it was.
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
				} catch (Exception e) {
					MyLog.d(TAG, e.getStackTrace().toString());
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View vID) {
		switch (vID.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		aMapView.onResume();
	}

	/**
	 * aMapView.onPause()，这个地图view的方法，必须要写
	 */
	@Override
	public void onPause() {
		super.onPause();
		aMapView.onPause();
	}

	/**
	 * aMapView.onSaveInstanceState (outState)，为地图view的方法，必须要写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		aMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own onDestroy runs.
		aMapView.onDestroy();
		super.onDestroy();
	}

}
