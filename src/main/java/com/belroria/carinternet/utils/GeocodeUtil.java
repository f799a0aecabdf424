/*
 * Wraps AMap lookups: address to coordinate, coordinate to address, and keyword POI search, all
 * started asynchronously. Answers go to the single OnGeocodeSearchListenerResult set with
 * setOnGeocodeSearchListenerResult. One process-wide instance shares a static GeocodeSearch, and
 * each geocode call sets that object's listener again before it starts. POI searches report to
 * this class's own onPoiSearched, which forwards only replies for the latest query. Set the result
 * listener before starting a lookup, since callbacks that find no listener are dropped.
 */
package com.belroria.carinternet.utils;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

/**
 * 地理编码工具类
 */

public class GeocodeUtil implements PoiSearch.OnPoiSearchListener {

    /**
     * The singleton and its GeocodeSearch are created together on the first getInstance call and
     * never replaced.
     */
    private static GeocodeUtil mGeocoder;
    private static GeocodeSearch geocoderSearch;
    /**
     * Created lazily by getListener and reused by every geocode call that has no caller-supplied
     * listener.
     */
    private MyGeocodeListener mListener;

    private PoiSearch.Query query2;// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）

    private PoiResult poiResult; // poi返回的结果
    /**
     * Read when each callback fires, so calling the setter again redirects lookups that are still
     * pending as well.
     */
    private OnGeocodeSearchListenerResult mOnGeocodeSearchListenerResult;
    public static GeocodeUtil getInstance(Context context) {
        if (mGeocoder == null) {
            mGeocoder = new GeocodeUtil();
            // The application context keeps the shared search object from holding an Activity;
            // later calls reuse it and ignore their own context.
            geocoderSearch = new GeocodeSearch(context.getApplicationContext());
        }
        return mGeocoder;
    }

    private MyGeocodeListener getListener() {
        if (mListener == null) {
            mListener = new MyGeocodeListener();

        }
        return mListener;
    }
    public void setOnGeocodeSearchListenerResult(OnGeocodeSearchListenerResult onGeocodeSearchListenerResult){
        mOnGeocodeSearchListenerResult=onGeocodeSearchListenerResult;
    }
    /**
     * 根据地址获取经纬度2
     *
     * @param address
     */
    public void getLatlonListener(String address) {

        geocoderSearch.setOnGeocodeSearchListener(getListener());
        // GeocodeQuery takes a location name and a city, so here the address string also fills the
        // city slot.
        GeocodeQuery query = new GeocodeQuery(address, address);
        geocoderSearch.getFromLocationNameAsyn(query);
    }
    /**
     * 根据地址获取经纬度
     *
     * @param name
     * @param adCode
     */
    public void getLatlonListener(String name, String adCode) {

        geocoderSearch.setOnGeocodeSearchListener(getListener());
        // adCode fills the city slot of the query, narrowing the search to that area.
        GeocodeQuery query = new GeocodeQuery(name, adCode);
        geocoderSearch.getFromLocationNameAsyn(query);
    }
    /**
     * 根据经纬度反向获取地址
     *
     * @param latLonPoint
     * @param listener 为null时使用默认监听
     */
    public void getAddressListener(LatLonPoint latLonPoint,
                                   GeocodeSearch.OnGeocodeSearchListener listener) {
        // A caller-supplied listener stays attached to the shared search object until a later call
        // sets another, and its results bypass mOnGeocodeSearchListenerResult.
        if(listener!=null){
            geocoderSearch.setOnGeocodeSearchListener(listener);
        }else {
            geocoderSearch.setOnGeocodeSearchListener(getListener());
        }
        // 200 is the search radius in meters around the point, and AMAP marks the point as AMap
        // coordinates rather than GPS.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 根据经纬度反向获取地址
     *
     * @param latLonPoint
     * @param type
     */
    public void getAddressListener(LatLonPoint latLonPoint, int type) {
        // Reports through the default listener whatever type is, so the result reaches
        // mOnGeocodeSearchListenerResult.
        geocoderSearch.setOnGeocodeSearchListener(getListener());
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 根据地址和城市名，获取地址经纬度 根据地址获取经纬度2
     *
     * @param context
     * @param name
     * @param adCode
     */
    public void getLatlonListener(Context context, String name, String adCode) {

        // Keyword search for name with no POI type limit inside adCode; only the first page of at
        // most 10 items is asked for, and query2 is kept so onPoiSearched can match the reply.
        query2 = new PoiSearch.Query(
                name,
                "",
                adCode);
        query2.setPageSize(10);// 设置每页最多返回多少条poiitem
        query2.setPageNum(0); // 设置查第一页
        PoiSearch poiSearch = new PoiSearch(context, query2);
        // Results return to this object's onPoiSearched, not to MyGeocodeListener.
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }
    public void getLatlon(Context context, String name, String adCode) {

        final PoiSearch.Query query = new PoiSearch.Query(
                name,
                "",
                adCode);
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0); // 设置查第一页
        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {

                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            poiResult = result;
                            // 取得搜索到的poiitems有多少页
                            poiResult.getPageCount();
                            List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            poiResult
                                    .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息
                            if (poiItems != null && poiItems.size() > 0) {
                                PoiItem poiItem = poiItems.get(0);
                                poiItem.getLatLonPoint();
                            }
                        }

                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }
    /**
     * Forwards AMap geocode callbacks to mOnGeocodeSearchListenerResult; failures and empty
     * results are dropped without telling it.
     */
    private class MyGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // AMapException.CODE_AMAP_SUCCESS is the success code; any other code ends without a callback.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && mOnGeocodeSearchListenerResult!=null) {
                    // The point passed along comes from the originating query, so the receiver
                    // gets the queried coordinate with its address.
                    mOnGeocodeSearchListenerResult.getRegeocodeAddress(result.getRegeocodeAddress(),result.getRegeocodeQuery().getPoint());
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.getGeocodeAddressList() != null
                        && result.getGeocodeAddressList().size() > 0) {
                    // When an address yields several candidates, only the first one is used.
                    GeocodeAddress addressResult = result.getGeocodeAddressList()
                            .get(0);
                    LatLonPoint latlon = addressResult.getLatLonPoint();
                    if(mOnGeocodeSearchListenerResult!=null){
                        mOnGeocodeSearchListenerResult.getLatLonPoint(latlon);
                    }
                }
            }
        }

    }
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // AMapException.CODE_AMAP_SUCCESS is the success code; other codes, a null result, or no POIs give no callback
        // at all.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply whose query differs from the current query2 belongs to a search started
                // before query2 was replaced, and is ignored.
                if (result.getQuery().equals(query2)) {// 是否是同一条
                    poiResult = result;
                    // 取得搜索到的poiitems有多少页
                    poiResult.getPageCount();
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息
                    if (poiItems != null && poiItems.size() > 0) {
                        PoiItem poiItem = poiItems.get(0);
                        poiItem.getLatLonPoint();
                        if (mOnGeocodeSearchListenerResult != null){
                            mOnGeocodeSearchListenerResult.getLatLonPoint(poiItem.getLatLonPoint());
                        }
                    }
                }

            }
        }
    }
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
    /**
     * getRegeocodeAddress receives coordinate-to-address results; getLatLonPoint receives both
     * address geocoding and POI search results.
     */
    public interface OnGeocodeSearchListenerResult{
        void getRegeocodeAddress(RegeocodeAddress address, LatLonPoint point);

        void getLatLonPoint(LatLonPoint point);
    }
}
