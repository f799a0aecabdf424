/*
 * Lets the user pick a navigation destination and opens NavMapActivity with its coordinates.
 * Typing sends input-tip lookups that fill a suggestion dropdown, and an empty box shows the
 * stored history list. A suggestion, a history row, the saved home or company address, or free
 * text is then geocoded through GeocoderUtil, and getLatLonPoint adds the address to history and
 * starts the map screen. The isHint flag and navAddressEntityBean carry state from the click
 * handlers to that callback. Location fixes keep the current city in shared preferences for these
 * lookups and center the map, and every fix after the first starts route guidance toward the end
 * point read in onCreate.
 */
package com.belroria.navigation.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.amap.api.maps.overlay.BusLineOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.BaseActivity;
import com.belroria.navigation.adapter.NavHistoryAdapter;
import com.belroria.navigation.adapter.NavSearchAdapter;
import com.belroria.navigation.dao.NavAddressDao;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.utils.GeocoderUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.navigation.utils.MyMapUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.navigation.utils.RoutePlayUtil;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.navigation.view.AlertIOSDialog;
import com.belroria.navigation.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航目的地搜索
 */
public class NavigationSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, GeocoderUtil.OnGeocodeSearchListenerResult, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = NavigationSearchActivity.class.getSimpleName();
    /**
     * Its text is read back in getLatLonPoint as the free-text address and as the end_address
     * extra.
     */
    private AutoCompleteTextView autotv_bourn;
    /**
     * Holds the suggestions from the last successful input-tip response, in dropdown order. The
     * dropdown click indexes into it by position, so it must be rebuilt together with the adapter.
     */
    private List<NavAddressEntity> arrayList;
    /**
     * Shared instance from GeocoderUtil.getInstance. Each search registers this activity again as
     * its result listener.
     */
    private GeocoderUtil geocoderUtil;

    private ListView lv_history;
    private LinearLayout ll_history_layout;
    private RelativeLayout rl_company;
    private RelativeLayout rl_home;
    private TextView rl_tv_company;
    private TextView rl_tv_home;
    private TextView tv_company_result;
    private TextView tv_home_result;
    /**
     * Last geocoding result, written only in getLatLonPoint.
     */
    private LatLonPoint mLatLonPoint;
    /**
     * A preferences file named after this class holds the home and company addresses under the
     * HOME and COMPANY keys. One editor is reused for every write.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String textHome;
    private String textCompany;
    private NavSearchAdapter navSearchAdapter;
    private Context mContext;
    /**
     * The entity picked from the suggestions or the history list while it waits for coordinates.
     * Item clicks set it, the search button and getLatLonPoint read it, and a successful geocode
     * clears it.
     */
    private NavAddressEntity navAddressEntityBean;
    private NavHistoryAdapter navHistoryAdapter;
    /**
     * Stored history plus one appended entity. History row clicks index into it, so it is replaced
     * whenever the adapter's list is.
     */
    private List<NavAddressEntity> listHistory;
    /**
     * 定位
     */
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Created lazily by getmAmapLocationListener, so repeated initLocation calls and removeUpdates
     * in onDestroy all use the same object.
     */
    private AMapLocationListener mAmapLocationListener;
    /**
     * Both are WRAP_CONTENT and are applied to the progress dialog window each time it is shown.
     */
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Stays true until the first location fix. That fix only records the city and pans the map,
     * and each later fix starts guidance.
     */
    private boolean FIRST_FALG = true;
    public AMapLocation aMapLocation;
    /**
     * Null until the first fix, and centerToMyLocation does nothing while it is null.
     */
    private LatLng myLocation;
    private BusLineOverlay busLine;
    private PopupWindow popWindow;
    private LinearLayout ll_setting_layout;
    private ImageView iv_layer;
    /**
     * Added in initMap with no position. centerToMyLocation moves it.
     */
    private Marker mGPSMarker;
    private ImageView iv_map_traffic;
    private AlertDialog dialog;
    private ImageButton ib_location;
    /**
     * Chooses the branch in getLatLonPoint. It is true when the search target is
     * navAddressEntityBean (a suggestion or history row) and false when only the box text is
     * searched (free text, home or company).
     */
    private boolean isHint;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 历史列表选中的地址
                case NavHistoryAdapter.MSG_FILL_ADDRESS:
                    // This message comes through the handler given to NavHistoryAdapter, with the
                    // picked address name in obj. It only fills the input box. setText fires the
                    // TextWatcher, so this also triggers a tips lookup and hides the history list.
                    String addressName = (String) msg.obj;
                    autotv_bourn.setText(addressName);
                    break;
                default:
                    break;
            }
        }
    };
    private MapView mapView;
    private ImageView iv_back;
    private InputMethodManager imm;
    private ImageView iv_navsearch;
    /**
     * Used both as preference keys for the saved addresses and as the "action" extra that tells
     * EditNavAddressActivity which address to edit.
     */
    public static final String HOME = "home";
    public static final String COMPANY = "company";
    private ImageView iv_editcompany;
    private ImageView iv_edithome;
    /**
     * type, end_latitude and end_longitude are restored in onCreate only when the last navigation
     * is not marked over. Otherwise they stay 0. Later location fixes pass them to
     * RoutePlayUtil.initRoute.
     */
    private int type;
    private double end_latitude;
    private double end_longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigationsearch);
        mContext = this;
        // initView must run first, because mapView and the other views stay null until they are
        // found, and mapView.onCreate and addListener both use them.
        initView();
        // MapView needs the activity's onCreate forwarded before its map is used, and initMap
        // below relies on that.
        mapView.onCreate(savedInstanceState);
        addListener();

        //获得上次导航终点数据
        boolean isOver = (boolean) SharedPreferencesUtils.getParam(this, Constant.NAV_ISOVER, true);
        MyLog.e(TAG,"isover---------"+isOver);
        if (!isOver) {
            //存在数据  可以初始化一次导航了
            String latitude = (String) SharedPreferencesUtils.getParam(this, Constant.LAST_LATITUDE, "0");
            // The stored coordinates are strings and are parsed here, with 0 passed as the
            // fallback.
            end_latitude = NumberUtil.parseDouble(latitude, 0);
            String longitude = (String) SharedPreferencesUtils.getParam(this, Constant.LAST_LONGITUDE, "0");
            end_longitude = NumberUtil.parseDouble(longitude, 0);
            type = (int) SharedPreferencesUtils.getParam(this, Constant.LAST_NAV_TYPE, 0);
            // Confirming restarts location, rebuilds the dialog and shows it. The route itself
            // starts at the next non-first fix in the location listener, which hides the dialog
            // again. Cancelling does nothing, and the restored end point stays in the fields.
            new AlertIOSDialog(mContext).builder().setMsg("是否继续上次导航?")
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //开始定位
                            initLocation();
                            //显示规划页面
                            initDialog();
                            progressDialogShowing();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
        //设置历史列表
        reloadHistoryData();

        // Created before any search can run. The listeners registered above use them only after
        // user input.
        arrayList = new ArrayList<NavAddressEntity>();
        geocoderUtil = GeocoderUtil.getInstance(this);
        sharedPreferences = getSharedPreferences(NavigationSearchActivity.class.getSimpleName(), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        textHome = sharedPreferences.getString(HOME, "");
        textCompany = sharedPreferences.getString(COMPANY, "");
        // When the stored value is empty, the layout's own text stays.
        if (textHome != null && !textHome.equals("")) {
            tv_home_result.setText(textHome);
        }
        if (textCompany != null && !textCompany.equals("")) {
            tv_company_result.setText(textCompany);
        }
        // These run after mapView.onCreate. initDialog creates the dialog that
        // progressDialogShowing then reuses.
        initMap();
        initLocation();
        initDialog();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // Each call builds a new dialog and replaces the field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.setMessage("路径规划中，请稍等......");
    }

    private void reloadHistoryData() {
        // Reads the stored history from NavAddressDao. An extra entity is appended and the adapter
        // is created only when there is at least one stored entry, so 3 stored addresses give 4
        // rows. With no history the adapter stays null, and afterTextChanged then never refreshes
        // it.
        listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
        if (listHistory != null && listHistory.size() > 0) {
            listHistory.add(new NavAddressEntity("假数据", "", ""));
            navHistoryAdapter = new NavHistoryAdapter(this, listHistory, mHandler);
            lv_history.setAdapter(navHistoryAdapter);
        }
    }

    private void initView() {
        ll_history_layout = (LinearLayout) findViewById(R.id.ll_history_layout);
        lv_history = (ListView) findViewById(R.id.lv_history);
        rl_tv_company = (TextView) findViewById(R.id.tv_company);
        rl_tv_home = (TextView) findViewById(R.id.tv_home);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        iv_navsearch = (ImageView) findViewById(R.id.iv_navsearch);
        autotv_bourn = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_editcompany = (ImageView) findViewById(R.id.iv_editcompany);
        iv_edithome = (ImageView) findViewById(R.id.iv_edithome);
        tv_company_result = (TextView) findViewById(R.id.tv_company_result);
        tv_home_result = (TextView) findViewById(R.id.tv_home_result);
        mapView = (MapView) findViewById(R.id.amapview);
        iv_layer = (ImageView) findViewById(R.id.iv_layerchange);
        ll_setting_layout = (LinearLayout) findViewById(R.id.ll_setting_layout);
        iv_map_traffic = (ImageView) findViewById(R.id.iv_map_traffic);
        ib_location = (ImageButton) findViewById(R.id.ib_location);
    }

    private void initMap() {
        AMap aMap = mapView.getMap();
        UiSettings mUiSettings = aMap.getUiSettings();
        // Hides the zoom and scale controls and keeps the location button.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);
        mGPSMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mypos))));
        mUiSettings.setMyLocationButtonEnabled(true);
    }

    private void addListener() {
        iv_navsearch.setOnClickListener(this);
        autotv_bourn.addTextChangedListener(this);
        autotv_bourn.setOnClickListener(this);
        iv_layer.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_home.setOnClickListener(this);
        rl_company.setOnClickListener(this);
        iv_editcompany.setOnClickListener(this);
        iv_edithome.setOnClickListener(this);
        iv_map_traffic.setOnClickListener(this);
        ib_location.setOnClickListener(this);
        autotv_bourn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the keyboard first. The position matches arrayList because the adapter was
                // built from that list.
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
                navAddressEntityBean = arrayList.get(position);
                executeGeocoderSearchTrue(navAddressEntityBean);
            }
        });
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击导航历史记录
                navAddressEntityBean = listHistory.get(position);
                executeGeocoderSearchTrue(navAddressEntityBean);
            }
        });
    }

    private void executeGeocoderSearchTrue(final NavAddressEntity bean) {
        //先根据位置点
        isHint = true;
        geocoderUtil.getLatlonListener(this, bean.getAddress(), bean.getCityCode());
        geocoderUtil.setOnGeocodeSearchListenerResult(this);
        Log.e("1==============", "1");
        // The dialog stays up until getLatLonPoint hides it, on success or failure.
        progressDialogShowing();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including the setText calls from history, home and company. Each
        // call makes a new Inputtips request scoped to current_city, which stays empty until the
        // first location fix stores it.
        final String text = s.toString().trim();
        String city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
        Inputtips inputtips = new Inputtips(this, new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int rCode) {
                // Only rCode 0 replaces the suggestions, and other codes leave the previous
                // dropdown. Clearing and then refilling keeps arrayList indices equal to dropdown
                // positions. Each tip maps adcode to cityCode, district to city and name to
                // address.
                if (rCode == 0) {
                    if (arrayList.size() > 0) {
                        arrayList.clear();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        NavAddressEntity entity = new NavAddressEntity();
                        entity.cityCode = list.get(i).getAdcode();
                        entity.city = list.get(i).getDistrict();
                        entity.address = list.get(i).getName();
                        arrayList.add(entity);
                    }

                    // A new adapter is built for each response and gets the query text.
                    navSearchAdapter = new NavSearchAdapter(arrayList, NavigationSearchActivity.this, text);
                    autotv_bourn.setAdapter(navSearchAdapter);
                    navSearchAdapter.notifyDataSetChanged();
                }
            }
        });
        // Without a network connection no request is made and the dropdown keeps its last result.
        // An AMapException is only printed.
        if (CommonUtils.hasNetWork(mContext)) {
            try {
                inputtips.requestInputtips(text, city);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("NetStateUtils:", "网络不可用");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text hides the history. Empty text reads the history again and appends the
        // extra entity again, so listHistory stays in step with the adapter rows. That refresh
        // only happens when reloadHistoryData created an adapter, but the layout is shown either
        // way.
        if (s.length() > 0) {
            ll_history_layout.setVisibility(View.GONE);
        } else {
            listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
            if (listHistory != null && listHistory.size() > 0) {
                if (null != navHistoryAdapter) {
                    listHistory.add(new NavAddressEntity("假数据", "", ""));
                    navHistoryAdapter.roloadList(listHistory);
                }
            }
            ll_history_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the activity's views and the popup close button registered in
        // showPopWindow.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.autotv_bourn:
                ll_history_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_navsearch:
                String address = autotv_bourn.getText().toString().trim();
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
                if (address != null && !"".equals(address)) {
                    // A non-null navAddressEntityBean means a suggestion or history row was chosen
                    // and not yet geocoded. The query is then city plus address with the entity's
                    // city code, and isHint is true. Otherwise the raw text is geocoded with
                    // current_citycode and isHint false.
                    if (navAddressEntityBean != null) {
                        isHint = true;
                        geocoderUtil.getLatlonListener(navAddressEntityBean.getCity() + navAddressEntityBean.getAddress(), navAddressEntityBean.getCityCode());
                    } else {
                        isHint = false;
                        String param = (String) SharedPreferencesUtils.getParam(this, "current_city", "");
                        String cityCode = (String) SharedPreferencesUtils.getParam(this, "current_citycode", "");
                        geocoderUtil.getLatlonListener(mContext, address, cityCode);
                    }
                    geocoderUtil.setOnGeocodeSearchListenerResult(this);
                    progressDialogShowing();
                } else {
                    // An empty box shows a toast and starts no search.
                    ToastUtils.showStringToast(this, "请输入目的地...");
                }
                break;
            case R.id.iv_layerchange:
                showPopWindow(this);
                break;
            case R.id.iv_map_traffic:
                Log.e("=========================:", "traffic");
                setTraffic(mapView.getMap());
                break;
            case R.id.rl_home:
                // Empty text means no home address is set. setText fills the box, which fires the
                // TextWatcher, and the same text is geocoded with isHint false, so getLatLonPoint
                // stores the box text as the address.
                String home = tv_home_result.getText().toString().trim();
                if (home.equals("") || home.length() <= 0) {
                    ToastUtils.showStringToast(this, "请设置地址");
                } else {
                    //导航
                    autotv_bourn.setText(home);
                    executeGeocoderSearchFlase(home);
                }

                break;
            case R.id.iv_edithome:
                //编辑地址
                Intent intent = new Intent(this, EditNavAddressActivity.class);
                intent.putExtra("action", HOME);
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_company:
                String company = tv_company_result.getText().toString().trim();
                if (company.equals("") || company.length() <= 0) {
                    ToastUtils.showStringToast(this, "请设置地址");
                } else {
                    //导航
                    autotv_bourn.setText(company);
                    executeGeocoderSearchFlase(company);
                }

                break;
            case R.id.iv_editcompany:
                //编辑地址
                Intent intent2 = new Intent(this, EditNavAddressActivity.class);
                intent2.putExtra("action", COMPANY);
                startActivityForResult(intent2, 200);
                break;
            case R.id.ib_location:
                // Does nothing before the first location fix.
                centerToMyLocation();
                break;

            case R.id.map_layer_change_close:
                // popWindow holds the latest popup, so this closes the one opened last.
                popWindow.dismiss();
                break;
            case R.id.iv_close:
                progressDialogHide();
                break;
        }
    }

    /**
     * 图层设置
     *
     * @param context
     */
    private void showPopWindow(Context context) {
        // Inflates the layer chooser again on every call and wraps it in a full-width, focusable
        // PopupWindow. Radio changes go to onCheckedChanged and the close button goes to onClick.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.dialog_layer_change, null, false);
        popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RadioGroup group = (RadioGroup) vPopWindow.findViewById(R.id.radioGroup);
        group.setOnCheckedChangeListener(this);

        ImageView map_layer_change_close = (ImageView) vPopWindow.findViewById(R.id.map_layer_change_close);
        map_layer_change_close.setOnClickListener(this);

        int[] location = new int[2];
        iv_layer.getLocationOnScreen(location);
        // Returning false lets touches reach the popup normally.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
            }
        });
        // Shown below iv_navsearch, offset by -5 and 23 pixels.
        popWindow.showAsDropDown(iv_navsearch, -5, 23);
    }

    /**
     * 设置地图样式
     */
    private void setLayer(String layerName) {


        // Matches on the same string resources that onCheckedChanged passes. The normal layer
        // removes any bus line overlay, and satellite switches the type while leaving an overlay
        // in place.
        if (layerName.equals(getString(R.string.normal))) {
            if (busLine != null)
                busLine.removeFromMap();
            //标准地图;
            mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
            return;

        }
        if (layerName.equals(getString(R.string.satellite))) {
            mapView.getMap().setMapType(AMap.MAP_TYPE_SATELLITE);
            return;
        }
        if (layerName.equals(getString(R.string.night_mode))) {
            // Night mode keeps the normal type and adds a BusLineOverlay built from a new
            // BusLineItem. The overlay is kept in busLine so that choosing the normal layer can
            // remove it.
            mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
            BusLineItem item = new BusLineItem();
            item.setCityCode("010");
            busLine = new BusLineOverlay(this, mapView.getMap(), item);
            busLine.addToMap();
            return;
        }
    }

    /**
     * 点击图标触发地理编码 搜索末尾中收藏地址
     *
     * @param address
     */
    private void executeGeocoderSearchFlase(String address) {
        // Used by the home and company rows. isHint is false, and the address is geocoded with
        // current_citycode, which the location listener stores.
        isHint = false;
        String param = (String) SharedPreferencesUtils.getParam(this, "current_city", "");
        String cityCode = (String) SharedPreferencesUtils.getParam(this, "current_citycode", "");
        geocoderUtil.getLatlonListener(this, address, cityCode);
        geocoderUtil.setOnGeocodeSearchListenerResult(this);
        progressDialogShowing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result needs an intent with a non-empty "address" extra. RESULT_HOME stores the
        // home address and RESULT_COMPANY stores the company address. commit() writes to storage before the
        // view is updated.
        if (data != null) {
            String address = data.getStringExtra("address");
            if (address == null || "".equals(address)) {
                return;
            }
            // Unknown result codes fall through without any change.
            switch (resultCode) {
                case EditNavAddressActivity.RESULT_HOME:
                    editor.putString(HOME, address).commit();
                    tv_home_result.setText(address);

                    break;
                case EditNavAddressActivity.RESULT_COMPANY:
                    editor.putString(COMPANY, address).commit();
                    tv_company_result.setText(address);
                    break;

            }

        }

    }


    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {
        // A null point means geocoding failed. The dialog is hidden, a toast is shown, and
        // navAddressEntityBean is kept, so pressing search again retries the same entity.
        if (latLonPoint != null) {
            mLatLonPoint = latLonPoint;
            Intent intent = new Intent(this, NavMapActivity.class);
            progressDialogHide();

            // The chosen entity gets the coordinates as strings. It is added to history only when
            // no record with the same address name exists.
            if (isHint) {
                //选中的搜索结果或历史
                navAddressEntityBean.latitude = mLatLonPoint.getLatitude() + "";
                navAddressEntityBean.longitude = mLatLonPoint.getLongitude() + "";
                Log.e(navAddressEntityBean.getAddress(), navAddressEntityBean.getAddress());
                if (!NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
                    NavAddressDao.addNavAddress(navAddressEntityBean);
                }
                intent.putExtra("bean", navAddressEntityBean);
            } else {
                // Builds a fresh entity stamped with the current time for both its create and
                // update dates.
                NavAddressEntity navAddressEntity = new NavAddressEntity();
                navAddressEntity.longitude = mLatLonPoint.getLongitude() + "";
                navAddressEntity.latitude = mLatLonPoint.getLatitude() + "";
                long time = System.currentTimeMillis();
                navAddressEntity.createDate = time;
                navAddressEntity.updateDate = time;

                String city = (String) SharedPreferencesUtils.getParam(this, "current_city", "");
                String cityCode = (String) SharedPreferencesUtils.getParam(this, "current_citycode", "");

                navAddressEntity.city = city;
                navAddressEntity.cityCode = cityCode;
                navAddressEntity.address = autotv_bourn.getText().toString().trim();
                // These last two assignments override the city values set just above. The record
                // and the bean passed on end up with only the box text and the coordinates.
                navAddressEntity.cityCode = "";
                navAddressEntity.city = "";
                if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
                    NavAddressDao.addNavAddress(navAddressEntity);
                }
                intent.putExtra("bean", navAddressEntity);
            }
            // Cleared so the next search-button press geocodes the box text unless a new
            // suggestion is picked.
            navAddressEntityBean = null;
            // Both branches send the box text as end_address.
            intent.putExtra("end_address", autotv_bourn.getText().toString().trim());
            startActivity(intent);
        } else {
            progressDialogHide();
            ToastUtils.showStringToast(this, "定位失败,请重新设置目的地");
        }


    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {

    }

    /**
     * Rebuilds the dialog if it is null. The window layout is set after show() so the size applies
     * to the window that is now displayed.
     */
    public void progressDialogShowing() {
        if (null != dialog) {
            dialog.show();
        } else {
            initDialog();
            dialog.show();
        }
        dialog.getWindow().setLayout(width, height);
    }

    public void progressDialogHide() {
        // Calling this when nothing is shown does nothing.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initLocation() {
        // 初始化定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.setGpsEnable(true);
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, getmAmapLocationListener());
    }

    private AMapLocationListener getmAmapLocationListener() {
        if (mAmapLocationListener == null) {
            mAmapLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        // The first fix stores the city and city code, then animates a pan
                        // followed by zoom 16.
                        if (FIRST_FALG) {
                            FIRST_FALG = false;
                            SharedPreferencesUtils.setParam(mContext, "current_city", aMapLocation.getCity());
                            SharedPreferencesUtils.setParam(mContext, "current_citycode", aMapLocation.getCityCode());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                            mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
                            mapView.getMap().animateCamera(cameraUpdate);
                            CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(16f);
                            mapView.getMap().animateCamera(zoomUpdate);
                        } else {
                            // Each later fix stores the fix, city and city code, plans a route
                            // from the fix to end_latitude and end_longitude with the restored
                            // type, starts GPS navigation, hides the dialog and makes the
                            // RoutePlayUtil instance the navigation listener.
                            MyLog.e(TAG, "----onLocationChanged-----");
                            //存储当前城市
                            NavigationSearchActivity.this.aMapLocation = aMapLocation;
                            String city = aMapLocation.getCity();
                            SharedPreferencesUtils.setParam(mContext, "current_city", aMapLocation.getCity());
                            SharedPreferencesUtils.setParam(mContext, "current_citycode", aMapLocation.getCityCode());
                            //开始导航
                            double start_latitude = aMapLocation.getLatitude();
                            double start_longitude = aMapLocation.getLongitude();
                            RoutePlayUtil instance = RoutePlayUtil.getInstance(mContext);
                            instance.initRoute(start_latitude, start_longitude, end_latitude, end_longitude, type, 1, null);
                            AMapNavi.getInstance(mContext).startGPS();
                            AMapNavi.getInstance(mContext).startNavi(AMapNavi.GPSNaviMode);
                            progressDialogHide();
                            AMapNavi.getInstance(mContext).setAMapNaviListener(instance);
                        }

                        // After either branch, myLocation is updated, the location layer is
                        // enabled, the camera jumps to the fix at zoom 16, and then
                        // centerToMyLocation moves the marker and applies its own camera position.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
                        mapView.getMap().setMyLocationEnabled(true);
                        mapView.getMap().moveCamera(cameraUpdate);
                        CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(16f);
                        mapView.getMap().moveCamera(zoomUpdate);
                        centerToMyLocation();
                    } else {
                        // A null fix only shows a toast and hides the dialog.
                        ToastUtils.showStringToast(mContext, "定位失败....");
                        progressDialogHide();
                    }
                }

                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
        }
        return mAmapLocationListener;
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // finished activity. Location updates are removed, and mapView is destroyed before
        // super.onDestroy.
        progressDialogHide();
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(mAmapLocationListener);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume and pause forwarded.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // iv_layer_3d selects the normal layer, iv_layer_sate selects satellite, and iv_layer_gj
        // selects night mode.
        switch (i) {
            case R.id.iv_layer_3d:
                setLayer(getString(R.string.normal));
                break;
            case R.id.iv_layer_sate:
                setLayer(getString(R.string.satellite));
                break;
            case R.id.iv_layer_gj:
                setLayer(getString(R.string.night_mode));

                break;
        }
    }

    private void setTraffic(AMap aMap) {
        if (aMap != null) {
            // Flips the traffic layer to the opposite of its current state.
            if (aMap.isTrafficEnabled()) {
                aMap.setTrafficEnabled(false);
            } else {
                aMap.setTrafficEnabled(true);
            }
        }

    }

    private void centerToMyLocation() {

        if (myLocation != null) {
            mGPSMarker.setPosition(myLocation);
            // Builds a camera position on the last fix with zoom 18, tilt 0 and bearing 30, and
            // passes it with a null callback.
            MyMapUtils.changeZoomCamera(mapView.getMap(), CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocation, 18, 0, 30)), null);
        }

    }
}
