/*
 * Runs the destination search screen that sits on a map. Typed text requests place suggestions,
 * and picking a suggestion, a history row, the search button or a saved home or company address
 * starts a geocode. The geocode result is saved to address history and sent on to NavMapActivity.
 * A location listener keeps the shared current city and city code up to date and centres the map.
 * When onResume finds an unfinished navigation saved in preferences, later location fixes restart
 * GPS navigation through RoutePlayUtil. A handler puts a ten-second timeout on the progress dialog
 * and also fills the search box when a history row asks for it.
 */
package com.belroria.carinternet.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.navigation.adapter.NavHistoryAdapter;
import com.belroria.navigation.adapter.NavSearchAdapter;
import com.belroria.navigation.dao.NavAddressDao;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.ui.EditNavAddressActivity;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.utils.GeocoderUtil;
import com.belroria.navigation.utils.MyMapUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.navigation.utils.RoutePlayUtil;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.navigation.view.AlertIOSDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面和地图
 *
 */
public class NavigationFragment extends Fragment implements View.OnClickListener, TextWatcher,
	GeocoderUtil.OnGeocodeSearchListenerResult, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = NavigationFragment.class.getSimpleName();
    public static final String HOME = "home";

    public static final String COMPANY = "company";

    /**
     * Suggestions behind the autocomplete adapter; it is cleared and refilled on every tips reply,
     * so a dropdown position indexes this list.
     */
    private List<NavAddressEntity> arrayList;

    private MainActivity mContext;

    private GeocoderUtil geocoderUtil;

    private AutoCompleteTextView autotv_bourn;

    private LinearLayout ll_history_layout;

    private RelativeLayout rl_home;

    /**
     * The suggestion or history entry the user picked. It is cleared after each geocode result, so
     * a later search-button press geocodes the free text instead.
     */
    private NavAddressEntity navAddressEntityBean;

    private ImageButton ib_location;

    private ImageView iv_navsearch, iv_back, iv_layer, iv_map_traffic;

    private RelativeLayout rl_company;

    private TextView rl_tv_home, rl_tv_company, tv_home_result, tv_company_result;

    private ImageView iv_editcompany, iv_edithome;

    private NavSearchAdapter navSearchAdapter;

    private NavHistoryAdapter navHistoryAdapter;

    private LatLonPoint mLatLonPoint;

    private ProgressDialog dialog;

    private InputMethodManager imm;

    /**
     * Chooses the branch in getLatLonPoint: true fills navAddressEntityBean with the coordinates,
     * false builds a new entity from the typed text.
     */
    private boolean isHint;

    private LinearLayout ll_setting_layout;

    private ListView lv_history;

    private MapView mapView;

    private List<NavAddressEntity> listHistory;

    private PopupWindow popWindow;

    private BusLineOverlay busLine;

    /**
     * Route type and destination of an unfinished navigation, loaded in onResume and used by the
     * location listener after its first fix; until then the coordinates are 0.
     */
    private int type;
    private double end_latitude, end_longitude;
    private LatLng myLocation;
    /**
     * Created without a position in initMap; it only gets one once centerToMyLocation runs with a
     * known location.
     */
    private Marker mGPSMarker;
    public AMapLocation aMapLocation;
    private LocationManagerProxy mLocationManagerProxy;
    private AMapLocationListener mAmapLocationListener;
    /**
     * True until the first location fix arrives. After that, every fix restarts navigation in the
     * listener.
     */
    private boolean FIRST_FALG = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The cast makes MainActivity a requirement: the fragment needs it for getSlidingMenu and uses
	// it as its Context throughout.
	mContext = (MainActivity) getActivity();
    }

    private int width, height;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String textHome;
    private String textCompany;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.activity_navigationsearch, null);
	// initView must run before mapView.onCreate and addListener, because both use the view fields
	// it assigns.
	initView(view);
	mapView.onCreate(savedInstanceState);
	addListener();

	SharedPreferencesUtils.getParam(mContext, "nav_isover", true);

	// Fills the history list before arrayList exists; this is fine because history does not use
	// the suggestion list.
	reloadHistoryData();

	arrayList = new ArrayList<NavAddressEntity>();
	geocoderUtil = GeocoderUtil.getInstance(mContext);

	/**
	 * Home Company
	 */
	sharedPreferences = mContext.getSharedPreferences(NavigationFragment.class.getSimpleName(), Context.MODE_PRIVATE);
	editor = sharedPreferences.edit();
	textHome = sharedPreferences.getString(HOME, "");
	textCompany = sharedPreferences.getString(COMPANY, "");
	if (textHome != null && !textHome.equals("")) {
	    tv_home_result.setText(textHome);
	}
	if (textCompany != null && !textCompany.equals("")) {
	    tv_company_result.setText(textCompany);
	}
	initMap();

	// Starts the one-shot location request that sets the current city and city code read by the
	// geocode and tips calls.
	initLocation();
	initDialog();

	return view;
    }

    private void initView(View view) {
	ll_history_layout = (LinearLayout) view.findViewById(R.id.ll_history_layout);
	rl_company = (RelativeLayout) view.findViewById(R.id.rl_company);
	rl_home = (RelativeLayout) view.findViewById(R.id.rl_home);
	ll_setting_layout = (LinearLayout) view.findViewById(R.id.ll_setting_layout);
	lv_history = (ListView) view.findViewById(R.id.lv_history);
	rl_tv_company = (TextView) view.findViewById(R.id.tv_company);
	rl_tv_home = (TextView) view.findViewById(R.id.tv_home);
	iv_navsearch = (ImageView) view.findViewById(R.id.iv_navsearch);
	autotv_bourn = (AutoCompleteTextView) view.findViewById(R.id.autotv_bourn);
	iv_back = (ImageView) view.findViewById(R.id.iv_back);
	iv_editcompany = (ImageView) view.findViewById(R.id.iv_editcompany);
	iv_edithome = (ImageView) view.findViewById(R.id.iv_edithome);
	tv_company_result = (TextView) view.findViewById(R.id.tv_company_result);
	tv_home_result = (TextView) view.findViewById(R.id.tv_home_result);

	mapView = (MapView) view.findViewById(R.id.amapview);
	iv_layer = (ImageView) view.findViewById(R.id.iv_layerchange);
	iv_map_traffic = (ImageView) view.findViewById(R.id.iv_map_traffic);
	ib_location = (ImageButton) view.findViewById(R.id.ib_location);
    }

    private void initMap() {
	AMap aMap = mapView.getMap();
	UiSettings mUiSettings = aMap.getUiSettings();
	mUiSettings.setZoomControlsEnabled(false);// 设置缩放按钮
	mUiSettings.setScaleControlsEnabled(false);// 设置比例尺
	// The marker icon is fixed here; its position is set later from myLocation.
	mGPSMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
		.decodeResource(getResources(), R.drawable.ic_mypos))));
	mUiSettings.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示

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
		imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
		// Reads the suggestion at the clicked position in arrayList, the same list the current
		// NavSearchAdapter was built from.
		navAddressEntityBean = arrayList.get(position);
		executeGeocoderSearchTrue(navAddressEntityBean);
	    }
	});

	lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// listHistory includes the extra entity appended in reloadHistoryData, so the last row
		// also maps to a list element.
		navAddressEntityBean = listHistory.get(position);
		executeGeocoderSearchTrue(navAddressEntityBean);
	    }
	});
    }

    private void executeGeocoderSearchTrue(NavAddressEntity bean) {
	isHint = true;
	// Geocodes the picked entry within its own city code, not the device's current city.
	geocoderUtil.getLatlonListener(mContext, bean.getAddress(), bean.getCityCode());
	geocoderUtil.setOnGeocodeSearchListenerResult(this);
	Log.e("1==============", "1");
	// Shows the dialog and arms the ten-second timeout handled by mHandler.
	progressDialogShowing();
    }

    private void executeGeocoderSearchFlase(String home) {
	isHint = false;
	String city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
	String citycode = (String) SharedPreferencesUtils.getParam(mContext, "current_citycode", "");
	// Free text is resolved within the current city code saved by the location listener; it is an
	// empty string until the first fix is saved.
	geocoderUtil.getLatlonListener(mContext, home, citycode);
	geocoderUtil.setOnGeocodeSearchListenerResult(this);
	progressDialogShowing();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    mContext.getSlidingMenu().toggle();
	    break;
	case R.id.autotv_bourn:
	    ll_history_layout.setVisibility(View.VISIBLE);
	    break;
	case R.id.iv_navsearch:
	    String address = autotv_bourn.getText().toString().trim();
	    imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
	    // A picked suggestion takes priority over the text in the box. For example, after choosing
	    // one and then editing the text, the search still geocodes the picked entry until a result
	    // clears it.
	    if (address != null && !"".equals(address)) {
		if (navAddressEntityBean != null) {
		    isHint = true;
		    geocoderUtil.getLatlonListener(mContext, navAddressEntityBean.getAddress(),
			    navAddressEntityBean.getCityCode());
		} else {
		    isHint = false;
		    String city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
		    String citycode = (String) SharedPreferencesUtils.getParam(mContext, "current_citycode", "");
		    geocoderUtil.getLatlonListener(mContext, address, citycode);
		}
		geocoderUtil.setOnGeocodeSearchListenerResult(this);
		progressDialogShowing();
	    } else {
		ToastUtils.showStringToast(mContext, "请输入目的地...");
	    }
	    break;
	case R.id.iv_layerchange:
	    showPopWindow(mContext);
	    break;
	case R.id.iv_map_traffic:
	    Log.e("=========================:", "traffic");
	    AMap aMap = mapView.getMap();
	    setTraffic(aMap);
	    break;
	case R.id.rl_home:
	    String ho = tv_home_result.getText().toString().trim();
	    // Reads the address shown in the row, which comes from the preferences at startup or from
	    // onActivityResult.
	    if (!ho.equals("") && ho.length() > 0) {
		// Setting the text also fires the text watcher, so a tips request is sent and the history
		// panel is hidden.
		autotv_bourn.setText(ho);
		executeGeocoderSearchFlase(ho);
	    } else {
		ToastUtils.showStringToast(mContext, "请设置地址");
	    }
	    break;
	case R.id.iv_edithome:
	    Intent iHome = new Intent(mContext, EditNavAddressActivity.class);
	    iHome.putExtra("action", HOME);
	    // Home uses request code 100 and company uses 200, but onActivityResult tells them apart
	    // by result code.
	    startActivityForResult(iHome, 100);
	    break;
	case R.id.rl_company:
	    String co = tv_company_result.getText().toString().trim();
	    if (!co.equals("") && co.length() > 0) {
		autotv_bourn.setText(co);
		executeGeocoderSearchFlase(co);
	    } else {
		ToastUtils.showStringToast(mContext, "请设置地址");
	    }

	    break;
	case R.id.iv_editcompany:
	    Intent iCompany = new Intent(mContext, EditNavAddressActivity.class);
	    iCompany.putExtra("action", COMPANY);
	    startActivityForResult(iCompany, 200);
	    break;
	case R.id.ib_location:
	    centerToMyLocation();
	    break;
	// 关闭图层切换popWindow
	case R.id.map_layer_change_close:
	    // This close button lives in the popup and is wired up in showPopWindow, so popWindow is
	    // non-null whenever this case runs.
	    popWindow.dismiss();
	    break;
	case R.id.iv_close:
	    progressDialogHide();
	    break;
	}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, final int count) {
	// Fires on every edit, and each edit sends its own tips request for the trimmed text.
	final String text = s.toString().trim();

	if (CommonUtils.checkNetState(mContext)) {
	    // 判断网络是否可用
	    try {
		String city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
		Inputtips inputtips = new Inputtips(mContext, new Inputtips.InputtipsListener() {
		    @Override
		    public void onGetInputtips(List<Tip> list, int rCode) {
			// A zero rCode is treated as success; any other code is reported as a network problem.
			if (rCode == 0) {
			    if (arrayList.size() > 0) {
				arrayList.clear();
			    }
			    // When the reply list is null, arrayList stays cleared but the old adapter is
			    // kept.
			    if (list != null) {
				for (int i = 0; i < list.size(); i++) {
				    NavAddressEntity navaddressentity = new NavAddressEntity();

				    // Each tip is mapped into an entity: adcode becomes cityCode, district becomes
				    // city, and name becomes address.
				    navaddressentity.cityCode = list.get(i).getAdcode();
				    navaddressentity.city = list.get(i).getDistrict();
				    navaddressentity.address = list.get(i).getName();
				    arrayList.add(navaddressentity);
				}
				// A new adapter is built for every reply and is given the query text together with
				// the list.
				navSearchAdapter = new NavSearchAdapter(arrayList, mContext, text);
				autotv_bourn.setAdapter(navSearchAdapter);
				navSearchAdapter.notifyDataSetChanged();
			    }
			} else {
			    ToastUtils.showStringToast(mContext, 3000, "网络连接不畅，请确认！");
			}
		    }
		});
		// Searches within the current city saved by the location listener.
		inputtips.requestInputtips(text, city);
	    } catch (AMapException e) {
		e.printStackTrace();
	    }
	} else {
	    Log.e("NetStateUtils:", "网络不可用");
	    ToastUtils.showStringToast(mContext, 3000, "网络连接不畅，请确认！");
	}

    }

    @Override
    public void afterTextChanged(Editable s) {
	// An empty field shows the history panel again, reloaded from the database newest first.
	if (s.length() > 0) {
	    ll_history_layout.setVisibility(View.GONE);
	} else {
	    reloadHistoryData();
	    ll_history_layout.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {
	// A null point means the geocode failed; the else branch hides the dialog and drops the picked
	// entry.
	if (latLonPoint != null) {
	    mLatLonPoint = latLonPoint;
	    Intent intent = new Intent(mContext, NavMapActivity.class);

	    progressDialogHide();

	    if (isHint) {
		// Coordinates are stored as strings on the picked entity before it is saved and passed on.
		navAddressEntityBean.latitude = "" + mLatLonPoint.getLatitude();
		navAddressEntityBean.longitude = "" + mLatLonPoint.getLongitude();
		Log.e(navAddressEntityBean.getAddress(), navAddressEntityBean.getAddress());
		// History is deduplicated by address text, so picking an existing address again adds no
		// new row.
		if (!NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
		    NavAddressDao.addNavAddress(navAddressEntityBean);
		}
		intent.putExtra("bean", navAddressEntityBean);
	    } else {
		NavAddressEntity navAddressEntity = new NavAddressEntity();
		navAddressEntity.longitude = "" + mLatLonPoint.getLongitude();
		navAddressEntity.latitude = "" + mLatLonPoint.getLatitude();
		// A new free-text entry gets the same create and update timestamps, and takes the current
		// city and city code from preferences.
		long time = System.currentTimeMillis();
		navAddressEntity.createDate = time;
		navAddressEntity.updateDate = time;
		String city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
		String citycode = (String) SharedPreferencesUtils.getParam(mContext, "current_citycode", "");
		navAddressEntity.city = city;
		navAddressEntity.cityCode = citycode;
		navAddressEntity.address = autotv_bourn.getText().toString().trim();
		if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
		    NavAddressDao.addNavAddress(navAddressEntity);
		}
		intent.putExtra("bean", navAddressEntity);
	    }
	    // Clearing the pick here makes the next search-button press use the typed text.
	    navAddressEntityBean = null;
	    // The end address is always the text in the box, even when a picked entry supplied the
	    // coordinates.
	    intent.putExtra("end_address", autotv_bourn.getText().toString().trim());
	    startActivity(intent);
	} else {
	    progressDialogHide();
	    navAddressEntityBean = null;
	    ToastUtils.showStringToast(mContext, "定位失败,请重新设置目的地");
	}
    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {

    }

    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    // Timeout message sent by progressDialogShowing. If the dialog is still up ten seconds
	    // later, the route player is detached and destroyed and a network toast is shown. If the
	    // dialog was already hidden, the message does nothing.
	    case 1:
		if (dialog.isShowing()) {
		    progressDialogHide();
		    AMapNavi.getInstance(mContext).removeAMapNaviListener(RoutePlayUtil.getInstance(mContext));
		    RoutePlayUtil.destory();
		    ToastUtils.showStringToast(mContext, 3000, "网络不畅，请检查！");
		}
		break;
	    // Sent by NavHistoryAdapter through the handler it receives in reloadHistoryData; msg.obj
	    // carries the address text.
	    case NavHistoryAdapter.MSG_FILL_ADDRESS:
		String addressName = (String) msg.obj;
		// Setting the text starts a tips request and hides the history panel through the text
		// watcher.
		autotv_bourn.setText(addressName);
		break;
	    }
	}
    };

    public void progressDialogShowing() {
	// Removing the pending timeout first keeps only one timer running. A second call 4 seconds
	// after the first pushes the timeout to 10 seconds after the second call.
	mHandler.removeMessages(1);
	mHandler.sendEmptyMessageDelayed(1, 10000);
	if (dialog != null) {
	    dialog.show();
	} else {
	    // Rebuilds the dialog lazily if it was never created.
	    initDialog();
	    dialog.show();
	}
    }

    public void progressDialogHide() {
	// Hiding does not cancel the timeout; the isShowing check in mHandler makes the late message
	// harmless.
	if (dialog != null && dialog.isShowing()) {
	    dialog.dismiss();
	}
    }

    private void initDialog() {
	dialog = new ProgressDialog(mContext);
	dialog.setMessage("路径规划中...");
	// Not cancelable, so only a geocode result, the timeout, a location callback or onDestroy can
	// close it.
	dialog.setCancelable(false);
    }

    private void reloadHistoryData() {
	// History comes from the database sorted in descending order.
	listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
	// When there is no history, the adapter is left unchanged, so rows from an earlier load stay
	// visible.
	if (listHistory != null && listHistory.size() > 0) {
	    // One extra entity with fixed values is appended after the stored rows; for example, three
	    // saved addresses give an adapter with four items.
	    listHistory.add(new NavAddressEntity("假数据", "", ""));
	    // The adapter receives mHandler so that it can post MSG_FILL_ADDRESS back to this
	    // fragment.
	    navHistoryAdapter = new NavHistoryAdapter(getActivity(), listHistory, mHandler);
	    lv_history.setAdapter(navHistoryAdapter);
	}
    }

    /**
     * 初始化LocationManagerProxy
     */
    private void initLocation() {
	// Called from onCreateView and again when the user confirms resuming navigation; both calls
	// pass the same cached listener.
	mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
	// 间隔时间为-1，则定位只定一次
	mLocationManagerProxy.setGpsEnable(true);
	mLocationManagerProxy.requestLocationData("lbs", -1, 15, getmAmapLocationListener());
    }

    private AMapLocationListener getmAmapLocationListener() {
	// The listener is created once and reused, so removeUpdates in onDestroy gets the same
	// instance that was registered.
	if (mAmapLocationListener == null) {
	    mAmapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
		    if (null != aMapLocation) {
			// The first fix only saves the city, city code and camera position. The onResume
			// confirmation relies on this having already happened: its fix then falls into the
			// else branch.
			if (FIRST_FALG) {
			    FIRST_FALG = false;
			    SharedPreferencesUtils.setParam(mContext, "current_city", aMapLocation.getCity());
			    SharedPreferencesUtils.setParam(mContext, "current_citycode", aMapLocation.getCityCode());
			    CameraUpdate cu = CameraUpdateFactory
				    .changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
			    mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);// 显示默认的定位按钮
			    mapView.getMap().animateCamera(cu);
			    CameraUpdate an = CameraUpdateFactory.zoomTo(16f);
			    mapView.getMap().animateCamera(an);
			} else {
			    // Later fixes route from this position to end_latitude and end_longitude with the
			    // saved type, then start GPS navigation and make routePlayUtil the navi listener.
			    NavigationFragment.this.aMapLocation = aMapLocation;
			    String city = aMapLocation.getCity();
			    SharedPreferencesUtils.setParam(mContext, "current_city", aMapLocation.getCity());
			    SharedPreferencesUtils.setParam(mContext, "current_citycode", aMapLocation.getCityCode());

			    double start_latitude = aMapLocation.getLatitude();
			    double start_longitude = aMapLocation.getLongitude();
			    RoutePlayUtil routePlayUtil = RoutePlayUtil.getInstance(mContext);
			    routePlayUtil.initRoute(start_latitude, start_longitude, end_latitude, end_longitude,
				    type, 1, null);
			    AMapNavi.getInstance(mContext).startGPS();
			    AMapNavi.getInstance(mContext).startNavi(AMapNavi.GPSNaviMode);
			    progressDialogHide();
			    AMapNavi.getInstance(mContext).setAMapNaviListener(routePlayUtil);
			}
			// Both branches then snap the camera to the fix at zoom 16, record myLocation, and
			// move the marker there through centerToMyLocation.
			CameraUpdate cu = CameraUpdateFactory
				.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
			myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
			mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);// 显示默认的定位按钮
			mapView.getMap().setMyLocationEnabled(true);// 可触发定位并显示当前位置
			mapView.getMap().moveCamera(cu);
			CameraUpdate an = CameraUpdateFactory.zoomTo(16f);
			mapView.getMap().moveCamera(an);
			centerToMyLocation();
		    } else {
			// A null fix also closes any dialog left open by the resume flow.
			ToastUtils.showStringToast(mContext, "定位失败....");
			progressDialogHide();
		    }
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
		    
		}
	    };
	}
	return mAmapLocationListener;
    }

    private void centerToMyLocation() {
	// Does nothing before the first fix. Afterwards the camera moves to zoom 18, tilt 0 and
	// bearing 30 around the marker.
	if (myLocation != null) {
	    mGPSMarker.setPosition(myLocation);
	    MyMapUtils.changeZoomCamera(mapView.getMap(),
		    CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocation, 18, 0, 30)), null);
	}

    }

    private void showPopWindow(Context context) {
	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View vPopWindow = layoutInflater.inflate(R.layout.dialog_layer_change, null, false);
	// A new focusable popup is built on every layer-button click; its close button and radio group
	// call back into this fragment.
	popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT, true);

	RadioGroup group = (RadioGroup) vPopWindow.findViewById(R.id.radioGroup);
	group.setOnCheckedChangeListener(NavigationFragment.this);

	ImageView map_layer_change_close = (ImageView) vPopWindow.findViewById(R.id.map_layer_change_close);
	map_layer_change_close.setOnClickListener(this);

	int[] location = new int[2];
	iv_layer.getLocationOnScreen(location);
	// Returning false lets every touch reach the popup as usual; the interceptor only logs.
	popWindow.setTouchInterceptor(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		Log.i("mengdd", "onTouch : ");
		return false;
	    }
	});
	// The popup is anchored below the search icon, shifted by -5 and 23 pixels.
	popWindow.showAsDropDown(iv_navsearch, -5, 23);
    }

    private void setLayer(String layerName) {
	// Layers are matched by their string-resource text, so onCheckedChanged must pass the same
	// resources.
	if (layerName.equals(getString(R.string.normal))) {
	    if (busLine != null) {
		// The bus-line overlay is removed only here, so it stays on the map after a switch to
		// satellite.
		busLine.removeFromMap();
	    }
	    // 参数设置为1表示地图类型设置为普通类型地图样式，2为卫星图地图样式，3为夜间地图样式 等
	    mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
	} else if (layerName.equals(getString(R.string.satellite))) {
	    mapView.getMap().setMapType(AMap.MAP_TYPE_SATELLITE);
	} else if (layerName.equals(getString(R.string.night_mode))) {
	    mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
	    // Adds a bus-line overlay built from an item that has only a fixed city code set, on top
	    // of the normal map type.
	    BusLineItem item = new BusLineItem();
	    item.setCityCode("010");
	    busLine = new BusLineOverlay(mContext, mapView.getMap(), item);
	    busLine.addToMap();
	}
    }

    private void setTraffic(AMap aMap) {
	if (aMap != null) {
	    // Each press flips the traffic layer, so two presses return it to where it started.
	    if (aMap.isTrafficEnabled()) {
		aMap.setTrafficEnabled(false);
	    } else {
		aMap.setTrafficEnabled(true);
	    }
	}
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
	// The 3D button picks the normal layer.
	switch (i) {
	// 3D
	case R.id.iv_layer_3d:
	    setLayer(getString(R.string.normal));
	    break;
	// 卫星
	case R.id.iv_layer_sate:
	    setLayer(getString(R.string.satellite));
	    break;
	// 公交
	case R.id.iv_layer_gj:
	    setLayer(getString(R.string.night_mode));
	    break;
	}

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (data != null) {
	    String address = data.getStringExtra("address");
	    if (address != null && !"".equals(address)) {
		// The editor's result code, not the request code, decides which address is updated.
		switch (resultCode) {
		case EditNavAddressActivity.RESULT_HOME:
		    // 家
		    editor.putString(HOME, address).commit();
		    tv_home_result.setText(address);
		    break;
		case EditNavAddressActivity.RESULT_COMPANY:
		    // 公司
		    editor.putString(COMPANY, address).commit();
		    tv_company_result.setText(address);
		    break;
		}
	    }
	}
    }

    @Override
    public void onDestroy() {
	progressDialogHide();
	super.onDestroy();
	// Stops navigation GPS and destroys the shared AMapNavi instance that the location listener
	// may have started.
	AMapNavi.getInstance(mContext).stopGPS();
	AMapNavi.getInstance(mContext).destroy();
	if (mLocationManagerProxy != null) {
	    // Uses the cached listener that initLocation registered.
	    mLocationManagerProxy.removeUpdates(mAmapLocationListener);
	}
	// 在onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
	mapView.onDestroy();
	// Nulling mapView makes any later map call from a late callback fail instead of touching a
	// destroyed view.
	mapView = null;
    }
    
    @Override
    public void onResume() {
	super.onResume();
	mapView.onResume();
	// A nav_isover value of false marks an unfinished navigation; the default true means no
	// prompt.
	boolean isNaving = (boolean) SharedPreferencesUtils.getParam(mContext, "nav_isover", true);
	if (!isNaving) {
		String lastLatitude = (String) SharedPreferencesUtils.getParam(mContext, "last_latitude", "0");
		// Saved coordinates are strings with a default of "0"; parseDouble falls back to 0 when
		// they cannot be parsed.
		end_latitude = NumberUtil.parseDouble(lastLatitude, 0);
		String lastLongitude = (String) SharedPreferencesUtils.getParam(mContext, "last_longitude", "0");
		end_longitude = NumberUtil.parseDouble(lastLongitude, 0);
		type = (int) SharedPreferencesUtils.getParam(mContext, "last_nav_type", 0);
		new AlertIOSDialog(mContext).builder().setMsg("是否继续上次导航?").setPositiveButton("确认", new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// Confirming requests a new fix and shows the timed dialog. The listener then starts
			// navigation to the loaded destination, or the timeout ends the wait after ten
			// seconds.
			initLocation();
			initDialog();
			progressDialogShowing();
		    }
		}).setNegativeButton("取消", new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// Cancelling marks the navigation as over in the "share_date" preferences and returns
			// focus to the search box.
			Deeper.context.getSharedPreferences("share_date", Context.MODE_PRIVATE).edit()
				.putBoolean("nav_isover", true).commit();
			autotv_bourn.requestFocus();
		    }
		}).show();
	}
	// The search box gets focus on every resume, whether or not the prompt was shown.
	autotv_bourn.setFocusable(true);
	autotv_bourn.requestFocus();

    }

    @Override
    public void onPause() {
	super.onPause();
	// 在onPause时执行mapView.onPause()，实现地图生命周期管理
	mapView.onPause();
    }
}
