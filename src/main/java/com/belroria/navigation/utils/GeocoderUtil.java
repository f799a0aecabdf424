/*
 * Wraps AMap geocoding, reverse geocoding and POI keyword search behind one shared instance and
 * reports results through OnGeocodeSearchListenerResult. On the first call, getInstance builds the
 * singleton and a GeocodeSearch from the application context. Each query method sets a result
 * listener and then starts an asynchronous query. Geocode and POI results report the first match's
 * coordinates through getLatLonPoint, and reverse results report the address and the queried point
 * through getRegeocodeAddress. Results with a non-zero code or with no items are dropped without
 * any callback.
 */
package com.belroria.navigation.utils;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

/**
 * 地理编码 逆地理编码共用工具类
 */
public class GeocoderUtil implements PoiSearch.OnPoiSearchListener {
	private static GeocoderUtil mGeocoder;
	private static GeocodeSearch geocoderSearch;
	private MyGeocoderListener mlistener;
	private GeocodeSearch.OnGeocodeSearchListener geocodeListener;
	/**
	 * Receives results from MyGeocoderListener and onPoiSearched; while it is null, results are
	 * discarded.
	 */
	public OnGeocodeSearchListenerResult mOnGeocodeSearchListenerResult;
	private PoiResult poiResult;
	private PoiSearch.Query query2;

	public void setOnGeocodeSearchListenerResult(
			OnGeocodeSearchListenerResult onGeocodeSearchListenerResult) {
		this.mOnGeocodeSearchListenerResult = onGeocodeSearchListenerResult;
	}

	/**
	 * The context is used only on the first call; later calls return the same instance, whatever
	 * context they pass.
	 */
	public static GeocoderUtil getInstance(Context context) {
		if (mGeocoder == null) {
			mGeocoder = new GeocoderUtil();
			geocoderSearch = new GeocodeSearch(context.getApplicationContext());
		}
		return mGeocoder;
	}

	private MyGeocoderListener getListener() {
		if (mlistener == null) {
			mlistener = new MyGeocoderListener();
		}
		return mlistener;
	}

	/**
	 * 获取OnGeocodeSearchListener
	 */
	public GeocodeSearch.OnGeocodeSearchListener getGeocodeListener() {
		return geocodeListener;
	}

	public void setGeocodeListener(GeocodeSearch.OnGeocodeSearchListener geocodeListener) {
		this.geocodeListener = geocodeListener;
	}

	// 查询地址 获取经纬度
	public void getLatlonListener(String address) {
		// The listener is reset before every query because the GeocodeSearch is shared with
		// getAddressListener, which may have installed a caller's own listener.
		geocoderSearch.setOnGeocodeSearchListener(getListener());
		// The address is also passed as the city argument of the query.
		GeocodeQuery query = new GeocodeQuery(address, address);
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	public void getLatlonListener(String address, String city) {
		geocoderSearch.setOnGeocodeSearchListener(getListener());
		GeocodeQuery query = new GeocodeQuery(address, city);
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	// 通过经纬度 获取地址
	public void getAddressListener(LatLonPoint latlog,
			GeocodeSearch.OnGeocodeSearchListener listener) {
		// Results go to the passed listener, or to the one stored through setGeocodeListener when
		// none is passed. The query uses a 200 m radius in AMap coordinates.
		geocoderSearch
				.setOnGeocodeSearchListener(listener != null ? listener : getGeocodeListener());
		RegeocodeQuery query = new RegeocodeQuery(latlog, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public void getAddressListener(LatLonPoint latlog) {
		geocoderSearch.setOnGeocodeSearchListener(getListener());
		RegeocodeQuery query = new RegeocodeQuery(latlog, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	// 查询城市+地址 获取经纬度
	public void getLatlonListener(Context context, String adress, String city) {

		// Keyword search with no type filter, limited to the given city, asking for the first page
		// of up to ten results.
		query2 = new PoiSearch.Query(adress, "", city);
		query2.setPageSize(10);
		query2.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(context, query2);
		// Results come back to onPoiSearched on this object.
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 地理编码监听事件
	 */
	private class MyGeocoderListener implements GeocodeSearch.OnGeocodeSearchListener {
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Only code 0 is handled; any other code produces no callback.
			if (rCode == 0) {
				if (result != null
						&& mOnGeocodeSearchListenerResult != null) {
					mOnGeocodeSearchListenerResult.getRegeocodeAddress(
							result.getRegeocodeAddress(), result
									.getRegeocodeQuery().getPoint());
				}
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {

			if (rCode == 0) {
				if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					// Only the first geocode match is reported.
					GeocodeAddress address = result.getGeocodeAddressList()
							.get(0);
					LatLonPoint latLonPoint = address.getLatLonPoint();
					if (mOnGeocodeSearchListenerResult != null) {
						mOnGeocodeSearchListenerResult
								.getLatLonPoint(latLonPoint);
					}
				}
			}
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int resultCode) {
		if (resultCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Ignores results whose query differs from the one stored by the latest POI search
				// call.
				if (result.getQuery().equals(query2)) {// 是否是同一条
					this.poiResult = result;
					int count = poiResult.getPageCount();// 总的页数
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字附近的城市

					if (poiItems != null && poiItems.size() > 0) {
						// The first POI on the page is taken as the address, and its coordinates
						// go to getLatLonPoint.
						PoiItem item = poiItems.get(0);
						LatLonPoint latLonPoint = item.getLatLonPoint();
						if (mOnGeocodeSearchListenerResult != null) {
							mOnGeocodeSearchListenerResult
									.getLatLonPoint(item.getLatLonPoint());
						}
					}
				}
			}

		}

	}

	/**
	 * 对逆地理编码 地理编码进行的自定义封装
	 */
	public interface OnGeocodeSearchListenerResult {
		/**
		 * 获取地址 直接返回RegeocodeAddress
		 */
		public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress,
				LatLonPoint latLonPoint);

		/**
		 * 获取经纬度Latlon
		 */
		public void getLatLonPoint(LatLonPoint latLonPoint);
	}
}
