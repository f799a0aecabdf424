/*
 * Builds the app's sliding side menu: it inflates the menu layout, scales its tiles to the screen,
 * and switches the main content area between feature fragments when a tile is tapped. A tile click
 * goes from onClick to onTabSelected, which hides every known fragment in one transaction, adds or
 * shows the chosen one, and commits; resetBackground then moves the highlight. Each time the
 * sliding menu opens, it refreshes photo and video counts, live-event text and the navigation
 * marker. It also starts a location fix that chains geocoding and route calculations to fill in
 * travel times to the saved home and company addresses. Several fragment references and views are
 * static, so other classes and later instances see the same state until resetAllFragment clears
 * part of it.
 */
package com.belroria.carinternet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.slidingmenu.lib.SlidingMenu;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.navigation.LocationTask;
import com.belroria.navigation.OnLocationGetListener;
import com.belroria.navigation.PositionEntity;
import com.belroria.navigation.RouteTaskForMenu;
import com.belroria.navigation.dao.NavAddressDao;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.ui.NavigationSearchActivity;
import com.belroria.navigation.utils.GeocoderUtil;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.zijiayou.fragment.SelfDrivingFragment;
import com.belroria.zijiayou.protocol.ActionLiveProtocol;
import com.belroria.zijiayou.util.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import altalin.utils.GPSHelper;

/**
 * Implements the geocoder and route listener interfaces itself, so tap-triggered address lookups
 * come back to getLatLonPoint and route results come back to onRouteCalculate.
 */
public class MenuFragment extends Fragment implements View.OnClickListener,
		GeocoderUtil.OnGeocodeSearchListenerResult, RouteTaskForMenu.OnRouteCalculateListener {

	private static final String TAG = "MenuFragment";

	/**
	 * Static, like several fragment references below, so the fragment outlives a new MenuFragment
	 * instance and is still hidden by hideFragments; resetAllFragment clears these, while the
	 * instance-held ones (upkeep, health, setting, flow) start as null with each new instance.
	 */
	public static DiagnoseFragment diagnoseFragment;
	public UpKeepFragment upKeepFragment;
	public HealthFragment healthFragment;
	public SettingFragment settingFragment;
	public static ViolationFragment violationFragment;
	public static SelfDrivingFragment selfDrivingFragment;
	public static ModifyPhotoFragment modifyPhotoFragment;
	public FlowFragment flowFragment;
	public static NavigationFragment navigationFragment;
	/**
	 * Set in onAttach and used by the static setStatus_* helpers, so those helpers must not run
	 * before some instance has attached.
	 */
	private static MainActivity mActivity = null;

	/**
	 * Tab codes passed to onTabSelected; they are only switch keys, and MSG has no fragment and
	 * only logs an event.
	 */
	public static final int INDEX = 0;
	public static final int MSG = 5;
	public static final int SETTING = 6;
	public static final int FLOW = 7;
	public static final int PHOTO = 1;
	public static final int HEALTH = 2;
	public static final int DIAGNOSE = 8;
	public static final int VIOLATION = 3;
	public static final int UPKEEP = 4;
	public static final int ADVICES = 9;
	public static final int NAVIGATION = 10;
	/**
	 * Keys under which the preferences file named after NavigationFragment stores the home and
	 * company address strings read by goHome, goCompany and the route-time chain.
	 */
	public static final String HOME = "home";
	public static final String COMPANY = "company";

	/**
	 * Highlighted tile and its label, chosen by resetBackground; static so the selection is shared
	 * across instances.
	 */
	public static View currentView;
	public static TextView currentTextView;

	public static RelativeLayout rl_index;
	public static RelativeLayout rl_photo;
	public static RelativeLayout rl_violation;
	public static RelativeLayout rl_diagnose;

	public static TextView tv_index;
	public static TextView tv_photo;
	public static TextView tv_violation;
	public static TextView tv_diagnose;

	/**
	 * When true, initView highlights the diagnose tile at creation instead of the home tile.
	 */
	public static boolean isFirst = false;
	public static FragmentManager fragmentManager;
	public static MainFragment mainFragment;
	private View contentView;
	private RelativeLayout rl_health;
	private RelativeLayout rl_upkeep;
	private RelativeLayout rl_setting;
	private RelativeLayout rl_flow;

	private TextView tv_health;
	private TextView tv_upkeep;
	private TextView tv_travels;
	private TextView tv_setting;
	private TextView tv_flow;

	private TextView tv_version;
	private ImageView iv_flow_redicon;

	/**
	 * Design-to-actual size factors computed by resetLayoutParams and divided into each design
	 * size by setWidgetParams.
	 */
	private static float widthRatio;
	private static float heightRatio;
	private TextView tv_photo_image;
	private TextView tv_photo_video;
	private TextView tv_travels_live;
	private RelativeLayout rl_par_travels;
	private RelativeLayout rl_par_navigation;
	private RelativeLayout rl_travels;
	private RelativeLayout rl_navigation;
	private RelativeLayout rl_nav_details;
	private RelativeLayout rl_nav_company;
	private RelativeLayout rl_nav_home;
	private RelativeLayout rl_par_upkeep;
	private RelativeLayout rl_par_health;
	private RelativeLayout rl_version;
	private TextView tv_home_time;
	private TextView tv_company_time;
	private TextView tv_navigation_isover;
	private SharedPreferences sharedPreferences;
	private String textHome;
	private String textCompany;
	private String address;
	private LatLonPoint mLatLonPoint;
	private GeocoderUtil geocoderUtil;
	private TextView tv_navigation;
	private TextView tv_nav_home;
	private TextView tv_nav_company;
	private LocationTask mLocationTask;
	public PositionEntity entity;
	/**
	 * True from a home/company tap until its geocode result arrives in getLatLonPoint; while it is
	 * set, the background route-time chain stops instead of starting lookups of its own.
	 */
	private boolean isNavSearching = false;
	/**
	 * Holds the navigation fragment that hideFragments scheduled for removal, so isLoginRemind can
	 * restore it if the transaction is abandoned.
	 */
	private NavigationFragment pendingNavigationFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if this fragment is attached to any other activity.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so only the first call inflates;
		// initView still runs every time and rebinds the static view fields and listeners.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.menu_list, container, false);
		}
		fragmentManager = getFragmentManager();
		initView();
		geocoderUtil = GeocoderUtil.getInstance(getActivity());
		screenAdaptive();
		return contentView;
	}

	private void screenAdaptive() {
		// Waits for the first layout pass so the real size is known; the listener removes itself,
		// so the resize happens once per call.
		ViewTreeObserver vto = contentView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

				int width = CommonUtils.px2dip(Deeper.context,
						contentView.getWidth());
				int height = CommonUtils.px2dip(Deeper.context,
						contentView.getHeight());
				// A menu measuring exactly 300x615 dp keeps its layout sizes; any other size
				// rescales every tile.
				if (!(width == 300 && height == 615)) {
					resetLayoutParams(width, height);
				}
			}

		});
	}

	private void resetLayoutParams(int width, int height) {
		// For a 360x640 dp menu, widthRatio = 300/360 ≈ 0.833 and heightRatio = 615/640 ≈ 0.961;
		// dividing a design size by these stretches it in proportion.
		widthRatio = 300.0f / width;
		heightRatio = 615.0f / height;
		// Each pair is a tile's size at the 300x615 reference, so full-width rows use 300,
		// half-width blocks 148 and three-tile rows 98.
		setWidgetParams(rl_index, 300, 87);
		setWidgetParams(rl_photo, 300, 98);
		setWidgetParams(rl_par_travels, 300, 157);
		setWidgetParams(rl_travels, 148, 157);
		setWidgetParams(rl_par_navigation, 148, 157);
		setWidgetParams(rl_navigation, 148, 77);
		setWidgetParams(rl_nav_details, 148, 77);
		setWidgetParams(rl_nav_home, 72, 77);
		setWidgetParams(rl_nav_company, 72, 77);
		setWidgetParams(rl_par_upkeep, 300, 98);
		setWidgetParams(rl_upkeep, 98, 98);
		setWidgetParams(rl_flow, 98, 98);
		setWidgetParams(rl_setting, 98, 98);
		setWidgetParams(rl_par_health, 300, 98);
		setWidgetParams(rl_health, 98, 98);
		setWidgetParams(rl_violation, 98, 98);
		setWidgetParams(rl_diagnose, 98, 98);
		setWidgetParams(rl_version, 300, 62);
	}

	private void setWidgetParams(ViewGroup view, int width, int height) {
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		// Design dp divided by the ratio gives the target dp, which is then converted to pixels:
		// with widthRatio 0.833, a 98 dp tile becomes about 117.6 dp.
		params.width = CommonUtils.dip2px(Deeper.context,
				(width / widthRatio));
		params.height = CommonUtils.dip2px(Deeper.context,
				(height / heightRatio));
		view.setLayoutParams(params);
	}

	/**
	 * Static helpers for other screens to move the highlight away from the home tile; they touch
	 * only the named tiles and rely on initView having bound the static views and onAttach having
	 * set mActivity.
	 */
	public static void setStatus_Violation() {
		rl_index.setSelected(false);
		rl_violation.setSelected(true);
		tv_index.setTextColor(mActivity.getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_violation.setTextColor(mActivity.getResources().getColor(
				R.color.menu_rl_textview_sel));
	}

	public static void setStatus_Photo() {
		rl_index.setSelected(false);
		rl_photo.setSelected(true);
		tv_index.setTextColor(mActivity.getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_photo.setTextColor(mActivity.getResources().getColor(
				R.color.menu_rl_textview_sel));
	}

	/**
	 * Selects the home tile and clears the diagnose tile, the reverse direction of the two helpers
	 * above.
	 */
	public static void setStatus_Diagnose() {
		rl_index.setSelected(true);
		rl_diagnose.setSelected(false);
		tv_diagnose.setTextColor(mActivity.getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_index.setTextColor(mActivity.getResources().getColor(
				R.color.menu_rl_textview_sel));

	}

	/**
	 * Binds views, registers click handling and the menu-opened refresh, and sets the initial
	 * highlight, version label and flow warning dot; it runs on every onCreateView.
	 */
	private void initView() {
		rl_index = (RelativeLayout) contentView.findViewById(R.id.rl_index);
		rl_photo = (RelativeLayout) contentView.findViewById(R.id.rl_photo);
		rl_health = (RelativeLayout) contentView.findViewById(R.id.rl_health);
		rl_violation = (RelativeLayout) contentView
				.findViewById(R.id.rl_violation);
		rl_upkeep = (RelativeLayout) contentView.findViewById(R.id.rl_upkeep);
		rl_travels = (RelativeLayout) contentView.findViewById(R.id.rl_travels);
		rl_setting = (RelativeLayout) contentView.findViewById(R.id.rl_setting);
		rl_flow = (RelativeLayout) contentView.findViewById(R.id.rl_flow);
		rl_diagnose = (RelativeLayout) contentView
				.findViewById(R.id.rl_diagnose);

		rl_par_travels = (RelativeLayout) contentView
				.findViewById(R.id.rl_par_travels);
		rl_par_navigation = (RelativeLayout) contentView
				.findViewById(R.id.rl_par_navigation);
		rl_nav_details = (RelativeLayout) contentView
				.findViewById(R.id.rl_nav_details);
		rl_par_upkeep = (RelativeLayout) contentView
				.findViewById(R.id.rl_par_upkeep);
		rl_par_health = (RelativeLayout) contentView
				.findViewById(R.id.rl_par_health);
		rl_version = (RelativeLayout) contentView.findViewById(R.id.rl_version);

		tv_index = (TextView) contentView.findViewById(R.id.tv_index);
		tv_photo = (TextView) contentView.findViewById(R.id.tv_photo);
		tv_health = (TextView) contentView.findViewById(R.id.tv_health);
		tv_violation = (TextView) contentView.findViewById(R.id.tv_violation);
		tv_upkeep = (TextView) contentView.findViewById(R.id.tv_upkeep);
		tv_travels = (TextView) contentView.findViewById(R.id.tv_travels);
		tv_setting = (TextView) contentView.findViewById(R.id.tv_setting);
		tv_flow = (TextView) contentView.findViewById(R.id.tv_flow);
		tv_diagnose = (TextView) contentView.findViewById(R.id.tv_diagnose);
		tv_photo_image = (TextView) contentView
				.findViewById(R.id.tv_photo_image);
		tv_photo_video = (TextView) contentView
				.findViewById(R.id.tv_photo_video);
		tv_travels_live = (TextView) contentView
				.findViewById(R.id.tv_travels_live);

		rl_index.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		rl_health.setOnClickListener(this);
		rl_violation.setOnClickListener(this);
		rl_upkeep.setOnClickListener(this);
		rl_travels.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_flow.setOnClickListener(this);
		rl_diagnose.setOnClickListener(this);
		// Runs each time the sliding menu finishes opening, so counts, live text, marker and
		// travel times are refreshed on every open rather than once.
		mActivity.getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// confirmGPS clears isOpenGpsDialog, so the prompt appears at most once per
				// fragment instance even if GPS stays off.
				if(isOpenGpsDialog && !GPSHelper.isOPen(mActivity)) {
					confirmGPS();

				}
				// Without a network no request is made, and the handler is told directly to show
				// zero live events.
				if (CommonUtils.hasNetWork(mActivity)) {
					new ActionLiveProtocol(mHandler).execute();
				} else {
					mHandler.sendEmptyMessage(LIVE_NO_RUNNING);
				}

				// Photo and video counts are filtered by the logged-in user's id; with no user,
				// the previous text is left unchanged.
				if (UserDao.getUser() != null) {
					String userid = UserDao.getUser().userid + "";
					tv_photo_image.setText("\u00b7  照片: "
							+ SynchronPicDao.getInstance().getPicCount(userid)
							+ "张");

					// The video figure is the sum of captured and cut videos for that user.
					int photo_video = CaptureVideoDao.getInstance()
							.getCaptureVideoCount(userid)
							+ CuttingVideoDao.getInstance().getCuttingVideoCount(
									userid);
					tv_photo_video.setText("\u00b7  视频: " + photo_video + "个");
				}

				// A stored false shows the tv_navigation_isover marker, and a missing value
				// defaults to true and hides it; tapping home or company in onClick writes true
				// under the same key name.
				boolean isOver = (Boolean) SharedPreferencesUtils.getParam(
						getActivity(), "nav_isover", true);
				if (!isOver) {
					tv_navigation_isover.setVisibility(View.VISIBLE);
				} else {
					tv_navigation_isover.setVisibility(View.GONE);
				}

				// Starts the travel-time chain: one location fix, then a geocode of home and a
				// route to home (flag 1); onRouteCalculate then geocodes company and routes to it
				// (flag 2).
				mLocationTask = LocationTask.getInstance(getActivity()
						.getApplicationContext());
				OnLocationGetListener locationTaskListener = new OnLocationGetListener() {

					@Override
					public void onRegecodeGet(PositionEntity entity) {

					}

					@Override
					public void onLocationGet(final PositionEntity entity) {
						// Stored on the fragment because the later company route in
						// onRouteCalculate uses it as its start point.
						MenuFragment.this.entity = entity;
						sharedPreferences = getActivity()
								.getSharedPreferences(
										NavigationFragment.class
												.getSimpleName(),
										Context.MODE_PRIVATE);
						sharedPreferences.getString(COMPANY, "");
						final String home = sharedPreferences.getString(HOME,
								"");
						final String addr = (String) SharedPreferencesUtils
								.getParam(getActivity(), "current_city", "");
						String cityCode = (String) SharedPreferencesUtils
								.getParam(getActivity(), "current_citycode", "");
						// A pending home/company tap owns the geocoder result, so the background
						// chain does not begin.
						if (isNavSearching) {
							return;
						}
						geocoderUtil.getLatlonListener(getActivity(), home, cityCode);
						geocoderUtil.setOnGeocodeSearchListenerResult(new GeocoderUtil.OnGeocodeSearchListenerResult() {
							
							@Override
							public void getRegeocodeAddress(
									RegeocodeAddress regeocodeAddress,
									LatLonPoint latlonPoint) {
								
							}
							
							@Override
							public void getLatLonPoint(LatLonPoint latLonPoint) {
								// A failed home lookup ends the chain, so neither time label is
								// updated on this open.
								if (latLonPoint == null) {
									return;
								}
								PositionEntity positionEntity1 = entity;
								PositionEntity positionEntity2 = new PositionEntity();
								positionEntity2.latitue = latLonPoint
										.getLatitude();
								positionEntity2.longitude = latLonPoint
										.getLongitude();
								positionEntity2.address = home;
								positionEntity2.city = addr;
								RouteTaskForMenu taskForMenu = RouteTaskForMenu.getInstance(
										getActivity(), 1);
								taskForMenu.setStartPoint(positionEntity1);
								taskForMenu.setEndPoint(positionEntity2);
								taskForMenu
										.addRouteCalculateListener(MenuFragment.this);
								taskForMenu.search(0);
							}
						});

					}
				};
				mLocationTask.setOnLocationGetListener(locationTaskListener);
				mLocationTask.startSingleLocate();
			}
		});

		tv_version = (TextView) contentView.findViewById(R.id.tv_version);
		iv_flow_redicon = (ImageView) contentView
				.findViewById(R.id.iv_flow_redicon);

		rl_navigation = (RelativeLayout) contentView
				.findViewById(R.id.rl_navigation);
		rl_nav_company = (RelativeLayout) contentView
				.findViewById(R.id.rl_nav_company);
		rl_nav_home = (RelativeLayout) contentView.findViewById(R.id.rl_nav_home);
		tv_home_time = (TextView) contentView.findViewById(R.id.tv_home_time);
		tv_company_time = (TextView) contentView
				.findViewById(R.id.tv_company_time);
		tv_navigation_isover = (TextView) contentView
				.findViewById(R.id.tv_navigation_isover);
		tv_navigation = (TextView) contentView.findViewById(R.id.tv_navigation);
		tv_nav_home = (TextView) contentView.findViewById(R.id.tv_home);
		tv_nav_company = (TextView) contentView.findViewById(R.id.tv_company);

		rl_navigation.setOnClickListener(this);
		rl_nav_home.setOnClickListener(this);
		rl_nav_company.setOnClickListener(this);

		// Exactly one tile starts highlighted: diagnose when isFirst is set, otherwise home.
		if (isFirst) {
			rl_diagnose.setSelected(true);
			tv_diagnose.setTextColor(getResources().getColor(
					R.color.menu_rl_textview_sel));
		} else {
			rl_index.setSelected(true);
			tv_index.setTextColor(getResources().getColor(
					R.color.menu_rl_textview_sel));
		}
		tv_version.setText("版本号 :  V " + getVersionName());
		mainFragment = (MainFragment) fragmentManager.findFragmentByTag("MAIN");

		// The red dot appears when the used percentage exceeds the warning percentage: a warning
		// of "80" with use 85.5 shows it, while use 80 does not. NumberUtil.parseFloat gets 0 as
		// its fallback, and a null or empty warning string skips the check.
		FlowManage flowManage = FlowManageDao.getFlowManage();

		if (flowManage != null) {
			if (flowManage.is_warning) {
				String warning_hundred = flowManage.warning_hundred;
				float use_flow_hundred = flowManage.use_flow_hundred;
				if (!(warning_hundred == null || warning_hundred.length() <= 0)) {
					float warningPercent = NumberUtil.parseFloat(warning_hundred,
							0f);
					if (use_flow_hundred > warningPercent) {
						iv_flow_redicon.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}

	/**
	 * Public hook that hides the flow warning dot once it is visible.
	 */
	public void setViewGone() {
		if (iv_flow_redicon.getVisibility() == View.VISIBLE) {
			iv_flow_redicon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_index:
			onTabSelected(INDEX);
			break;
		case R.id.rl_photo:
			onTabSelected(PHOTO);
			break;
		case R.id.rl_travels:
			onTabSelected(ADVICES);
			break;
		case R.id.rl_navigation:
			// An existing navigation fragment is only shown, without the other fragments being
			// hidden, because going through onTabSelected would have hideFragments remove it.
			if (navigationFragment == null) {
				onTabSelected(NAVIGATION);
			} else {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.show(navigationFragment);
				transaction.commit();
			}
			break;
		case R.id.rl_nav_home:
			// Marks navigation as over under the nav_isover key before the lookup starts, which
			// the menu-open refresh reads under that key name.
			Deeper.context
					.getSharedPreferences("share_date", Context.MODE_PRIVATE)
					.edit().putBoolean("nav_isover", true).commit();
			// goHome starts an asynchronous geocode; the navigation tab opens now, and
			// NavMapActivity starts later from getLatLonPoint.
			goHome();
			if (navigationFragment == null || !navigationFragment.isVisible()) {
				onTabSelected(NAVIGATION);
			}
			break;
		case R.id.rl_nav_company:
			Deeper.context
					.getSharedPreferences("share_date", Context.MODE_PRIVATE)
					.edit().putBoolean("nav_isover", true).commit();
			goCompany();
			if (navigationFragment == null || !navigationFragment.isVisible()) {
				onTabSelected(NAVIGATION);
			}
			break;
		case R.id.rl_upkeep:
			onTabSelected(UPKEEP);
			break;
		case R.id.rl_flow:
			onTabSelected(FLOW);
			break;
		case R.id.rl_setting:
			onTabSelected(SETTING);
			break;
		case R.id.rl_health:
			onTabSelected(HEALTH);
			break;
		case R.id.rl_violation:
			onTabSelected(VIOLATION);
			break;
		case R.id.rl_diagnose:
			onTabSelected(DIAGNOSE);
			break;

		default:
			break;
		}

		// 切换显示时候收起
		mActivity.getSlidingMenu().toggle();
		// Runs for every tile, even when onTabSelected returned early for a logged-out user, so
		// the highlight moves while the content stays.
		resetBackground(v.getId());
	}

	/**
	 * Builds one transaction: hide all known fragments, add the chosen one on first use or show it
	 * afterwards, then commit. Login-gated tabs return before the commit when isLoginRemind shows
	 * the login prompt, so the hides never apply and the current content stays visible.
	 */
	public void onTabSelected(int position) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		hideFragments(transaction);
		switch (position) {
		case INDEX:
			if (!isLoginRemind()) {
				if (mainFragment == null) {
					mainFragment = new MainFragment();
					transaction.add(R.id.fl_content, mainFragment);
				} else {
					transaction.show(mainFragment);
				}
				MobclickAgent.onEvent(mActivity, "INDEX");
			} else {
				return;
			}
			break;
		case ADVICES:
			// Self-driving opens without the login check, as navigation does.
			if (selfDrivingFragment == null) {
				selfDrivingFragment = new SelfDrivingFragment();
				transaction.add(R.id.fl_content, selfDrivingFragment);
			} else {
				transaction.show(selfDrivingFragment);
			}
			break;
		case HEALTH:
			if (!isLoginRemind()) {
				if (healthFragment == null) {
					healthFragment = new HealthFragment();
					transaction.add(R.id.fl_content, healthFragment);
				} else {
					transaction.show(healthFragment);
				}
				MobclickAgent.onEvent(mActivity, "HEALTH");
			} else {
				return;
			}
			break;

		case VIOLATION:
			if (!isLoginRemind()) {
				if (violationFragment == null) {
					violationFragment = new ViolationFragment();
					transaction.add(R.id.fl_content, violationFragment);
				} else {
					transaction.show(violationFragment);
					// An already-added violation screen re-checks user info each time it is shown;
					// first creation skips this call.
					violationFragment.verifyUserInfo();
				}
				MobclickAgent.onEvent(mActivity, "VIOLATION");
			} else {
				return;
			}
			break;
		case SETTING:
			if (!isLoginRemind()) {
				if (settingFragment == null) {
					settingFragment = new SettingFragment();
					transaction.add(R.id.fl_content, settingFragment);
				} else {
					transaction.show(settingFragment);
				}
				MobclickAgent.onEvent(mActivity, "SETTING");
			} else {
				return;
			}
			break;
		case PHOTO:
			if (!isLoginRemind()) {
				if (modifyPhotoFragment == null) {
					modifyPhotoFragment = new ModifyPhotoFragment();
					transaction.add(R.id.fl_content, modifyPhotoFragment);
				} else {
					transaction.show(modifyPhotoFragment);
					// An already-added photo screen refreshes each time it is shown again; a new
					// one does not get this call.
					modifyPhotoFragment.doRefreshing();
				}
				MobclickAgent.onEvent(mActivity, "PHOTO");
			} else {
				return;
			}
			break;
		case FLOW:
			if (!isLoginRemind()) {
				if (flowFragment == null) {
					flowFragment = new FlowFragment();
					transaction.add(R.id.fl_content, flowFragment);
				} else {
					transaction.show(flowFragment);
				}
			} else {
				return;
			}
			break;
		case DIAGNOSE:
			if (!isLoginRemind()) {
				// Unlike the other tabs, this creates and adds a new DiagnoseFragment on every
				// selection and points the static field at it.
				diagnoseFragment = new DiagnoseFragment();
				transaction.add(R.id.fl_content, diagnoseFragment);
			} else {
				return;
			}
			break;
		case UPKEEP:

			if (!isLoginRemind()) {
				if (upKeepFragment == null) {
					upKeepFragment = new UpKeepFragment();
					transaction.add(R.id.fl_content, upKeepFragment);
				} else {
					transaction.show(upKeepFragment);
				}
				MobclickAgent.onEvent(mActivity, "UPKEEP");
			} else {
				return;
			}

			break;
		case MSG:
			MobclickAgent.onEvent(mActivity, "MSG");
			break;
		case NAVIGATION:
			// hideFragments has already removed and nulled any previous navigation fragment, so a
			// new one is added here.
			if (navigationFragment == null) {
				navigationFragment = new NavigationFragment();
				transaction.add(R.id.fl_content, navigationFragment);
			} else {
				transaction.show(navigationFragment);
			}
			resetBackground(R.id.rl_navigation);
			// Touch mode becomes margin-only while navigation is showing; hideFragments restores
			// full-screen mode when navigation is removed.
			mActivity.getSlidingMenu().setTouchModeAbove(
					SlidingMenu.TOUCHMODE_MARGIN);
			break;
		}
		transaction.commit();
	}

	private void goToNav() {
		Intent intent = new Intent(getActivity(), NavigationSearchActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Returns true and shows the login prompt when no user is logged in. The caller then abandons
	 * its transaction, so the navigation fragment that hideFragments removed is put back in
	 * navigationFragment with margin touch mode, matching a screen that never changed.
	 */
	private boolean isLoginRemind() {
		boolean isLoginRemind = false;
		if (!UserDao.isLogin()) {
			DialogUtils.loginRemind(mActivity, 6);
			isLoginRemind = true;
			if (pendingNavigationFragment != null) {
				navigationFragment = pendingNavigationFragment;
				mActivity.getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_MARGIN);
			}
		}
		return isLoginRemind;
	}

	/**
	 * Clears every tile and label, then highlights the one matching id; home and company taps
	 * light the navigation tile together with their own labels. An id outside the switch
	 * re-selects the previous currentView.
	 */
	private void resetBackground(int id) {
		rl_index.setSelected(false);
		rl_photo.setSelected(false);
		rl_health.setSelected(false);
		rl_violation.setSelected(false);
		rl_upkeep.setSelected(false);
		rl_travels.setSelected(false);
		rl_setting.setSelected(false);
		rl_flow.setSelected(false);
		rl_diagnose.setSelected(false);
		rl_navigation.setSelected(false);
		rl_nav_home.setSelected(false);
		rl_nav_company.setSelected(false);

		tv_index.setTextColor(getResources()
				.getColor(R.color.menu_rl_textview_nor));
		tv_photo.setTextColor(getResources()
				.getColor(R.color.menu_rl_textview_nor));
		tv_health.setTextColor(getResources()
				.getColor(R.color.menu_rl_textview_nor));
		tv_violation.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_upkeep.setTextColor(getResources()
				.getColor(R.color.menu_rl_textview_nor));
		tv_travels.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_setting.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_flow.setTextColor(getResources()
				.getColor(R.color.menu_rl_textview_nor));
		tv_diagnose.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_navigation.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_nav_company.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_nor));
		tv_nav_home.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_nor));

		switch (id) {
		case R.id.rl_index:
			currentView = rl_index;
			currentTextView = tv_index;
			break;
		case R.id.rl_photo:
			currentView = rl_photo;
			currentTextView = tv_photo;

			break;
		case R.id.rl_travels:
			currentView = rl_travels;
			currentTextView = tv_travels;
			break;
		case R.id.rl_navigation:
			currentView = rl_navigation;
			currentTextView = tv_navigation;
			break;
		case R.id.rl_nav_home:
			currentView = rl_navigation;
			currentTextView = tv_nav_home;
			break;
		case R.id.rl_nav_company:
			currentView = rl_navigation;
			currentTextView = tv_nav_company;
			break;
		case R.id.rl_upkeep:
			currentView = rl_upkeep;
			currentTextView = tv_upkeep;
			break;
		case R.id.rl_flow:
			currentView = rl_flow;
			currentTextView = tv_flow;
			break;
		case R.id.rl_setting:
			currentView = rl_setting;
			currentTextView = tv_setting;
			break;
		case R.id.rl_health:
			currentView = rl_health;
			currentTextView = tv_health;
			break;
		case R.id.rl_violation:
			currentView = rl_violation;
			currentTextView = tv_violation;
			break;
		case R.id.rl_diagnose:
			currentView = rl_diagnose;
			currentTextView = tv_diagnose;
			break;

		default:
			break;
		}

		currentView.setSelected(true);
		currentTextView.setTextColor(getResources().getColor(
				R.color.menu_rl_textview_sel));

	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (violationFragment != null) {
			transaction.hide(violationFragment);
		}
		if (healthFragment != null) {
			transaction.hide(healthFragment);
		}
		if (upKeepFragment != null) {
			transaction.hide(upKeepFragment);
		}
		if (selfDrivingFragment != null) {
			transaction.hide(selfDrivingFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
		if (modifyPhotoFragment != null) {
			transaction.hide(modifyPhotoFragment);
		}
		if (flowFragment != null) {
			transaction.hide(flowFragment);
		}
		if (diagnoseFragment != null) {
			transaction.hide(diagnoseFragment);
		}
		// Navigation is removed rather than hidden, so it is rebuilt on its next selection; the
		// reference is parked in pendingNavigationFragment in case the caller aborts after a login
		// prompt.
		pendingNavigationFragment = navigationFragment;
		if (navigationFragment != null) {
			transaction.remove(navigationFragment);
			navigationFragment = null;
			mActivity.getSlidingMenu().setTouchModeAbove(
					SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = mActivity.getPackageManager();
		PackageInfo packInfo = null;
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(mActivity.getPackageName(),
					0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			MyLog.printStackTrace(e1);
		}
		return version;
	}

	/**
	 * Clears the static fragment references and the manager so a new menu instance starts without
	 * stale fragments; the instance-held fragments and the static views are left untouched.
	 */
	public static void resetAllFragment() {
		fragmentManager = null;
		mainFragment = null;
		violationFragment = null;
		diagnoseFragment = null;
		modifyPhotoFragment = null;
		selfDrivingFragment = null;
		navigationFragment = null;
	}

	/**
	 * Reads the saved home address; an empty one shows a toast asking the user to set it on the
	 * navigation screen, and otherwise an async geocode starts whose result lands in
	 * getLatLonPoint.
	 */
	private void goHome() {
		sharedPreferences = getActivity().getSharedPreferences(
				NavigationFragment.class.getSimpleName(), Context.MODE_PRIVATE);
		textHome = sharedPreferences.getString(HOME, "");
		address = textHome;
		if (address.equals("") || address.length() <= 0) {
			ToastUtils.showStringToast(getActivity(), "请在导航界面设置地址");
		} else {
			executeGeocoderSearchFlase(address);
		}
	}

	private void goCompany() {
		// address is shared with getLatLonPoint, which puts it into the intent, so it must hold
		// the tapped destination until the result arrives.
		address = "";
		sharedPreferences = getActivity().getSharedPreferences(
				NavigationFragment.class.getSimpleName(), Context.MODE_PRIVATE);
		textCompany = sharedPreferences.getString(COMPANY, "");
		address = textCompany;
		if (address.equals("") || address.length() <= 0) {
			ToastUtils.showStringToast(getActivity(), "请在导航界面设置地址");
		} else {
			executeGeocoderSearchFlase(address);
		}
	}

	private void executeGeocoderSearchFlase(String home) {
		String mCity = (String) SharedPreferencesUtils.getParam(getActivity(),
				"current_city", "");
		String cityCode = (String) SharedPreferencesUtils.getParam(
				getActivity(), "current_citycode", "");
		// Set before the lookup so the menu-open route chain yields; getLatLonPoint clears it.
		isNavSearching = true;
		geocoderUtil.getLatlonListener(getActivity(), home, cityCode);
		// This fragment becomes the result listener, which routes the answer to getLatLonPoint
		// rather than to the route-time chain.
		geocoderUtil.setOnGeocodeSearchListenerResult(this);
	}

	@Override
	public void getLatLonPoint(LatLonPoint latlonPoint) {
		// Cleared first so that a failed lookup also releases the background chain.
		isNavSearching = false;
		if (latlonPoint != null) {
			mLatLonPoint = latlonPoint;
			Intent intent = new Intent(getActivity(), NavMapActivity.class);
			NavAddressEntity navAddressEntity = new NavAddressEntity();
			navAddressEntity.longitude = "" + mLatLonPoint.getLongitude();
			navAddressEntity.latitude = "" + mLatLonPoint.getLatitude();
			long current = System.currentTimeMillis();
			navAddressEntity.createDate = current;
			navAddressEntity.updateDate = current;
			String addr = (String) SharedPreferencesUtils.getParam(getActivity(),
					"current_city", "");
			String cityCode = (String) SharedPreferencesUtils.getParam(
					getActivity(), "current_citycode", "");
			navAddressEntity.city = addr;
			navAddressEntity.cityCode = cityCode;
			navAddressEntity.address = address;
			navAddressEntity.cityCode = "";
			navAddressEntity.city = "";
			// Adds the destination to the address history only when that address is not stored
			// yet, which avoids duplicates.
			if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
				NavAddressDao.addNavAddress(navAddressEntity);
			}
			// NavMapActivity receives the entity under "bean" and the address text under
			// "end_address".
			intent.putExtra("bean", navAddressEntity);
			intent.putExtra("end_address", address);
			startActivity(intent);
		} else {
			ToastUtils.showStringToast(getActivity(), "定位失败,请重新设置目的地");
		}

	}

	@Override
	public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress,
			LatLonPoint latlonPoint) {

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onRouteCalculate(float distance, float time, int duration,
			int flag) {
		// Flag 1 is the home leg: show its time, then, unless a tap lookup is pending, geocode the
		// company address and route to it as the flag 2 leg.
		if (flag == 1) {
			setTime(tv_home_time, duration);
			if (isNavSearching) {
				return;
			}
			// sharedPreferences has already been set by the location callback that started this
			// chain.
			final String company = sharedPreferences.getString(COMPANY, "");
			final String addr = (String) SharedPreferencesUtils.getParam(
					Deeper.context, "current_city", "");
			String cityCode = (String) SharedPreferencesUtils.getParam(
					Deeper.context, "current_citycode", "");
			geocoderUtil.getLatlonListener(Deeper.context, company, cityCode);
			geocoderUtil
					.setOnGeocodeSearchListenerResult(new GeocoderUtil.OnGeocodeSearchListenerResult() {

						@Override
						public void getRegeocodeAddress(
								RegeocodeAddress regeocodeAddress,
								LatLonPoint latlonPoint) {

						}

						@Override
						public void getLatLonPoint(LatLonPoint latLonPoint) {
							if (latLonPoint == null) {
								return;
							}
							// Starts from the location fix that onLocationGet saved in entity.
							PositionEntity positionEntity1 = entity;
							PositionEntity positionEntity2 = new PositionEntity();
							positionEntity2.latitue = latLonPoint.getLatitude();
							positionEntity2.longitude = latLonPoint
									.getLongitude();
							positionEntity2.address = company;
							positionEntity2.city = addr;
							RouteTaskForMenu taskForMenu = RouteTaskForMenu.getInstance(
									getActivity(), 2);
							taskForMenu.setStartPoint(positionEntity1);
							taskForMenu.setEndPoint(positionEntity2);
							taskForMenu
									.addRouteCalculateListener(MenuFragment.this);
							taskForMenu.search(0);
						}
					});
		} else if (flag == 2) {
			// setTime overwrites this text at once with its formatted form.
			tv_company_time.setText(duration + "分钟");
			setTime(tv_company_time, duration);
		}
	}

	@Override
	public void onRouteCalculate(float distance, float time, int duration) {
	}

	/**
	 * Formats a minute count: 120 gives 2小时, 90 gives 1小时30分钟 and 45 gives 45分钟; zero matches the
	 * first branch and prints 0小时.
	 */
	private void setTime(TextView mTvTime, int time) {
		if (time % 60 == 0) {
			mTvTime.setText(time / 60 + "小时");
		} else if (time > 60) {
			mTvTime.setText(time / 60 + "小时" + time % 60 + "分钟");
		} else {
			mTvTime.setText(time + "分钟");
		}
	}


	/**
	 * Message codes for the live-event count; for LIVE_RUNNING, msg.obj carries the count.
	 */
	private static final int LIVE_RUNNING = 11280;
	private static final int LIVE_NO_RUNNING = 11290;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
	 * protocol's results update tv_travels_live on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LIVE_RUNNING:
					tv_travels_live.setText("·  " + msg.obj + "个活动直播中");
					break;
				case LIVE_NO_RUNNING:
					String live = (String) msg.obj;
					// The no-live case always shows 0, whatever msg.obj holds.
					tv_travels_live.setText("·  0个活动直播中");
					break;
			}
		}
	};

	/**
	 * Starts true; confirmGPS sets it to false so the GPS prompt is shown only once per instance.
	 */
	private boolean isOpenGpsDialog = true;
	void confirmGPS(){
		isOpenGpsDialog = false;
		// Allow opens the location settings with request code 1010, and deny just closes the
		// dialog; neither choice re-arms the prompt.
		new AlertDialog.Builder(getActivity()).setMessage(R.string.tip_usegps).setTitle(R.string.app_name)
				.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//前往开启定位请求码
						GPSHelper.openGPSSetting(getActivity(),1010);
					}
				})
				.setNegativeButton(R.string.noallow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
