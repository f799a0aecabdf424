/*
 * Lets the user pick an address and returns it through setResult(RESULT_OK), with the place name
 * under "title" and its district or snippet under "address". On open, the screen centres an AMap
 * view on the device position, taken from the static InsuranceUtil.latLngLocation or from a GPS
 * fix that is then cached there. It reverse-geocodes that point and lists the nearby POIs in
 * mListView. Typing in the search field instead fetches input tips for the stored current city
 * into arrayList, which backs the field's dropdown. Focusing the field hides the map, and the back
 * key first clears that focus before it can leave the screen.
 */
package com.belroria.insurance.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.GeocodeUtil;
import com.belroria.carinternet.utils.MyMapUtils;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.AddressSelectAdapter;
import com.belroria.insurance.utils.InsuranceUtil;
import com.belroria.insurance.utils.LocationUtil;
import com.belroria.navigation.entity.NavAddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险地址选择页面
 **/

@SuppressWarnings("ResourceType")
public class InsuranceAddressSelectActivity extends BaseActivityMonitorService implements View.OnClickListener, TextWatcher,
     GeocodeUtil.OnGeocodeSearchListenerResult, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {


    private Context mContext;
    /**
     * Stays 0 when no user is logged in.
     */
    private int userID = 0;
    private AutoCompleteTextView autotv_bourn;   //输入查询文本框
    private ImageView iv_navsearch;
    public AMapLocation aMapLocation;
    /**
     * POIs from reverse geocoding, shown in mListView. Created lazily and only ever appended to.
     */
    private List<NavAddressEntity> addressList;
    /**
     * Input tips backing the search dropdown. Created in onCreate, then cleared and refilled on
     * each successful tip reply, so dropdown positions index it directly.
     */
    private List<NavAddressEntity> arrayList;
    private InputMethodManager imm;
    private MapView mapView;
    private Marker mGPSMarker;              //gps图标
    private ProgressDialog mProgressDialog;
    private LatLng myLocation;
    private NavAddressEntity navAddressEntityBean;
    private AddressSelectAdapter navSearchAdapter, navSearchAdapter1;
    private XListView mListView;
    private LinearLayout li_map;
    private double end_latitude, end_longitude;
    private int type;
    private static final String TAG = InsuranceAddressSelectActivity.class.getSimpleName();//log tag
    private GeocodeUtil geocoderUtil;
    private ImageView iv_back;
    private boolean FIRST_FALG = true;
    private LocationUtil locationUtil;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        mContext = this;
        if (UserDao.getUser() != null)
            userID = UserDao.getUser().userid;
        arrayList = new ArrayList<>();
        geocoderUtil = GeocodeUtil.getInstance(mContext);
        initView();
        // The MapView must receive onCreate with the saved state after initView looks it up and
        // before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        initMap();
        initLocation();
    }

    public void initView() {

        autotv_bourn = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);
        iv_navsearch = (ImageView) findViewById(R.id.iv_navsearch);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mapView = (MapView) findViewById(R.id.amapview);
        mListView = (XListView) findViewById(R.id.addresslist);
        li_map = (LinearLayout) findViewById(R.id.li_map);
        mListView.setPullLoadEnable(false);   //不允许上拉刷新
        mListView.setPullRefreshEnable(false);
        addListener();
    }

    private void addListener() {
        iv_navsearch.setOnClickListener(this);
        autotv_bourn.addTextChangedListener(this);
        autotv_bourn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        //list item选择
        autotv_bourn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyboard is hidden before the list is checked, so it closes even when
                // nothing is returned.
                imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);  //退出软键盘
                if (arrayList == null || arrayList.size() == 0) {
                    return;
                }
                // Dropdown positions have no header row, so the position indexes arrayList
                // directly, unlike the offset used in onItemClick.
                navAddressEntityBean = arrayList.get(position);
                Intent intent = new Intent();
                intent.putExtra("title", navAddressEntityBean.address);  //将地址传回上一个页面填充
                // The tip's district goes back under "address" and its name under "title".
                intent.putExtra("address", navAddressEntityBean.city);
                setResult(RESULT_OK, intent);
                finish();
            }

        });

        //设置焦点改变监听
        autotv_bourn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // INVISIBLE keeps the map's space in the layout while the field has focus.
                // onKeyDown tests this visibility to tell whether search is active.
                if (hasFocus)
                    li_map.setVisibility(View.INVISIBLE);
                else
                    li_map.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The map's lifecycle calls follow the activity's in onResume, onPause and onDestroy.
        mapView.onResume();
        autotv_bourn.setFocusable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null cache means no fix reached the listener, so GPS is still running and the listener
        // set through LocationUtil still belongs to this screen. Both are released before the map
        // is destroyed.
        if (InsuranceUtil.latLngLocation == null) {
            locationUtil.stopGPSListener();
            LocationUtil.setLocationListener(null);
        }
        mapView.onDestroy();
        super.onDestroy();
    }


    private void initMap() {
        AMap aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);  //设置地图普通类型
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);  //隐藏地图的缩放按钮
        mUiSettings.setScaleControlsEnabled(false);  //隐藏地图的缩放比例尺
        // The marker is added without a position; centerToMyLocation places it once a location is
        // known.
        mGPSMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mypos))));
        mUiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示，非必需设置。
    }


    private void initLocation() {
        locationUtil = LocationUtil.getInstance(this);
        // When the static cache on InsuranceUtil is already set, no GPS request is made and the
        // map is centred at once.
        if (InsuranceUtil.latLngLocation == null) {
            LocationUtil.setLocationListener(new LocationUtil.LocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aLocation) {
                    // The fix is cached before getAddress runs, because getAddress reads only the
                    // cache. GPS is then stopped so further updates do not repeat the lookup.
                    if (aLocation != null) {
                        InsuranceUtil.latLngLocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                        getAddress();
                        locationUtil.stopGPSListener();
                    }
                }
            });
            locationUtil.startGPSListener();
        } else {
            getAddress();
        }
    }

    public void getAddress() {
        // Precondition: InsuranceUtil.latLngLocation must be non-null, because every step here
        // reads it.
        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(InsuranceUtil.latLngLocation.latitude, InsuranceUtil.latLngLocation.longitude));
        myLocation = new LatLng(InsuranceUtil.latLngLocation.latitude, InsuranceUtil.latLngLocation.longitude);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示，非必需设置。
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().moveCamera(cameraUpdate);
        // The camera moves twice: first the plain pan above, then the zoomed camera and marker
        // placement in centerToMyLocation.
        centerToMyLocation();
        // The reverse-geocode reply arrives in the inline listener below, not in the empty
        // getRegeocodeAddress of this class.
        GeocodeUtil.getInstance(getApplicationContext()).getAddressListener(new LatLonPoint(InsuranceUtil.latLngLocation.latitude, InsuranceUtil.latLngLocation.longitude), new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // A failed code or a missing address leaves the POI list unchanged.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                        || regeocodeResult.getRegeocodeAddress() == null) {
                    return;
                }
                String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
                if (poiItems != null) {
                    if (addressList == null) {
                        addressList = new ArrayList<NavAddressEntity>();
                    }
                    // Each POI becomes one entry, with cityCode from its city code, city from its
                    // snippet and address from its title. The entries are appended after any
                    // already in addressList.
                    for (PoiItem poiItem : poiItems) {
                        NavAddressEntity entity = new NavAddressEntity();
                        entity.cityCode = poiItem.getCityCode();
                        entity.city = poiItem.getSnippet();
                        entity.address = poiItem.getTitle();
                        addressList.add(entity);
                    }
                    // A new adapter is set on every reply rather than notifying the old one.
                    navSearchAdapter1 = new AddressSelectAdapter(addressList, (Activity) mContext);
                    mListView.setAdapter(navSearchAdapter1);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    private void centerToMyLocation() {
        if (myLocation != null) {
            mGPSMarker.setPosition(myLocation);
            // The camera targets myLocation at zoom 18, tilt 0 and bearing 30.
            MyMapUtils.changeZoomCamera(mapView.getMap(), CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(myLocation, 18, 0, 30)), null);
        }
    }

    /**
     * ****************************************以下为3个接口的实现方法*******************************************
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // The trimmed text is the query, so inputs that differ only in outer spaces send the same
        // keyword.
        final String newText = s.toString().trim();
        //检查网络状况
        if (!CommonUtils.checkNetState(mContext)) {
            Log.e("NetStateUtils:", "网络不可用");
            // With no network only the toast is shown, no request is made, and the dropdown keeps
            // its old tips.
            ToastUtils.showStringToast(mContext, 3000, "网络连接不畅，请确认！");
            return;
        }
        try {

            // Tips are limited to the city saved under "current_city", which is passed on as
            // stored.
            String city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
            Inputtips inputTips = new Inputtips(mContext,
                    new Inputtips.InputtipsListener() {

                        @Override
                        public void onGetInputtips(List<Tip> tipList, int rCode) {
                            // On a non-success code, arrayList keeps its previous tips and only a
                            // toast is shown.
                            if (rCode == AMapException.CODE_AMAP_SUCCESS) {

                                if (arrayList.size() > 0) {
                                    arrayList.clear();
                                }
                                // If tipList is null, arrayList stays emptied and no new adapter
                                // is set.
                                if (tipList != null) {
                                    for (int i = 0; i < tipList.size(); i++) {
                                        NavAddressEntity entityBean = new NavAddressEntity();

                                        // Each tip maps adcode to cityCode, district to city and
                                        // name to address, the same fields that the POI list
                                        // fills.
                                        entityBean.cityCode = tipList.get(i).getAdcode();
                                        entityBean.city = tipList.get(i).getDistrict();
                                        entityBean.address = tipList.get(i).getName();

                                        arrayList.add(entityBean);
                                    }
                                    // newText is captured from this text change, so the adapter
                                    // receives the query that produced these tips even if more has
                                    // been typed since.
                                    navSearchAdapter = new AddressSelectAdapter(
                                            arrayList, (Activity) mContext, newText);
                                    autotv_bourn.setAdapter(navSearchAdapter);
                                    navSearchAdapter.notifyDataSetChanged();    //刷新数据
                                }
                            } else {
                                ToastUtils.showStringToast(mContext, 3000, "网络连接不畅，请确认！");
                            }

                        }
                    });
            // The request is sent here and its reply is handled by the listener built above.
            inputTips.requestInputtips(newText, city);
        } catch (AMapException e) {
            // An AMapException from building or sending the request is only printed, so the field
            // gets no new tips.
            e.printStackTrace();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * These geocode callbacks and the radio-group handler are interface methods that do nothing
     * here; geocode results are handled by the listener inside getAddress.
     */
    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {

    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down while the map is hidden means the search field has focus. Clearing the
        // focus brings the map back through the focus listener, and returning true keeps the
        // screen open. Otherwise back behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (li_map.getVisibility() != View.VISIBLE) {
                autotv_bourn.clearFocus();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 为列表头部
        if (addressList == null || position < 1 || addressList.size() < position)
            return;
        // Example: with three POIs, position 1 returns addressList[0] and position 3 returns
        // addressList[2], while position 4 or the header at 0 returns early.
        Intent intent = new Intent();
        intent.putExtra("title", addressList.get(position - 1).address);  //将地址传回上一个页面填充
        intent.putExtra("address", addressList.get(position - 1).city);
        setResult(RESULT_OK, intent);
        finish();
    }

}
