/*
 * Lets the user pick an accident location on an AMap map and returns it to the caller as a "site"
 * text and a "lat,lng" "gps" string with result code 1. The camera starts at
 * Deeper.latLngLocation, and a marker follows the camera centre. When the camera stops, the centre
 * is reverse-geocoded through GeocodeUtil. That result builds the address and sets city, then
 * starts a POI search within 1000 m. The search results fill the list, behind a first "[我的位置]"
 * entry for the point itself. The user can return a list entry, the geocoded point via the OK
 * button, or a place chosen in SearchSiteActivity after the map recentres on it.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.GeocodeUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insuranceclaims.adapter.SelectSiteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址
 */
public class SelectSiteActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, GeocodeUtil.OnGeocodeSearchListenerResult {

    private MapView mapView;
    private Context mContext;
    private AMap aMap;
    private ListView listView;
    /**
     * Last point sent for reverse geocoding. It filters stale geocode callbacks, serves as the POI
     * search centre and gives the coordinates of the first list entry.
     */
    private LatLonPoint selectPoint;
    private Marker locationMarker;
    private SelectSiteAdapter adapter;
    private GeocodeUtil geocodeUtil;
    /**
     * "lat,lng" text returned by the OK button. It is set from the start location, then replaced
     * by each accepted geocode result or search result.
     */
    private String gps;
    // POI搜索类
    private PoiSearch poiSearch;
    // POI搜索类查询类
    private PoiSearch.Query query;

    /**
     * Space-separated address built in getRegeocodeAddress or received from SearchSiteActivity. It
     * stays null until one of them arrives.
     */
    private String address;
    private String TAG = SelectSiteActivity.class.getSimpleName();
    // POI查询结果类
    private PoiResult poiResult;
    // 当前查询页
    private int currentPage = 0;

    private List<PoiItem> list;
    /**
     * Cleared by a list tap so that the camera move it causes skips one geocode.
     * onCameraChangeFinish sets it back to true.
     */
    private boolean isMove = true;
    /**
     * City from the last geocode result. It is null until then, and is passed both to the POI
     * query and to SearchSiteActivity.
     */
    String city;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_site);
        requestPermission(new String[]{ "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1);
        mContext = this;
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs every lifecycle call forwarded, which is why onResume, onPause,
        // onSaveInstanceState and onDestroy below call into it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        listView = (ListView) findViewById(R.id.listview);


        initMap();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isMove = false;
                // Indexes the same list that backs the adapter, so the row position matches the
                // PoiItem.
                PoiItem poi = list.get(position);
                LatLng latLng = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                String site;
                // Index 0 is the synthetic "[我的位置]" entry, so it returns the composed address
                // instead of POI fields.
                if(position == 0){
                    site = address;
                }else{
                    // The province is left out when it equals the city name. For example, province
                    // "P", city "P", district "D" and snippet "S" give "P D S".
                    if (poi.getCityName().equals(poi.getProvinceName())) {
                        site = poi.getCityName() + " " + poi.getAdName() + " " + poi.getSnippet();
                    } else {
                        site = poi.getProvinceName() + " " + poi.getCityName() + " " + poi.getAdName() + " " + poi.getSnippet();

                    }
                }

                Intent intent = new Intent(mContext, AddClaimsActivity.class);
                intent.putExtra("site", site);
                // The tapped POI's own coordinates are sent, in the same "lat,lng" form as gps.
                intent.putExtra("gps", poi.getLatLonPoint().getLatitude() + "," + poi.getLatLonPoint().getLongitude());
                // Result code 1, not RESULT_OK, is what this class's own onActivityResult checks
                // for.
                setResult(1, intent);
                finish();
            }
        });


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddClaimsActivity.class);
                intent.putExtra("site", address);
                intent.putExtra("gps", gps);
                setResult(1, intent);
                finish();
            }
        });

        findViewById(R.id.ll_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SearchSiteActivity.class);
                intent.putExtra("city",city);
                // Request code 100. onActivityResult looks only at the result code.
                startActivityForResult(intent,100);
            }
        });

    }


    private void initMap() {
        geocodeUtil = GeocodeUtil.getInstance(this);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁用/启用 倾斜手势（这里是禁用 因为会有3D效果）
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        aMap.getUiSettings().setScaleControlsEnabled(false);//隐藏比例尺

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Moving the marker on every camera step keeps it on the point that will be
                // geocoded when the camera stops.
                if (locationMarker != null) {
                    LatLng latLng = cameraPosition.target;
                    locationMarker.setPosition(latLng);
                }

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if(isMove){
                    GeocodeSearch(cameraPosition.target);
                }else{
                    isMove = true;
                }

            }
        });

        // Deeper.latLngLocation must be set before this screen opens. It supplies the first gps
        // text, the marker and the camera target.
        gps = Deeper.latLngLocation.latitude + "," + Deeper.latLngLocation.longitude;
        locationMarker = aMap.addMarker(new MarkerOptions().
                position(Deeper.latLngLocation));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Deeper.latLngLocation, 15));

    }


    /**
     * Stores the point, starts the reverse geocode and registers this class for the answer. It
     * also empties the list so old places vanish until the new search returns. adapter is never
     * null here because list and adapter are only ever set together.
     */
    private void GeocodeSearch(LatLng latLng) {
        selectPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        geocodeUtil.getAddressListener(selectPoint, null);
        geocodeUtil.setOnGeocodeSearchListenerResult(this);
        if (list != null) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String keyWord) {
        // Every query restarts at page 0 with up to 20 items.
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // No search runs until a point has been chosen, so no query can lack a centre.
        if (selectPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围1000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(selectPoint, 1000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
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
    public void onPoiSearched(PoiResult result, int rcode) {
        // Comparing against the current query drops answers to a query that a newer doSearchQuery
        // has replaced.
        if (result != null && result.getQuery() != null && result.getQuery().equals(query)) {
            poiResult = result;
            List<PoiItem> poiItems = poiResult.getPois();
            poiResult.getSearchSuggestionCitys();
            String level = "[我的位置]";
            // Built from selectPoint and getFormatAddress, both set in getRegeocodeAddress just
            // before it calls doSearchQuery.
            PoiItem poiItem = new PoiItem("", selectPoint, level, getFormatAddress);

            // A new list and adapter on every answer. The item click handler reads this list.
            list = new ArrayList<>();
            list.add(poiItem);
            if (poiItems != null && poiItems.size() > 0) {
                list.addAll(poiItems);
            }
            adapter = new SelectSiteAdapter(list, mContext);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void getLatLonPoint(LatLonPoint point) {
    }

    String  getFormatAddress;
    @Override
    public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint point) {
        // Answers for any point other than the latest selectPoint are ignored, for example when
        // the camera stopped twice before the first answer came.
        if (selectPoint.equals(point)) {
            gps = point.getLatitude() + "," + point.getLongitude();
            regeocodeAddress.getStreetNumber().getStreet();

            getFormatAddress =regeocodeAddress.getFormatAddress();
            String pro = regeocodeAddress.getProvince();
              city = regeocodeAddress.getCity();
            String prefix;
            // The province, city and district run is cut from the start of the formatted address.
            // With province "P", city "C", district "D" and formatted "PCDRoad 1", the prefix is
            // "PCD", detailSite becomes "Road 1" and address becomes "P C D Road 1".
            if (pro.equals(city)) {
                prefix = pro + regeocodeAddress.getDistrict();
            } else {
                prefix = pro + city + regeocodeAddress.getDistrict();
            }
            String detailSite = regeocodeAddress.getFormatAddress();
            if (detailSite.contains(prefix)) {
                detailSite = detailSite.substring(prefix.length());
            }
            // An invalid city, or one equal to the province, leaves the city out of the text.
            if (StringUtils.isValid(city) && !pro.equals(city)) {

                address = pro +
                        " " + city +
                        " " + regeocodeAddress.getDistrict() + " " + detailSite;
            }else{
                address = pro + " " + regeocodeAddress.getDistrict() + " " + detailSite;
            }
            MyLog.d(TAG, "getFormatAddress: " + getFormatAddress);
            MyLog.d(TAG, "address: " + address);
            // The formatted address becomes the POI keyword, searched around selectPoint.
            doSearchQuery(getFormatAddress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 is handled. The "lat,lng" text is split on its comma, and 0.0 is passed to
        // NumberUtil.parseDouble as the default. With isMove true, this camera move ends in a new
        // geocode, which then overwrites address and gps with the geocoded values for that point.
        if(resultCode == 1){
            address = data.getStringExtra("site");
            gps = data.getStringExtra("gps");
            // 将gps点更新到地图中
            Double geoLat = NumberUtil.parseDouble(gps.split(",")[0], 0.0);
            Double geoLan = NumberUtil.parseDouble(gps.split(",")[1], 0.0);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat, geoLan), 15));
        }
    }
}
