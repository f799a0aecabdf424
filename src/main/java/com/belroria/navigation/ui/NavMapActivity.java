/*
 * Shows a map from the device's position to a destination and plans three driving routes, drawing
 * each as a coloured polyline with a numbered marker and a footer of time, distance and via text.
 * The first map load starts location; the first good fix sets the start point and asks the
 * navigator for route 0. Each success callback builds one route and requests the next, and the
 * third build fills the footer. A separate RouteTask search per request supplies the cost figures.
 * Picking a search suggestion geocodes a new destination and re-arms the first-fix flag, so the
 * next fix plans three new routes. The navigate button hands the chosen mode to RoutePlayUtil.
 */
package com.belroria.navigation.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.BusLineOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.BaseActivity;
import com.belroria.navigation.PositionEntity;
import com.belroria.navigation.RouteTask;
import com.belroria.navigation.adapter.NavSearchAdapter;
import com.belroria.navigation.dao.NavAddressDao;
import com.belroria.navigation.entity.GuideLatLngBean;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.entity.RouteLinePlanBean;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.navigation.utils.GeocoderUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.navigation.utils.MyMapUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.navigation.utils.RoutePlayUtil;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.navigation.view.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as click handler, AMap location listener, map-loaded listener, text watcher
 * for the destination box, geocode result receiver, layer radio-group listener and RouteTask cost
 * listener. Most of the screen's flow is split across these callbacks and the state fields below.
 */
public class NavMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMapLoadedListener,
		TextWatcher, GeocoderUtil.OnGeocodeSearchListenerResult, RadioGroup.OnCheckedChangeListener, RouteTask.OnRouteCalculateListener {

	private static final String TAG = NavMapActivity.class.getSimpleName();
	/**
	 * Return codes of calculateDriverRoute; onLocationChanged only compares against
	 * CALCULATEERROR.
	 */
	private static final int CALCULATEERROR = 1;
	private static final int CALCULATESUCCESS = 2;
	/**
	 * Destination label used as the last part of the via text in setRouteLineInfo. It is set from
	 * the launch intent in onCreate and replaced in getLatLonPoint when a new destination is
	 * picked.
	 */
	public static String endAddressName;

	private MapView mapView;
	/** 地图交互 */
	public AMap aMap;
	private UiSettings mUiSettings;//aMap的小饰物设置类
	private LocationManagerProxy mLocationManagerProxy;
	private ImageView iv_layer;
	private ImageView iv_map_traffic;
	private ImageButton ib_add;
	private ImageButton ib_location;
	private ImageButton ib_minus;
	private Button btnNavi;
	private AutoCompleteTextView autotv_bourn;
	private NavAddressEntity navAddressEntityBean;
	private ProgressDialog dialog;
	private NavSearchAdapter navSearchAdapter;
	private ImageView iv_navsearch;
	private ImageView iv_back;
	private PopupWindow popWindow;
	/** 导航 */
	private AMapNavi mAmapNavi;
	/**
	 * Holds the latest delivered fix, stored before the null and error-code check, so it can be a
	 * failed or null fix.
	 */
	public AMapLocation aMapLocation;
	private TextView tv_cost;
	/** 一次成功则不再修改当前位置 */
	private boolean isFristIn = true;
	/** 最快 默认 最短 */
	private int[] driverMode = new int[] { AMapNavi.DrivingFastestTime, AMapNavi.DrivingDefault,
			AMapNavi.DrivingShortDistance };
	private Marker mStartMarker;
	private Marker mEndMarker;
	/**
	 * Marks the current position; moved on each good fix and again by centerToMyLocation.
	 */
	private Marker mGPSMarker;
	private AMapNaviListener mAmapNaviListener;

	/**
	 * Stays null until the first fix with error code 0; goToNavi and calculateDriverRoute's start
	 * point depend on it being set.
	 */
	private LatLng myLocation;
	/**
	 * Destination coordinates, first from the intent extra "bean" and later from the geocoder
	 * result.
	 */
	private LatLng myEndLocation;

	/** 图层组 */
	private RouteOverLay mRouteOverLay;
	/** 三条路线 */
	private Polyline polyline1, polyline2, polyline3;
	/**
	 * One marker per route, placed at 1/3, 1/6 and 1/2 of that route's coordinate list so the
	 * three seldom overlap; initRouteLine swaps their selected and normal icons.
	 */
	private Marker marker1, marker2, marker3;
	// 起点  终点坐标
	private NaviLatLng mStartPoint = new NaviLatLng();
	/**
	 * Single-point start and end lists are what calculateDriveRoute takes; the end list is rebuilt
	 * on every good fix, the start list only when isFristIn is true.
	 */
	private NaviLatLng mEndPoint = new NaviLatLng();
	public List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	public List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	/** 地图是否加载完成 */
	private boolean mIsMapLoaded = false;
	/** 路线计算成功的次数 */
	private int successCount = 0;
	/**
	 * Index (0 to 2) of the route highlighted by the last re-highlight; -1 after a new destination
	 * means route 1, which is drawn highlighted. setLineToGray reads it before the RoutePlan
	 * method overwrites it.
	 */
	public int olderPosition = -1;
	/** 右边的模式 */
	private LinearLayout mLLMode1, mLLMode2, mLLMode3;
	private TextView mTvMode1, mTvMode2, mTvMode3;
	private TextView mTvMode1_dis, mTvMode2_dis, mTvMode3_dis;
	private TextView mTvMode1_Time, mTvMode2_Time, mTvMode3_Time;
	private ImageView mIvMode1, mIvMode2, mIvMode3;
	// 导航路线底部的Footer
	private LinearLayout mLLNaviFooter;
	/**
	 * Cover-flow strip is kept hidden: initView and every route success set it to GONE, but its
	 * selection listener still routes through initRouteLine.
	 */
	private FancyCoverFlow gallery_flow;
	/** 途径 */
	public static List<AMapNaviGuide> naviGuideList1;
	/**
	 * Each guide list doubles as a flag: null means the route must still be built, non-null sends
	 * RoutePlanN to its re-highlight branch. The suggestion handler and onDestroy null them for
	 * that reason.
	 */
	public static List<AMapNaviGuide> naviGuideList2;
	public static List<AMapNaviGuide> naviGuideList3;
	/** 每条路的坐标点 */
	public static List<NaviLatLng> naviLatLngList1;
	/**
	 * Coordinate lists of the three routes, taken from each path when it is built and cleared in
	 * onDestroy.
	 */
	public static List<NaviLatLng> naviLatLngList2;
	public static List<NaviLatLng> naviLatLngList3;
	/**路线 经过的点 以及平均的状态 */
	private List<GuideLatLngBean> guideLatLngBeanList1 = new ArrayList<GuideLatLngBean>();
	/**
	 * One GuideLatLngBean per guide segment that returned traffic data, holding the segment's
	 * point and its length-weighted mean traffic status.
	 */
	private List<GuideLatLngBean> guideLatLngBeanList2 = new ArrayList<GuideLatLngBean>();
	private List<GuideLatLngBean> guideLatLngBeanList3 = new ArrayList<GuideLatLngBean>();
	/** 路线Bean封装类 */
	private List<RouteLinePlanBean> routeLinePlanBeansList = new ArrayList<RouteLinePlanBean>();
	/**
	 * 1-based number of the selected route, kept equal to mode + 1 by the footer clicks; onClick
	 * uses it to ignore a tap on the route already shown.
	 */
	private int selectedLineNum = 1;
	private boolean isFristRoute = true;
	/**
	 * Suggestions from the last input-tips result; positions match the adapter's, so onItemClick
	 * can index it directly.
	 */
	List<NavAddressEntity> arrayList = new ArrayList<NavAddressEntity>();
	/** 选中的路线放在上面  其余的放在底下*/
	private int ZIndexTop = 10;
	/**
	 * The selected polyline is drawn at z-index 10 so it sits over the other routes at 5.
	 */
	private int ZIndexBottom = 5;
	/** 三条路的polyline */
	private List<Polyline> listPoline1 = new ArrayList<Polyline>();
	private List<Polyline> listPoline2 = new ArrayList<Polyline>();
	private List<Polyline> listPoline3 = new ArrayList<Polyline>();
	/** 三条路的PolylineOptions */
	private List<PolylineOptions> listPolyOptions1 = new ArrayList<PolylineOptions>();
	private List<PolylineOptions> listPolyOptions2 = new ArrayList<PolylineOptions>();
	private List<PolylineOptions> listPolyOptions3 = new ArrayList<PolylineOptions>();
	/** 路径模式 0 躲避拥堵 1 常规 2路程短 */
	private int mode = 0;
	/**
	 * Shows the via text of the selected route, taken from the matching RouteLinePlanBean.
	 */
	private TextView tvTujing;
	Button bt_walk;
	private Context mContext;
	private LatLonPoint mLatLonPoint;
	/**
	 * Box around start and end, built once a fix exists; every camera reframe uses it with 100 dp
	 * padding, so those calls require a prior good fix.
	 */
	private LatLngBounds bounds;
	/**
	 * Set true by the navigate button and false when a new destination is chosen;
	 * onCalculateRouteSuccess reads it.
	 */
	private boolean flag;

	/**
	 * Ten-second timeout for navigation prep, posted by progressDialogShowing. The message code is
	 * not inspected.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A dialog still showing means the hand-off to RoutePlayUtil did not dismiss it in
			// time; the handler then hides it, shows a toast, detaches RoutePlayUtil from the
			// navigator and destroys it.
			if (dialog.isShowing()) {
				progressDialogHide();
				ToastUtils.showStringToast(mContext, 3000, "\u7f51\u7edc\u8fde\u63a5\u4e0d\u7545\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				AMapNavi.getInstance(mContext).removeAMapNaviListener(RoutePlayUtil.getInstance(mContext));
				RoutePlayUtil.destory();
			}
		}
	};

	/**
	 * Order matters: mapView.onCreate must run before initMap calls getMap, and initMap must run
	 * before initMapAndNavi adds markers to aMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_navmap);
		// The launching intent must carry a NavAddressEntity under "bean"; the address read below
		// is dereferenced without a null check.
		NavAddressEntity navAddressEntity = (NavAddressEntity) getIntent().getSerializableExtra("bean");
		endAddressName = navAddressEntity.getAddress();
		// Coordinates arrive as strings; 0.0 is passed as the fallback for text that cannot be
		// parsed.
		double latitude = NumberUtil.parseDouble(navAddressEntity.getLatitude(), 0.0);
		double longtiude = NumberUtil.parseDouble(navAddressEntity.getLongitude(), 0.0);
		MyLog.e(TAG, "----latitude--" + latitude + "----longtiude---" + longtiude);
		myEndLocation = new LatLng(latitude, longtiude);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.mapview);
		//在activity执行oncreat时执行mapview.oncraete(savedislnstance），实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		// 地图初始化
		initMap();
		// 视图初始化
		initView();
		// 地图 导航初始化 
		initMapAndNavi();
		// Each RouteTask.search issued by calculateDriverRoute reports back through
		// onRouteCalculate, which fills cost1 to cost3.
		RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener(this);
	}

	/**
	 * Stops GPS and destroys the shared navigator before taking it again as mAmapNavi, so state
	 * held by the singleton from earlier use is torn down first. Markers are added here without
	 * positions and placed once fixes and routes arrive.
	 */
	private void initMapAndNavi() {
		// 开启音频数据流模式
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 停止GPS
		AMapNavi.getInstance(this).stopGPS();
		// 销毁AMapNavi
		AMapNavi.getInstance(this).destroy();
		// 高德地图初始化
		mAmapNavi = AMapNavi.getInstance(this);
		// 添加起点、终点、当前位置及三条路线的Marker
		mStartMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_nav_start))));
		mEndMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_nav_end))));
		mGPSMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_mypos))));

		// Route 1 is the default selection, so its marker starts with the selected icon and the
		// other two with the normal one.
		marker1 = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.navi_new_1_selected))));

		marker2 = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.navi_new_2_nor))));

		marker3 = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.navi_new_3_nor))));
		// 实例化RouteOverLay
		mRouteOverLay = new RouteOverLay(aMap, null);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 获取位置管理对象
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 混合定位中包含gps定位
		mLocationManagerProxy.setGpsEnable(true);
		// 请求定位
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
	}

	/**
	 * Binds the map controls, the three footer route entries and the destination box, and routes
	 * their clicks to onClick.
	 */
	private void initView() {
		iv_layer = (ImageView) findViewById(R.id.iv_layerchange);
		iv_map_traffic = (ImageView) findViewById(R.id.iv_map_traffic);
		ib_minus = (ImageButton) findViewById(R.id.ib_minus);
		ib_location = (ImageButton) findViewById(R.id.ib_location);
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		iv_navsearch = (ImageView) findViewById(R.id.iv_navsearch);
		// 右边的简单模式
		mLLMode1 = (LinearLayout) findViewById(R.id.ll_lesstime);
		mLLMode2 = (LinearLayout) findViewById(R.id.ll_normal);
		mLLMode3 = (LinearLayout) findViewById(R.id.ll_lessdis);

		tv_cost = (TextView) findViewById(R.id.tv_lighting);
		mTvMode1 = (TextView) findViewById(R.id.tv_lesstime);
		mTvMode1_dis = (TextView) findViewById(R.id.tv_lesstime_dis);
		mTvMode1_Time = (TextView) findViewById(R.id.tv_lesstime_time);
		mIvMode1 = (ImageView) findViewById(R.id.iv_lesstime);

		mTvMode2 = (TextView) findViewById(R.id.tv_normal);
		mTvMode2_dis = (TextView) findViewById(R.id.tv_normal_dis);
		mTvMode2_Time = (TextView) findViewById(R.id.tv_normal_time);
		mIvMode2 = (ImageView) findViewById(R.id.iv_normal);

		mTvMode3 = (TextView) findViewById(R.id.tv_lessdis);
		mTvMode3_dis = (TextView) findViewById(R.id.tv_lessdis_dis);
		mTvMode3_Time = (TextView) findViewById(R.id.tv_lessdis_time);
		mIvMode3 = (ImageView) findViewById(R.id.iv_lessdis);

		// 路程
		tvTujing = (TextView) findViewById(R.id.tv_tujing);

		btnNavi = (Button) findViewById(R.id.btn_navi);
		btnNavi.setOnClickListener(this);
		iv_layer.setOnClickListener(this);
		iv_map_traffic.setOnClickListener(this);
		//Footer 
		mLLNaviFooter = (LinearLayout) findViewById(R.id.ll_navi_footer);
		gallery_flow = (FancyCoverFlow) findViewById(R.id.gallery_flow);
		// Spacing is applied even though the strip is hidden right after.
		gallery_flow.setSpacing(30); //Set spacing in Gallery

		gallery_flow.setVisibility(View.GONE);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		ib_location.setOnClickListener(this);
		ib_minus.setOnClickListener(this);
		mLLMode1.setOnClickListener(this);
		mLLMode2.setOnClickListener(this);
		mLLMode3.setOnClickListener(this);

		autotv_bourn = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);
		autotv_bourn.addTextChangedListener(this);
		// Picking a suggestion resets route state so the next fix plans from scratch: guide lists
		// are nulled to force a rebuild, selection goes back to route 1 with mode 0, and flag is
		// cleared. A progress dialog then covers the geocode and re-planning.
		autotv_bourn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//关闭输入软键盘 
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);

				// This local shadows the field of the same name; the field is left as it is.
				NavAddressEntity navAddressEntityBean = arrayList.get(position);
				if (naviGuideList1 != null) {
					naviGuideList1.clear();
					naviGuideList1 = null;
				}
				if (naviGuideList2 != null) {
					naviGuideList2.clear();
					naviGuideList2 = null;
				}
				if (naviGuideList3 != null) {
					naviGuideList3.clear();
					naviGuideList3 = null;
				}
				isFristRoute = true;
				selectedLineNum = 1;
				olderPosition = -1;
				mode = 0;
				flag = false;
				executeGeocoderSearchTrue(navAddressEntityBean);
				initDialog2();
				progressDialogShowing1();
			}
		});

		// Selections are ignored until the first fix has been handled; position indexes
		// driverMode, so only 0 to 2 are valid.
		gallery_flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (!isFristIn) {
					initRouteLine(driverMode[position]);
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(NavMapActivity.this, 100)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Runs once three RouteLinePlanBeans exist, with index 0 to 2 holding routes 1 to 3 in build
	 * order. Times are whole-minute strings from setRouteLineInfo, so Integer.parseInt accepts
	 * them.
	 */
	private void initFooter() {
		mTvMode1.setText("\u8eb2\u907f\u62e5\u5835");
		mTvMode1.setGravity(Gravity.CENTER_HORIZONTAL);
		mTvMode2.setText("     \u5e38\u89c4");
		mTvMode2.setGravity(Gravity.CENTER_HORIZONTAL);
		mTvMode3.setText("  \u8def\u7a0b\u77ed");
		mTvMode3.setGravity(Gravity.CENTER_HORIZONTAL);
		// 将时间变成小时与分钟

		int time1 = Integer.parseInt(routeLinePlanBeansList.get(0).getTime());
		int time2 = Integer.parseInt(routeLinePlanBeansList.get(1).getTime());
		int time3 = Integer.parseInt(routeLinePlanBeansList.get(2).getTime());

		setTime(mTvMode1_Time, time1);
		setTime(mTvMode2_Time, time2);
		setTime(mTvMode3_Time, time3);

		mTvMode1_dis.setText(routeLinePlanBeansList.get(0).getKm() + "\u516c\u91cc");
		mTvMode2_dis.setText(routeLinePlanBeansList.get(1).getKm() + "\u516c\u91cc");
		mTvMode3_dis.setText(routeLinePlanBeansList.get(2).getKm() + "\u516c\u91cc");

		// Route 1's via text is shown first because it is the default selection.
		tvTujing.setText(routeLinePlanBeansList.get(0).getByWay());
		// The footer's appearance ends planning, so the re-planning dialog is hidden here.
		progressDialogHide();
		mLLNaviFooter.setVisibility(View.VISIBLE);

		isFristRoute = false;
	}

	/**
	 * Formats minutes. A multiple of 60 gives hours only: 120 gives 2 hours, and 0 also takes this
	 * branch. Above 60 it splits hours and minutes: 125 gives 2 hours 5 minutes. Anything else
	 * gives minutes only: 45 gives 45 minutes.
	 */
	private void setTime(TextView mTvMode_Time, int time) {
		if (time % 60 == 0) {
			mTvMode_Time.setText(time / 60 + "\u5c0f\u65f6");
		} else if (time > 60) {
			mTvMode_Time.setText(time / 60 + "\u5c0f\u65f6" + time % 60 + "\u5206\u949f");
		} else {
			mTvMode_Time.setText(time + "\u5206\u949f");
		}
	}

	/**
	 * aMap is reused if already set. Registering the map-loaded listener is what later starts
	 * location via onMapLoaded.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);//不显示加减地图
		mUiSettings.setScaleControlsEnabled(false);//设置是否显示比例尺
		mUiSettings.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		aMap.setOnMapLoadedListener(this);// 设置地图加载完毕事件监听
	}

	/**
	 * All clicks on the map controls, the footer route entries, the navigate button and the
	 * popup's close button land here.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Back returns by starting MainActivity and finishing this screen.
		case R.id.iv_back:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_layerchange:
			showPopWindow(this);
			break;
		case R.id.iv_map_traffic:
			//交通
			Log.e("=========================:", "traffic");
			setTraffic(mapView.getMap());
			break;
		case R.id.ib_location:
			//自己位置
			centerToMyLocation();
			break;
		case R.id.ib_add:
			if (aMap != null) {
				MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory.zoomIn(), null);
			}
			break;
		case R.id.ib_minus:
			if (aMap != null) {
				MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory.zoomOut(), null);
			}
			break;
		// The close view lives in the layer popup, so this case is reached only after
		// showPopWindow has set popWindow.
		case R.id.map_layer_change_close:
			popWindow.dismiss();
			break;
		// Each footer entry re-runs its switch method only when that route is not already
		// selected.
		case R.id.ll_lesstime:
			//躲避拥堵			
			if (aMap != null && selectedLineNum != 1) {
				switchMode1();
				selectedLineNum = 1;
			}
			break;
		case R.id.ll_normal:
			//常规
			if (aMap != null && selectedLineNum != 2) {
				switchMode2();
				selectedLineNum = 2;
			}
			break;
		case R.id.ll_lessdis:
			//路程短
			if (aMap != null && selectedLineNum != 3) {
				switchMode3();
				selectedLineNum = 3;
			}
			break;
		// flag stays true until a new destination is chosen, so onCalculateRouteSuccess takes the
		// navigation branch when this screen receives results before then.
		case R.id.btn_navi:
			Log.e("mode", "" + mode);
			// The dialog and its ten-second timeout are set up before the hand-off; RoutePlayUtil
			// or the timeout handler ends the wait.
			initDialog();
			progressDialogShowing();
			flag = true;
			goToNavi(mode);
			break;
		default:
			break;
		}
	}

	/**
	 * 启动导航
	 * @param mode
	 */
	private void goToNavi(int mode) {
		// The intent is not started here; it is passed with the coordinates and chosen mode to
		// RoutePlayUtil.initRoute. myLocation and myEndLocation must both be set.
		Intent intent = new Intent(this, NavRealTimeActivity.class);
		//模式
		intent.putExtra("driver_type", driverMode[mode]);
		intent.putExtra("start_latitude", myLocation.latitude); //纬度
		intent.putExtra("start_longitude", myLocation.longitude); //经度
		intent.putExtra("end_latitude", myEndLocation.latitude);
		intent.putExtra("end_longitude", myEndLocation.longitude);
		//移出AMapNaviListener
		AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
		//设置 领航 
		RoutePlayUtil routePlayUtil = RoutePlayUtil.getInstance(this);
		routePlayUtil.initRoute(myLocation.latitude, myLocation.longitude, myEndLocation.latitude, myEndLocation.longitude, driverMode[mode], 0, intent);
		//设置领航监听
		AMapNavi.getInstance(this).setAMapNaviListener(routePlayUtil);
	}

	/**
	 * 移动到当前位置,指示当前位置
	 */
	private void centerToMyLocation() {
		if (myLocation != null) {
			//移动镜头到当前的视角。
			mGPSMarker.setPosition(myLocation);
			// The camera centres on the current position at zoom 18, tilt 0 and bearing 30.
			MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocation, 18, 0, 30)), null);
		}
	}

	/**
	 * These four plain-location callbacks do no work; only the AMapLocation overload below acts on
	 * fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {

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

	/**
	 * 高德定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Only a fix with error code 0 is used. The && keeps a null fix from reaching
		// getAMapException and sends it to the toast branch instead.
		this.aMapLocation = aMapLocation;
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {

			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
			// When an end point exists, the bounds move below replaces this short animation with a
			// view framing both points.
			aMap.animateCamera(cameraUpdate, 15, null);
			myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
			mStartMarker.setPosition(myLocation);
			mGPSMarker.setPosition(myLocation);
			// Each good fix re-places the end marker and rebuilds the one-point end list, so
			// calculateDriverRoute targets the current destination.
			if (myEndLocation != null) {
				mEndMarker.setPosition(myEndLocation);
				NaviLatLng endNav = new NaviLatLng(myEndLocation.latitude, myEndLocation.longitude);
				mEndPoints.clear();
				mEndPoint = endNav;
				mEndPoints.add(mEndPoint);
				// 经纬度的边界 包含需要导航的两个地址
				bounds = new LatLngBounds.Builder().include(myEndLocation).include(myLocation).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(this, 100)));
			}

			// isFristIn gates planning: it is true at start and after getLatLonPoint sets a new
			// destination, and it is cleared here. Later fixes only move markers and the camera.
			if (isFristIn) {
				// 移除已有路线
				if (polyline1 != null)
					polyline1.remove();
				if (polyline2 != null)
					polyline2.remove();
				if (polyline3 != null)
					polyline3.remove();

				// 经纬度的边界 包含起点终点
				bounds = new LatLngBounds.Builder().include(myEndLocation).include(myLocation).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(this, 100)));
				// 起始道点
				NaviLatLng naviLatLng = new NaviLatLng(myLocation.latitude, myLocation.longitude);
				mStartPoint = naviLatLng;
				mStartPoints.clear();
				mStartPoints.add(mStartPoint);
				isFristIn = false;
				// Only a rejected request counts as an error here; the asynchronous outcome
				// arrives later through the navi listener.
				if (calculateDriverRoute(driverMode[0]) == CALCULATEERROR) {
					progressDialogHide();
					ToastUtils.showStringToast(NavMapActivity.this, "\u8def\u7ebf\u8ba1\u7b97\u5931\u8d25,\u8bf7\u8fd4\u56de\u4e0a\u4e2a\u9875\u9762\u91cd\u65b0\u5b9a\u4f4d.");
				}
			}
		} else {
			ToastUtils.showStringToast(NavMapActivity.this, "\u5b9a\u4f4d\u51fa\u73b0\u5f02\u5e38");
		}

	}

	/**
	 * Created once and cached, so the add in onResume and the removes in onPause and goToNavi all
	 * refer to the same object.
	 */
	private AMapNaviListener getAMapNaviListener() {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {

				/**
				 * 当前位置变化的回调
				 */
				@Override
				public void onLocationChange(AMapNaviLocation arg0) {

				}

				@Override
				public void onInitNaviSuccess() {
					//初始化成功
				}

				@Override
				public void onInitNaviFailure() {
					//初始化失败
				}

				@Override
				public void onGetNavigationText(int type, String text) {
				}

				@Override
				public void onEndEmulatorNavi() {
					//模拟导航结束时回调函数
				}

				// Chains the three plans. First fix requests mode 0; with count 0 the success
				// builds route 1 and requests mode 1. Count 1 builds route 2 and requests mode 2,
				// and count 2 builds route 3, whose setRouteLineInfo fills the footer. The count
				// keeps rising past 2, so later successes do nothing in the chain until a visible
				// footer with flag false resets it to 0 and hides the footer for a new round. With
				// flag true, another request for the current mode is issued first.
				@Override
				public void onCalculateRouteSuccess() {
					if (mLLNaviFooter.isShown() && !flag) {
						successCount = 0;
						mLLNaviFooter.setVisibility(View.GONE);
					} else if (flag) {
						calculateDriverRoute(driverMode[mode]);
					}
					if (successCount == 0) {
						RoutePlan1();
						calculateDriverRoute(driverMode[1]);
					} else if (successCount == 1) {
						RoutePlan2();
						calculateDriverRoute(driverMode[2]);
					} else if (successCount == 2) {
						RoutePlan3();
					}
					successCount++;
					gallery_flow.setVisibility(View.GONE);
				}

				@Override
				public void onCalculateRouteFailure(int arg0) {
					//路线规划失败
					progressDialogHide();
				}

				@Override
				public void onArriveDestination() {
					//到达目的地后回调函数
				}

				@Override
				public void onArrivedWayPoint(int arg0) {
					//到达途经点
				}

				@Override
				public void onGpsOpenStatus(boolean arg0) {
					//GPS开关状态回调
				}

				@Override
				public void onNaviInfoUpdate(NaviInfo arg0) {
					//导航信息更新回调
				}

				@Override
				public void onReCalculateRouteForTrafficJam() {
					//交通拥堵后的路线规划回调函数。
				}

				@Override
				public void onReCalculateRouteForYaw() {
					//方向偏移后的路线规划回调函数。
				}

				@Override
				public void onStartNavi(int arg0) {

				}

				@Override
				public void onTrafficStatusUpdate() {

				}

				@Override
				public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

				}

			};
		}
		return mAmapNaviListener;
	}

	//----------------------------生命周期---------------------------------------
	@Override
	protected void onResume() {
		// The navi listener and GPS are attached on every resume and removed in onPause.
		super.onResume();
		//在activity执行onResume时执行mapview.onresume ()，实现地图生命周期管理
		mapView.onResume();
		mAmapNavi.setAMapNaviListener(getAMapNaviListener());
		mAmapNavi.startGPS();

	}

	@Override
	protected void onPause() {
		// Leaving the screen hides any dialog, detaches the navi listener and stops GPS.
		super.onPause();
		//在activity执行onPause时执行mapview.onPause ()，实现地图生命周期管理
		mapView.onPause();
		progressDialogHide();
		AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
		mAmapNavi.stopGPS();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mapview.onSaveInstanceState (outState)，实现地图生命周期管理
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// removeUpdates runs only if the map loaded and initLocation created the proxy. The static
		// route lists are emptied and nulled so a later instance starts by building routes.
		super.onDestroy();
		MyLog.e(TAG, "----onDestroy----");
		//在activity执行onDestroy时执行mapview.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
		}
		mAmapNavi = null;
		if (naviGuideList1 != null) {
			naviGuideList1.clear();
			naviGuideList1 = null;
		}

		if (naviGuideList2 != null) {
			naviGuideList2.clear();
			naviGuideList2 = null;
		}

		if (naviGuideList3 != null) {
			naviGuideList3.clear();
			naviGuideList3 = null;
		}
		if (naviLatLngList1 != null) {
			naviLatLngList1.clear();
			naviLatLngList1 = null;
		}
		if (naviLatLngList2 != null) {
			naviLatLngList2.clear();
			naviLatLngList2 = null;
		}
		if (naviLatLngList3 != null) {
			naviLatLngList3.clear();
			naviLatLngList3 = null;
		}
		progressDialogHide();
	}

	@Override
	public void onMapLoaded() {
		// Location is requested only once the map is ready, so the first fix can move the camera
		// and place markers.
		initLocation();
		mIsMapLoaded = true;

		if (mRouteOverLay != null) {
			mRouteOverLay.zoomToSpan();
		}
	}

	/**
	 * 计算驾车
	 * @param driverMode
	 */
	private int calculateDriverRoute(int driverMode) {
		// The int parameter shadows the driverMode array field. Two requests go out per call:
		// RouteTask.search, whose cost arrives in onRouteCalculate, and the navigator's
		// calculateDriveRoute, whose result arrives in the navi listener. Start and end come from
		// mStartPoint and mEndPoint, set in onLocationChanged.
		Log.e("calculateDriverRoute", "\u6267\u884c\u4e86");
		mAmapNavi.startGPS();
		//更新计算路线信息使网络路径更新最新路线规划信息
		PositionEntity mStartEntity = new PositionEntity(Double.parseDouble(mStartPoint.getLatitude() + ""),
				Double.parseDouble(mStartPoint.getLongitude() + ""), "BJ", null);
		PositionEntity mEndEntity = new PositionEntity(Double.parseDouble(mEndPoint.getLatitude() + ""),
				Double.parseDouble(mEndPoint.getLongitude() + ""), "BJ", null);
		RouteTask.getInstance(getApplicationContext()).setEndPoint(mEndEntity);
		RouteTask.getInstance(getApplicationContext()).setStartPoint(mStartEntity);
		RouteTask.getInstance(getApplicationContext()).search(driverMode);
		// true means the request was accepted, and bounds is already built by then because the fix
		// handler sets it first.
		if (mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, driverMode)) {
			// 计算成功则将地图移动到包含起点终点的范围
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(this, 100)));
			return CALCULATESUCCESS;
		}
		return CALCULATEERROR;
	}

	// 驾驶路线一
	private void RoutePlan1() {
		// Two branches. The first time, it reads the navigator's current path (the mode 0 result)
		// and draws it green on top with a marker a third of the way along. It then averages
		// traffic per guide segment and records the line's info. Once built, it re-highlights the
		// existing line and greys the one named by olderPosition.
		MyLog.e(TAG, "-----RoutePlan1----------");
		// 已计算过则直接切换样式
		if (naviGuideList1 == null) {
			naviPath1 = mAmapNavi.getNaviPath();
			naviGuideList1 = mAmapNavi.getNaviGuideList();
			naviLatLngList1 = naviPath1.getCoordList();
			if (naviGuideList1 != null && naviGuideList1.size() > 0) {
				// 设置polyline的参数 并叠加在地图上
				PolylineOptions polt = new PolylineOptions();
				List<LatLng> listLatLng = MyMapUtils.getNavList2LanLngList(naviLatLngList1);
				polt.addAll(listLatLng);
				polt.width(DensityUtil.dip2px(this, 10)).geodesic(true).color(Color.argb(0xFF, 0x17, 0xbf, 0));
				polyline1 = aMap.addPolyline(polt);
				// Example: 30 coordinates put the marker at index 10.
				marker1.setPosition(listLatLng.get(listLatLng.size() / 3));
				polyline1.setZIndex(ZIndexTop);

				totalLeng1 = 0;
				staute1 = 0;
				// Segment i spans [totalLeng1, totalLeng1 + length) along the route; for i == 0
				// both branches ask for the same range, since totalLeng1 is 0. A segment's mean is
				// the sum of status times status length divided by segment length: 150 m at 1 plus
				// 50 m at 3 over 200 m gives 1.5. On a 1000 m route that segment adds 1.5 × 200 /
				// 1000 = 0.3 to staute1, so staute1 ends as a length-weighted route average.
				for (int i = 0; i < naviGuideList1.size(); i++) {
					LatLng latLng = MyMapUtils.NaviLatLngToLatLng(naviGuideList1.get(i).getCoord());
					leng1 = naviGuideList1.get(i).getLength();
					List<AMapTrafficStatus> trafficStatuses = null;
					if (i == 0) {
						trafficStatuses = mAmapNavi.getTrafficStatuses(0, leng1);
					} else {
						trafficStatuses = mAmapNavi.getTrafficStatuses(totalLeng1, totalLeng1 + leng1);
					}
					totalLeng1 += leng1;
					if (trafficStatuses != null && trafficStatuses.size() > 0) {
						for (int j = 0; j < trafficStatuses.size(); j++) {
							AMapTrafficStatus aMapTrafficStatus = trafficStatuses.get(j);
							int aMapTrafficStatusLength = aMapTrafficStatus.getLength();
							meanValue += ((aMapTrafficStatus.getStatus() * aMapTrafficStatusLength) * 1.0) / leng1;
						}
						guideLatLngBeanList1.add(new GuideLatLngBean(latLng, meanValue));
						staute1 += (meanValue * leng1 / naviPath1.getAllLength());
						meanValue = 0;
					}
				}
				// 根据路程及新计算出 路径的通畅情况判断进行设置TextView的值
				setRouteLineInfo(naviPath1, 1, staute1);
			}
		} else {
			polyline1.setZIndex(ZIndexTop);
			polyline1.setColor(Color.argb(0xFF, 0x17, 0xbf, 0));
			Log.e("setLineToGray3", "\u6267\u884c\u4e86");
			setLineToGray();
			olderPosition = 0;
		}
	}

	/**
	 * Maps a mean status to a line colour: [0.5, 1.5) gives one colour, [1.5, 2.5) another, and
	 * both below 0.5 and from 2.5 up give the green used for the selected route.
	 */
	private int getColorLine(double meanValue) {
		if (meanValue >= 0.5 && meanValue < 1.5) {
			return Color.argb(0xFF, 0xf1, 0x2b, 0x10);
		} else if (meanValue >= 1.5 && meanValue < 2.5) {
			return Color.argb(0xFF, 0x3b, 0x70, 0xd5);
		} else if (meanValue >= 2.5) {
			return Color.argb(0xFF, 0x17, 0xbf, 0);
		} else {
			// 通畅
			return Color.argb(0xFF, 0x17, 0xbf, 0);
		}
	}

	/**
	 * 设置路线展示的信息 并设置路线详情  时间和路线
	 * @param naviPath
	 * @param type 1.naviGuideList1  2.naviGuideList2  3.naviGuideList3
	 * @param status 
	 */

	private void setRouteLineInfo(AMapNaviPath naviPath, int type, double status) {
		// getAllTime获取总时间 换算成分钟
		int time = (naviPath.getAllTime() + 59) / 60;
		// Metres to kilometres truncated to one decimal: 12,345 m gives 123.45, then 123, then
		// 12.3. The line above rounds seconds up to minutes: 61 s gives 2.
		double length = ((int) ((naviPath.getAllLength() / 1000.0) * 10)) / 10.0;
		// Each type refreshes its static guide list from the navigator. Route 1's via name is the
		// middle guide, (size - 1) / 2 (5 guides gives index 2); routes 2 and 3 use guide 0.
		// Current position and endAddressName frame it.
		String name1 = "";
		if (type == 1) {
			naviGuideList1 = mAmapNavi.getNaviGuideList();
			// 设置到第二个详情
			name1 = "\u5f53\u524d\u4f4d\u7f6e - " + naviGuideList1.get((naviGuideList1.size() - 1) / 2).getName() + " - " + endAddressName;
			for (int i = 0; i < naviGuideList1.size(); i++) {
				if (name1.length() < 1) {
					name1 = naviGuideList1.get(1).getName();
				}
			}
		} else if (type == 2) {
			naviGuideList2 = mAmapNavi.getNaviGuideList();
			// 设置到第二个详情
			name1 = "\u5f53\u524d\u4f4d\u7f6e - " + naviGuideList2.get(0).getName() + " - " + endAddressName;
			if (name1.length() < 1) {
				name1 = naviGuideList2.get(1).getName();
			}
		} else if (type == 3) {
			naviGuideList3 = mAmapNavi.getNaviGuideList();
			name1 = "\u5f53\u524d\u4f4d\u7f6e - " + naviGuideList3.get(0).getName() + " - " + endAddressName;
			if (name1.length() < 1) {
				name1 = naviGuideList3.get(1).getName();
			}
		}
		String Congestion;
		// Status below 2 gets the same label whether or not it reaches 0.5; 2 up to 3 gets a
		// second label, and 3 or more a third. Example: 2.4 takes the second.
		if (status < 2 && status >= .5) {
			Congestion = "\u7545\u901a";
		} else if (status < 3 && status >= 2) {
			Congestion = "\u8f7b\u5ea6\u62e5\u5835";
		} else if (status >= 3) {
			Congestion = "\u4e25\u91cd\u62e5\u5835";
		} else {
			Congestion = "\u7545\u901a";
		}
		RouteLinePlanBean bean = new RouteLinePlanBean();
		bean.setKm(length + "");
		bean.setTime(time + "");
		bean.setCongestion(Congestion);
		MyLog.e(TAG, "----name1----" + name1);
		MyLog.e(TAG, "-----time-----" + time);
		MyLog.e(TAG, "------length----" + length);
		MyLog.e(TAG, "------Congestion----" + Congestion);
		bean.setByWay(name1);
		// The list holds at most three: a fourth bean clears it and restarts with that bean at
		// index 0, so a new round refills slots in route order. initFooter runs exactly when the
		// size reaches 3.
		routeLinePlanBeansList.add(bean);
		if (routeLinePlanBeansList.size() > 3) {
			routeLinePlanBeansList.clear();
			routeLinePlanBeansList.add(bean);
		}
		if (routeLinePlanBeansList != null && routeLinePlanBeansList.size() == 3) {
			initFooter();
		}
		if (type == 3){
			MyLog.e(TAG, "routeLinePlanBeansList-----" + routeLinePlanBeansList.toString());
		}
			
	}

	/**
	 * These accumulators are fields shared across calls, not locals. meanValue is set back to 0
	 * after every segment, and totalLeng1 and staute1 are set back to 0 before each route is built.
	 */
	int totalLeng1 = 0;
	int leng1 = 0;
	double meanValue = 0;
	double staute1 = 0;
	/** 驾驶路线二 */
	private void RoutePlan2() {
		// Same scheme as RoutePlan1 for the mode 1 result, except the new line is drawn light blue
		// at the default z-index, since route 1 stays selected, with its marker one sixth along.
		MyLog.e(TAG, "-----RoutePlan2----------");
		if (naviGuideList2 == null) {
			naviPath2 = mAmapNavi.getNaviPath();
			naviGuideList2 = mAmapNavi.getNaviGuideList();
			naviLatLngList2 = naviPath2.getCoordList();
			if (naviGuideList2 != null && naviGuideList2.size() > 0) {
				// 设置polyline的参数 并叠加在地图上
				PolylineOptions polt = new PolylineOptions();
				List<LatLng> listLatLng = MyMapUtils.getNavList2LanLngList(naviLatLngList2);
				polt.addAll(listLatLng);
				polt.width(DensityUtil.dip2px(this, 10)).geodesic(true).color(Color.argb(0xFF, 0x85, 0xc3, 0xe9));
				polyline2 = aMap.addPolyline(polt);
				marker2.setPosition(listLatLng.get(listLatLng.size() / 6));

				totalLeng2 = 0;
				staute2 = 0;
				for (int i = 0; i < naviGuideList2.size(); i++) {
					LatLng latLng = MyMapUtils.NaviLatLngToLatLng(naviGuideList2.get(i).getCoord());
					leng2 = naviGuideList2.get(i).getLength();
					List<AMapTrafficStatus> trafficStatuses = null;
					if (i == 0) {
						trafficStatuses = mAmapNavi.getTrafficStatuses(0, leng2);
					} else {
						trafficStatuses = mAmapNavi.getTrafficStatuses(totalLeng2, totalLeng2 + leng2);
					}
					totalLeng2 += leng2;
					if (trafficStatuses != null && trafficStatuses.size() > 0) {
						for (int j = 0; j < trafficStatuses.size(); j++) {
							AMapTrafficStatus aMapTrafficStatus = trafficStatuses.get(j);
							int aMapTrafficStatusLength = aMapTrafficStatus.getLength();
							meanValue2 += ((aMapTrafficStatus.getStatus() * aMapTrafficStatusLength) * 1.0) / leng2;
						}
						guideLatLngBeanList2.add(new GuideLatLngBean(latLng, meanValue2));
						staute2 += meanValue2 * leng2 / naviPath2.getAllLength();
						meanValue2 = 0;
					}
				}
				// 获取时间  里程
				setRouteLineInfo(naviPath2, 2, staute2);
			}
		} else {
			polyline2.setZIndex(ZIndexTop);
			polyline2.setColor(Color.argb(0xFF, 0x17, 0xbf, 0));
			Log.e("setLineToGray2", "\u6267\u884c\u4e86");
			setLineToGray();
			olderPosition = 1;
		}
	}

	/**
	 * Route 2 and route 3 counterparts of the accumulators above, reset the same way.
	 */
	int totalLeng2 = 0;
	int leng2 = 0;
	double meanValue2 = 0;
	double staute2 = 0;

	int totalLeng3 = 0;
	int leng3 = 0;
	double meanValue3 = 0;
	double staute3 = 0;
	/**
	 * Path snapshots taken when each route is built; their total length weights the traffic
	 * averages and setRouteLineInfo reads time and length from them.
	 */
	private AMapNaviPath naviPath1;
	private AMapNaviPath naviPath2;
	private AMapNaviPath naviPath3;

	/** 驾驶路线三 */
	private void RoutePlan3() {
		// Same scheme for the mode 2 result, light blue with its marker at the midpoint; here
		// setRouteLineInfo runs after the non-empty check rather than inside it.
		MyLog.e(TAG, "-----RoutePlan3----------");
		if (naviGuideList3 == null) {
			naviPath3 = mAmapNavi.getNaviPath();
			naviGuideList3 = mAmapNavi.getNaviGuideList();
			naviLatLngList3 = naviPath3.getCoordList();
			if (naviGuideList3 != null && naviGuideList3.size() > 0) {
				// 设置polyline的参数并叠加在地图上
				PolylineOptions polt = new PolylineOptions();
				List<LatLng> listLatLng = MyMapUtils.getNavList2LanLngList(naviLatLngList3);
				polt.addAll(listLatLng);
				polt.width(DensityUtil.dip2px(this, 10)).geodesic(true).color(Color.argb(0xFF, 0x85, 0xc3, 0xe9));
				polyline3 = aMap.addPolyline(polt);
				// Example: 30 coordinates put the marker at index 15.
				marker3.setPosition(listLatLng.get(listLatLng.size() / 2));
				totalLeng3 = 0;
				staute3 = 0;
				for (int i = 0; i < naviGuideList3.size(); i++) {
					LatLng latLng = MyMapUtils.NaviLatLngToLatLng(naviGuideList3.get(i).getCoord());
					leng3 = naviGuideList3.get(i).getLength();
					List<AMapTrafficStatus> trafficStatuses = null;
					if (i == 0) {
						trafficStatuses = mAmapNavi.getTrafficStatuses(0, leng3);
					} else {
						trafficStatuses = mAmapNavi.getTrafficStatuses(totalLeng3, totalLeng3 + leng3);
					}
					totalLeng3 += leng3;
					if (trafficStatuses != null && trafficStatuses.size() > 0) {
						for (int j = 0; j < trafficStatuses.size(); j++) {
							AMapTrafficStatus aMapTrafficStatus = trafficStatuses.get(j);
							int aMapTrafficStatusLength = aMapTrafficStatus.getLength();
							meanValue3 += ((aMapTrafficStatus.getStatus() * aMapTrafficStatusLength) * 1.0) / leng3;
						}
						guideLatLngBeanList3.add(new GuideLatLngBean(latLng, meanValue3));
						staute3 += meanValue3 * leng3 / naviPath3.getAllLength();
						meanValue3 = 0;
					}
				}
			}
			setRouteLineInfo(naviPath3, 3, staute3);
		} else {
			polyline3.setZIndex(ZIndexTop);
			polyline3.setColor(Color.argb(0xFF, 0x17, 0xbf, 0));
			Log.e("setLineToGray1", "\u6267\u884c\u4e86");
			setLineToGray();
			olderPosition = 2;
		}
	}

	/**
	 * Called after the newly selected line has been made green and top; it greys and lowers the
	 * line named by the old olderPosition. Trace: route 1 selected (-1), tap route 2, so polyline2
	 * goes green, polyline1 grey, olderPosition becomes 1. Tap route 1, so polyline1 goes green,
	 * polyline2 grey, and it becomes 0.
	 */
	private void setLineToGray() {
		Log.e("setLineToGray", "\u6267\u884c\u4e86");
		switch (olderPosition) {
		case -1:
			polyline1.setColor(Color.argb(0xFF, 0x85, 0xc3, 0xe9));
			polyline1.setZIndex(ZIndexBottom);
			break;
		case 0:
			polyline1.setColor(Color.argb(0xFF, 0x85, 0xc3, 0xe9));
			polyline1.setZIndex(ZIndexBottom);
			break;
		case 1:
			polyline2.setColor(Color.argb(0xFF, 0x85, 0xc3, 0xe9));
			polyline2.setZIndex(ZIndexBottom);
			break;
		case 2:
			polyline3.setColor(Color.argb(0xFF, 0x85, 0xc3, 0xe9));
			polyline3.setZIndex(ZIndexBottom);
			break;
		default:
			break;
		}
	}

	/**
	 * 计算后进行设置样式
	 * @param drivingMode
	 */
	private void initRouteLine(int drivingMode) {
		// Matches the mode constant to a route and acts only if that route's guide list is
		// populated, which sends RoutePlanN to its re-highlight branch; the marker icons are
		// swapped to mark the choice.
		if (drivingMode == driverMode[0]) {
			if (naviGuideList1 != null && naviGuideList1.size() > 0) {
				RoutePlan1();
				marker1.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_1_selected)));
				marker2.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_2_nor)));
				marker3.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_3_nor)));
			}
		} else if (drivingMode == driverMode[1]) {
			if (naviGuideList2 != null && naviGuideList2.size() > 0) {
				RoutePlan2();
				marker1.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_1_nor)));
				marker2.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_2_selected)));
				marker3.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_3_nor)));
			}
		} else if (drivingMode == driverMode[2]) {
			if (naviGuideList3 != null && naviGuideList3.size() > 0) {
				RoutePlan3();
				marker1.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_1_nor)));
				marker2.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_2_nor)));
				marker3.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.navi_new_3_selected)));
			}
		}
	}

	/**
	 * 躲避拥堵
	 */
	private void switchMode1() {
		// Restyles the footer for route 1, shows cost1 and bean 0's via text, re-highlights the
		// line, reframes the camera and sets mode 0 for goToNavi. These reads require the footer's
		// three beans to exist.
		mIvMode1.setVisibility(View.VISIBLE);
		mIvMode2.setVisibility(View.GONE);
		mIvMode3.setVisibility(View.GONE);
		mTvMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_blue_bg));
		mTvMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_gary_bg));
		mTvMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_gary_bg));

		mTvMode1_Time.setTextColor(Color.parseColor("#00B1EE"));
		mTvMode2_Time.setTextColor(Color.parseColor("#999999"));
		mTvMode3_Time.setTextColor(Color.parseColor("#999999"));
		mTvMode1_dis.setTextColor(Color.parseColor("#00B1EE"));
		mTvMode2_dis.setTextColor(Color.parseColor("#999999"));
		mTvMode3_dis.setTextColor(Color.parseColor("#999999"));
		tv_cost.setText("\u6253 \u8f66 \u7ea6 " + cost1 + " \u5143");
		tvTujing.setText(routeLinePlanBeansList.get(0).getByWay());
		initRouteLine(driverMode[0]);
		//包含需要导航的两个地址
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(this, 100)));
		mode = 0;
	}

	/**
	 * 路程短
	 */
	private void switchMode3() {
		// Route 3 counterpart: bean 2, cost3, and mode 2.
		mIvMode1.setVisibility(View.GONE);
		mIvMode2.setVisibility(View.GONE);
		mIvMode3.setVisibility(View.VISIBLE);
		mTvMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_gary_bg));
		mTvMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_gary_bg));
		mTvMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_blue_bg));

		mTvMode1_Time.setTextColor(Color.parseColor("#999999"));
		mTvMode2_Time.setTextColor(Color.parseColor("#999999"));
		mTvMode3_Time.setTextColor(Color.parseColor("#00B1EE"));
		mTvMode1_dis.setTextColor(Color.parseColor("#999999"));
		mTvMode2_dis.setTextColor(Color.parseColor("#999999"));
		mTvMode3_dis.setTextColor(Color.parseColor("#00B1EE"));
		tvTujing.setText(routeLinePlanBeansList.get(2).getByWay());
		tv_cost.setText("\u6253 \u8f66 \u7ea6 " + cost3 + " \u5143");
		initRouteLine(driverMode[2]);
		//包含需要导航的两个地址
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(this, 100)));
		mode = 2;
	}

	/**
	 * 切换到常规
	 */
	private void switchMode2() {
		// Route 2 counterpart: bean 1, cost2, and mode 1.
		mIvMode1.setVisibility(View.GONE);
		mIvMode2.setVisibility(View.VISIBLE);
		mIvMode3.setVisibility(View.GONE);
		mTvMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_gary_bg));
		mTvMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_blue_bg));
		mTvMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_gary_bg));

		mTvMode1_Time.setTextColor(Color.parseColor("#999999"));
		mTvMode2_Time.setTextColor(Color.parseColor("#00B1EE"));
		mTvMode3_Time.setTextColor(Color.parseColor("#999999"));
		mTvMode1_dis.setTextColor(Color.parseColor("#999999"));
		mTvMode2_dis.setTextColor(Color.parseColor("#00B1EE"));
		mTvMode3_dis.setTextColor(Color.parseColor("#999999"));
		initRouteLine(driverMode[1]);
		tvTujing.setText(routeLinePlanBeansList.get(1).getByWay());
		tv_cost.setText("\u6253 \u8f66 \u7ea6 " + cost2 + " \u5143");
		//包含需要导航的两个地址
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(this, 100)));
		mode = 1;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		final String text = s.toString().trim();
		if (CommonUtils.hasNetWork(mContext)) {
			String city = (String) SharedPreferencesUtils.getParam(this, "current_city", "");
			Inputtips inputTips = new Inputtips(NavMapActivity.this, new Inputtips.InputtipsListener() {

				@Override
				public void onGetInputtips(List<Tip> list, int rCode) {
					// Only result code 0 is handled. The suggestion list is replaced, a null tip
					// list leaves it empty, and a new adapter is set each time.
					if (rCode == 0) {
						int sizes = 0;
						int size = arrayList.size();
						if (size > 0) {
							arrayList.clear();
						}
						if (list != null) {
							sizes = list.size();
						}
						for (int i = 0; i < sizes; i++) {
							NavAddressEntity entity = new NavAddressEntity();
							entity.cityCode = list.get(i).getAdcode();
							entity.city = list.get(i).getDistrict();
							entity.address = list.get(i).getName();
							arrayList.add(entity);
						}
						navSearchAdapter = new NavSearchAdapter(arrayList, NavMapActivity.this, text);
						// 设置适配器
						autotv_bourn.setAdapter(navSearchAdapter);
						navSearchAdapter.notifyDataSetChanged();
					}
				}
			});
			try {
				inputTips.requestInputtips(text, city);
			} catch (AMapException e) {
				Log.e("2==============", "2");
				e.printStackTrace();
			}
		} else {
			// With no network, each keystroke shows this toast instead of a request.
			ToastUtils.showStringToast(
					mContext, 3000, "\u7f51\u7edc\u4e0d\u7545\uff0c\u8bf7\u68c0\u67e5\uff01");
		}

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	/** 根据地址搜索经纬度*/
	private void executeGeocoderSearchTrue(NavAddressEntity navAddressEntity) {
		// The address and city code go to the geocoder, and its answer returns through
		// getLatLonPoint because this activity is registered as the result listener.
		GeocoderUtil geocoderUtil = GeocoderUtil.getInstance(this);
		geocoderUtil.getLatlonListener(this, navAddressEntity.getAddress(), navAddressEntity.getCityCode());
		geocoderUtil.setOnGeocodeSearchListenerResult(this);
		Log.e("1==============", "1");
	}

	/** 返回经纬度信息*/
	@Override
	public void getLatLonPoint(LatLonPoint latLonPoint) {
		// A found point becomes the new destination: the end marker moves, the address is stored
		// once, and isFristIn plus a fresh location request make the next fix plan three new
		// routes. A null point hides the dialog and shows a toast.
		if (latLonPoint != null) {
			mLatLonPoint = latLonPoint;
			Intent intent = new Intent(this, NavMapActivity.class);
			NavAddressEntity navAddressEntity = new NavAddressEntity();
			navAddressEntity.longitude = mLatLonPoint.getLongitude() + "";
			navAddressEntity.latitude = mLatLonPoint.getLatitude() + "";
			Log.e(mLatLonPoint.getLongitude() + "", mLatLonPoint.getLatitude() + "");
			myEndLocation = new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude());
			mEndMarker.setPosition(myEndLocation);
			long time = System.currentTimeMillis();
			navAddressEntity.createDate = time;
			navAddressEntity.updateDate = time;
			//存入数据库
			String addr = (String) SharedPreferencesUtils.getParam(this, "current_city", "");
			String cityCode = (String) SharedPreferencesUtils.getParam(this, "current_citycode", "");
			navAddressEntity.city = addr;
			navAddressEntity.cityCode = cityCode;
			navAddressEntity.address = autotv_bourn.getText().toString().trim();
			// 通过数据库中的地址判断是否已存在
			if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
				NavAddressDao.addNavAddress(navAddressEntity);
			}
			intent.putExtra("bean", navAddressEntity);
			navAddressEntityBean = null;
			intent.putExtra("end_address", autotv_bourn.getText().toString().trim());
			isFristIn = true;
			endAddressName = autotv_bourn.getText().toString().trim();
			// 重新定位后重新计算路线
			mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
		} else {
			progressDialogHide();
			ToastUtils.showStringToast(this, "\u5b9a\u4f4d\u5931\u8d25,\u8bf7\u91cd\u65b0\u8bbe\u7f6e\u76ee\u7684\u5730");
		}
	}

	@Override
	public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {

	}

	/** 地图图层页面*/
	@SuppressLint("InflateParams")
	private void showPopWindow(Context context) {
		// Opens the layer panel under the search icon at a -5, 23 pixel offset. Radio changes go
		// to onCheckedChanged and the close icon to onClick. The touch interceptor returns false,
		// so touches keep their normal handling.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View vPopWindow = inflater.inflate(R.layout.dialog_layer_change, null, false);
		// 建立PopupWindow
		/**
		 * width - the popup's width, may be a literal size
		 height - the popup's height, may be a literal size
		 focusable - true if the popup can be focused, false otherwise
		 */
		popWindow = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		RadioGroup group = (RadioGroup) vPopWindow.findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(this);
		ImageView map_layer_change_close = (ImageView) vPopWindow.findViewById(R.id.map_layer_change_close);
		map_layer_change_close.setOnClickListener(this);
		int[] location = new int[2];
		//获取控件在屏幕上的像素位置
		iv_layer.getLocationOnScreen(location);
		/**
		 * 设置触摸拦截
		 */
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				Log.i("mengdd", "onTouch : ");

				return false;
			}
		});
		popWindow.showAsDropDown(iv_navsearch, -5, 23);
	}

	/**
	 * 设置显示实时交通状况
	 * @param aMap
	 */
	private void setTraffic(AMap aMap) {
		// Toggles the live traffic layer on the given map; a null map is ignored.
		if (aMap != null) {
			if (aMap.isTrafficEnabled()) {
				aMap.setTrafficEnabled(false);
			} else {
				aMap.setTrafficEnabled(true);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// For the iv_layer_gj choice both calls run, so the night_mode layer set second is what
		// takes effect.
		switch (checkedId) {
		case R.id.iv_layer_3d:
			setLayer(getString(R.string.normal));
			break;
		case R.id.iv_layer_sate:
			setLayer(getString(R.string.satellite));
			break;
		case R.id.iv_layer_gj:
			setLayer(getString(R.string.normal));
			// 暂时用夜间模式
			setLayer(getString(R.string.night_mode));
			break;

		default:
			break;
		}
	}

	/**
	 * 图层切换
	 * @param layerName
	 */
	private void setLayer(String layerName) {
		// Names are compared against the same string resources onCheckedChanged passes. The
		// night_mode branch keeps the normal map type, adds a bus-line overlay built from an empty
		// BusLineItem with a fixed city code, and zooms to it.
		if (layerName.equals(getString(R.string.normal))) {
			mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
		} else if (layerName.equals(getString(R.string.satellite))) {
			mapView.getMap().setMapType(AMap.MAP_TYPE_SATELLITE);
		} else if (layerName.equals(getString(R.string.night_mode))) {
			mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
			BusLineItem item = new BusLineItem();
			item.setCityCode("010");
			busLine = new BusLineOverlay(this, mapView.getMap(), item);
			busLine.addToMap();
			busLine.zoomToSpan();
		}
	}

	/** 公汽换乘路线*/
	private BusLineOverlay busLine;

	/**
	 * Cost of route 1, truncated to int by the cast in onRouteCalculate (12.9 gives 12).
	 */
	private int cost1;

	/**
	 * Cycles 0, 1, 2, 0 so the three costs pair with search calls in the order mode 0, 1, 2.
	 * Pairing depends on callback count and arrival order, so any extra search shifts which slot a
	 * cost lands in.
	 */
	private int count = 0;
	private int cost2;
	private int cost3;

	@Override
	public void onRouteCalculate(float cost, float distance, int duration) {
		// Route 1 is the default selection, so its cost is shown as soon as it arrives; the other
		// two wait for a footer tap.
		if (count == 0) {
			cost1 = (int) cost;
			tv_cost.setText("\u6253 \u8f66 \u7ea6 " + cost1 + " \u5143");
			count++;
		} else if (count == 1) {
			cost2 = (int) cost;
			count++;
		} else if (count == 2) {
			cost3 = (int) cost;
			count = 0;
		}

	}

	// 进度条

	private void initDialog() {
		// Each call builds a new non-cancelable dialog and replaces the field; this message is
		// used for navigation prep.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("\u5bfc\u822a\u51c6\u5907\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
		dialog.setCancelable(false);
	}

	private void initDialog2() {
		// Same as initDialog but with the re-planning message, used after a suggestion is picked.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("\u8def\u5f84\u91cd\u65b0\u89c4\u5212\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
		dialog.setCancelable(false);
	}

	/**
	 * 选择地址后显示进度框
	 */
	public void progressDialogShowing1() {
		// Shows the dialog without the ten-second timeout that progressDialogShowing adds.
		if (dialog != null) {
			dialog.show();
		} else {
			initDialog();
			dialog.show();
		}
	}

	/**
	 * 启动导航时显示进度框
	 */
	public void progressDialogShowing() {
		// 10秒后仍在显示则提示网络不畅
		mHandler.sendEmptyMessageDelayed(1, 1000 * 10);
		// The navigate click calls initDialog first, so dialog is normally non-null here; the else
		// branch covers other callers.
		if (dialog != null) {
			dialog.show();
		} else {
			initDialog();
			dialog.show();
		}
	}

	public void progressDialogHide() {
		// Does nothing when no dialog exists or it is already hidden, so the many hide calls on
		// failure and lifecycle paths need no checks of their own.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
