/*
 * Runs a vehicle health check and lists past check results. Tapping the progress ring sends a
 * request to the first URL through HealthCheckProtocol. A CHECK_RESULT_SUCCESS reply with code 1
 * starts a background thread that polls the second URL every 3 seconds until the five values leave
 * the INIT state, or until 120 seconds pass. That thread posts RESULT_SUCCESS or RESULT_FAIL to
 * mHandler on the UI thread. The handler checks each value against the HealthAdapter ranges and
 * drives the ShareCircleProgress animation, whose listeners update the header icons and open
 * HealthDetailsActivity. A broadcast with isRefresh then adds the finished run to the top of the
 * list and saves it through CarCheckDao.
 */
package com.belroria.carinternet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.HealthDetailsActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.adapter.HealthAdapter;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarCheck;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.protocol.HealthCheckProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.IOUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.draw.ShareCircleProgress;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆体检界面
 */
@SuppressWarnings("deprecation")
public class HealthFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener {

	/**
	 * Set in onCreate by casting the host activity, so the fragment must be hosted by MainActivity
	 * or onCreate throws ClassCastException.
	 */
	private MainActivity mContext;
	private static final String TAG="HealthFragment";
	public static final int RESULT_FAIL=100;//获取体检服务器失败
	public static final int RESULT_SUCCESS=200;//获取体检服务器成功
	/**
	 * The handler must receive CHECK_RESULT_SUCCESS with an Integer in msg.obj; the other two
	 * codes carry no payload.
	 */
	public static final int CHECK_RESULT_FAIL=300;
	public static final int CHECK_RESULT_SUCCESS=400;
	public static final int CHECK_RESULT_FINISH=500;
	/**
	 * Status markers compared against each value read while polling; NULL marks a value that
	 * counts as normal.
	 */
	private static final String INIT="INIT";
	private static final String FAIL="FAIL";
	private static final String NULL="NULL";
	/**
	 * Both URLs share the same host, taken from a system property with a default; the first starts
	 * a check and the second is polled for its result.
	 */
	private String testUrl1="http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/healthcheck";
	private String testUrl2="http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/healthresult";
	private ImageView iv_top_left_menu,iv_detection,iv_detectioning,iv_power,iv_trouble,iv_cooling,iv_exhaust,iv_null,
		iv_power_red,iv_trouble_red,iv_cooling_red,iv_exhaust_red;
	private TextView tv_detectionNum;
	private FrameLayout fl_progress;
	private View listHeaderView;
	private XListView lv_health;
	private HealthAdapter mAdapter;
	private ShareCircleProgress progress;//圆形进度条控件
	/**
	 * Raw strings from the latest poll, read and written by both the polling thread and the UI
	 * thread; the broadcast receiver copies them into a CarCheck.
	 */
	private String dy_value,lqy_value,jqmkd_value,ycgq_value,error_no;
	private List<CarCheck> listCarCheck;
	private int screenWidth;
	private DisplayMetrics dm;
	private MyReceiver receiver;
	private User user;
	private String odbId;
	private LinearLayout linlay_null_odb;
	private ImageView iv_add_odb;

	private long startTime,endTime;
	/**
	 * Normal flags for the values above; true means in range or absent, and false shows the
	 * matching red marker.
	 */
	private boolean b_dy_value,b_lqy_value,b_jqmkd_value,b_ycgq_value,b_error_no;
	private boolean isClick=true;
	/**
	 * Volatile because onPause and the handler clear it on the UI thread while the polling thread
	 * reads it.
	 */
	private volatile boolean isLooper=true;
	/**
	 * While true, both progress listeners only hide the red markers. Tapping the ring sets it to
	 * false, and it goes back to true once a result opens the details screen.
	 */
	private boolean isFirstInto=true;
	private boolean isBack=false;
	/**
	 * Last whole percent reached by the start animation; RESULT_SUCCESS resumes the final
	 * animation from this value.
	 */
	private int falseTempNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=(MainActivity)getActivity();
		receiver=new MyReceiver();
		// Registered on the activity and unregistered in onDestroy, so these two calls must stay
		// paired.
		getActivity().registerReceiver(receiver, new IntentFilter("com.belroria.carinternet.fragment.HealthFragment"));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_health, null);
		// The screen width must be known before initView, because
		// dynamicLayout_ShareCircleProgress reads it.
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		initView(view);
		return view;
	}
	/**
	 * 根据不同分辨率设置ShareCircleProgress半径
	 */
	private void dynamicLayout_ShareCircleProgress() {
		// Chooses the first width tier that fits; for example, a width of 1080 gives 225/200 and
		// 800 gives 150/130.
		int radius=0;
		int middle_radius=0;
		if (screenWidth>=1440) {
			radius=280;
			middle_radius=250;
		}else if (screenWidth>=1080){
			radius=225;
			middle_radius=200;
		}else if (screenWidth>=720) {
			radius=150;
			middle_radius=130;
		}else if (screenWidth>=540) {
			radius=125;
			middle_radius=105;
		}else{//用于减小尺寸
			radius=100;
			middle_radius=80;
		}
		progress.changeSize(radius, middle_radius);
	}
	private void initView(View view) {
		iv_top_left_menu=(ImageView)view.findViewById(R.id.iv_left_menu);
		iv_top_left_menu.setOnClickListener(this);
		listHeaderView=LayoutInflater.from(mContext).inflate(R.layout.list_health_header, null);
		lv_health=(XListView)view.findViewById(R.id.lv_health);
		lv_health.setPullRefreshEnable(false);
		lv_health.setPullLoadEnable(true);
		lv_health.setXListViewListener(this);
		// The header is added as non-selectable, which shifts the data rows down in list
		// positions.
		lv_health.addHeaderView(listHeaderView,null,false);
		iv_power=(ImageView)listHeaderView.findViewById(R.id.iv_power);
		iv_trouble=(ImageView)listHeaderView.findViewById(R.id.iv_trouble);
		iv_cooling=(ImageView)listHeaderView.findViewById(R.id.iv_cooling);
		iv_exhaust=(ImageView)listHeaderView.findViewById(R.id.iv_exhaust);
		fl_progress=(FrameLayout)listHeaderView.findViewById(R.id.fl_progress);
		progress=(ShareCircleProgress)listHeaderView.findViewById(R.id.progress);
		dynamicLayout_ShareCircleProgress();
		iv_detection=(ImageView)listHeaderView.findViewById(R.id.iv_detection);
		iv_detectioning=(ImageView)listHeaderView.findViewById(R.id.iv_detectioning);
		tv_detectionNum=(TextView)listHeaderView.findViewById(R.id.tv_detectionNum);
		iv_power_red=(ImageView)listHeaderView.findViewById(R.id.iv_power_red);
		iv_trouble_red=(ImageView)listHeaderView.findViewById(R.id.iv_trouble_red);
		iv_cooling_red=(ImageView)listHeaderView.findViewById(R.id.iv_cooling_red);
		iv_exhaust_red=(ImageView)listHeaderView.findViewById(R.id.iv_exhaust_red);
		iv_null=(ImageView)listHeaderView.findViewById(R.id.iv_null_health);
		linlay_null_odb=(LinearLayout)listHeaderView.findViewById(R.id.linlay_null_odb);
		iv_add_odb=(ImageView)listHeaderView.findViewById(R.id.iv_add_odb);
		
		iv_power.setOnClickListener(this);
		iv_trouble.setOnClickListener(this);
		iv_cooling.setOnClickListener(this);
		iv_exhaust.setOnClickListener(this);
		iv_add_odb.setOnClickListener(this);
		fl_progress.setOnClickListener(this);
		
		// The adapter keeps this same list, so every clear or add below is followed by
		// notifyDataSetChanged.
		listCarCheck=CarCheckDao.getCarLocusListSort();
		mAdapter=new HealthAdapter(mContext, listCarCheck);
		lv_health.setAdapter(mAdapter);
		
		//获取用户信息
		user=UserDao.getUser();
		if (user!=null) {
			odbId=user.obdid;
		}

		// No bound device: show the bind prompt and empty the history list.
		if (odbId==null||odbId.length()==0) {//没有绑定ODB
			linlay_null_odb.setVisibility(View.VISIBLE);
			iv_null.setVisibility(View.GONE);
			listCarCheck.clear();
			mAdapter.notifyDataSetChanged();
		}else {//已经绑定OBD
			if (listCarCheck!=null&&listCarCheck.size()>0) {//绑定OBD,并且有数据
				iv_null.setVisibility(View.GONE);
				mAdapter=new HealthAdapter(mContext, listCarCheck);
				lv_health.setAdapter(mAdapter);
			}else {//绑定OBD,没有有数据
				lv_health.stopLoadMore();
				lv_health.removeFootView();
				if (odbId!=null&&odbId.length()!=0){//如果OBD存在，代表已经绑定
					iv_null.setVisibility(View.VISIBLE);//设置提示无数据
				}else {
					iv_null.setVisibility(View.INVISIBLE);//设置不提示
				}
			}
		}
		
		// Idle state: the ring starts at 0 with the final-result listener attached.
		progress.initView(0, 100, 1000, false, big_listener1);
		
		lv_health.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The code treats the first two positions as non-data rows, so position 2 maps to
				// listCarCheck.get(0).
				if ((position-2)>=0 && (position-2)<listCarCheck.size()) {
					CarCheck carCheck=listCarCheck.get(position-2);
					Intent intent=new Intent(getActivity(), HealthDetailsActivity.class);
					// check_time is stored in seconds (the receiver writes startTime/1000), so it
					// is scaled to milliseconds for formatting.
					long time=carCheck.check_time;
					String timeDate=DateUtil.getYEARMONTHDATE(time*1000);
					intent.putExtra("time", timeDate);
					String tmp_dy_value=carCheck.dy_sys;
					String tmp_lqy_value=carCheck.lq_sys;
					String tmp_jqmkd_value=carCheck.jq_sys;
					String tmp_ycgq_value=carCheck.pf_sys;
					String tmp_error_no=carCheck.error_no;
					
					boolean tmp_b_dy_value,tmp_b_lqy_value,tmp_b_jqmkd_value,tmp_b_ycgq_value,tmp_b_error_no;
					
					// A NULL or empty value counts as normal. Any other value is parsed with 0.0
					// as the fallback and then range-checked.
					if ("NULL".equals(tmp_dy_value)||"".equals(tmp_dy_value)) {
						tmp_b_dy_value=true;
					}else {
						double dy_value_double=NumberUtil.parseDouble(tmp_dy_value,0.0);
						tmp_b_dy_value=isDYNormal(dy_value_double);
					}
					if ("NULL".equals(tmp_lqy_value)||"".equals(tmp_lqy_value)) {
						tmp_b_lqy_value=true;
					}else {
						double lqy_value_double=NumberUtil.parseDouble(tmp_lqy_value,0.0);
						tmp_b_lqy_value=isLQNormal(lqy_value_double);
					}
					if ("NULL".equals(tmp_jqmkd_value)||"".equals(tmp_jqmkd_value)) {
						tmp_b_jqmkd_value=true;
					}else {
						double jqmkd_value_double=NumberUtil.parseDouble(tmp_jqmkd_value,0.0);
						tmp_b_jqmkd_value=isJQNormal(jqmkd_value_double);
					}
					if ("NULL".equals(tmp_ycgq_value)||"".equals(tmp_ycgq_value)) {
						tmp_b_ycgq_value=true;
					}else {
						double ycgq_value_double=NumberUtil.parseDouble(tmp_ycgq_value,0.0);
						tmp_b_ycgq_value=isYCGNormal(ycgq_value_double);
					}
					// Any non-empty error code other than NULL marks the fault system as abnormal.
					if ("NULL".equals(tmp_error_no)||"".equals(tmp_error_no)) {
						tmp_b_error_no=true;
					}else {
						tmp_b_error_no=false;
					}
					
					// Each lineN flag travels with its raw value; currentJumpHealthDetails uses
					// the same keys.
					intent.putExtra("line1", tmp_b_error_no);
					intent.putExtra("error",tmp_error_no);
					intent.putExtra("line2", tmp_b_dy_value);
					intent.putExtra("dy_sys",tmp_dy_value);
					intent.putExtra("line3", tmp_b_jqmkd_value);
					intent.putExtra("jq_sys", tmp_jqmkd_value);
					intent.putExtra("line4", tmp_b_lqy_value);
					intent.putExtra("lq_sys", tmp_lqy_value);
					intent.putExtra("line5", tmp_b_ycgq_value);
					intent.putExtra("pf_sys", tmp_ycgq_value);
					intent.putExtra("isBack", false);
					mContext.startActivity(intent);
				}
			}
			
		});
	}

	/**
	 * Runs handleMessage on the thread that builds the fragment, so the polling thread's messages
	 * are handled on the UI thread.
	 */
	private Handler mHandler=new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				// Posted on timeout, on a FAIL status or on a request error. It still classifies
				// whatever values were last read and opens the details screen with them.
				case RESULT_FAIL://体检失败
					ToastUtils.showStringToast(mContext, "体检结束（某些项可能不支持）");
					setHealthCanClick();
					checkFailResetView();
					progress.stopCartoom();
					progress.initView(0, 100, 1000, false, big_listener1);
					
					if (NULL.equals(dy_value)||"".equals(dy_value)) {
						b_dy_value=true;
					}else {
						double dy_index_double=NumberUtil.parseDouble(dy_value,0.0);
						b_dy_value=isDYNormal(dy_index_double);
					}
					
					if (NULL.equals(lqy_value)||"".equals(lqy_value)) {
						b_lqy_value=true;
					}else {
						double lqy_index_double=NumberUtil.parseDouble(lqy_value,0.0);
						b_lqy_value=isLQNormal(lqy_index_double);
					}
					
					if (NULL.equals(jqmkd_value)||"".equals(jqmkd_value)) {
						b_jqmkd_value=true;
					}else {
						double jqmkd_index_double=NumberUtil.parseDouble(jqmkd_value,0.0);
						b_jqmkd_value=isJQNormal(jqmkd_index_double);
					}
					
					if (NULL.equals(ycgq_value)||"".equals(ycgq_value)) {
						b_ycgq_value=true;
					}else {
						double ycgq_index_double=NumberUtil.parseDouble(ycgq_value,0.0);
						b_ycgq_value=isYCGNormal(ycgq_index_double);
					}
					
					if (NULL.equals(error_no)||"".equals(error_no)) {
						b_error_no=true;
					}else {
						b_error_no=false;
					}
					// isBack=true is sent with the details intent; isFirstInto=true stops the
					// listeners from redrawing icons.
					isBack=true;
					isFirstInto=true;
					currentJumpHealthDetails();
					break;
				case RESULT_SUCCESS://体检成功
					// Stops the polling loop before the flags are computed and the final animation
					// starts.
					isLooper=false;
					
					if (NULL.equals(dy_value)||"".equals(dy_value)) {
						b_dy_value=true;
					}else {
						double dy_index_double=NumberUtil.parseDouble(dy_value,0.0);
						b_dy_value=isDYNormal(dy_index_double);
					}
					
					if (NULL.equals(lqy_value)||"".equals(lqy_value)) {
						b_lqy_value=true;
					}else {
						double lqy_index_double=NumberUtil.parseDouble(lqy_value,0.0);
						b_lqy_value=isLQNormal(lqy_index_double);
					}
					
					if (NULL.equals(jqmkd_value)||"".equals(jqmkd_value)) {
						b_jqmkd_value=true;
					}else {
						double jqmkd_index_double=NumberUtil.parseDouble(jqmkd_value,0.0);
						b_jqmkd_value=isJQNormal(jqmkd_index_double);
					}
					
					if (NULL.equals(ycgq_value)||"".equals(ycgq_value)) {
						b_ycgq_value=true;
					}else {
						double ycgq_index_double=NumberUtil.parseDouble(ycgq_value,0.0);
						b_ycgq_value=isYCGNormal(ycgq_index_double);
					}
					
					if (NULL.equals(error_no)||"".equals(error_no)) {
						b_error_no=true;
					}else {
						b_error_no=false;
					}
					
					progress.stopCartoom();
					// Resumes from where the start animation stopped; for example, if it stopped
					// at 40%, the ring runs from 40 to 100 and big_listener1 opens the details at
					// 100.
					progress.initView(falseTempNumber, 100, 100, true, big_listener1);
					break;
				case CHECK_RESULT_FAIL:
					setHealthCanClick();
					ToastUtils.showStringToast(mContext, "体检失败,请重新体检");
					checkFailResetView();
					break;
				case CHECK_RESULT_SUCCESS:
					// Per the toasts, code 1 means the box is collecting data, code 2 means
					// failure, and any other code asks for the car to idle.
					Integer result=(Integer)msg.obj;
					if (1==result) {
						ToastUtils.showStringToast(mContext, "正在连接智能盒子获取体检数据");
						loopODBData();
					}else if (2==result) {
						ToastUtils.showStringToast(mContext, "体检失败");
						setHealthCanClick();
						checkFailResetView();
						progress.stopCartoom();
					}else {
						ToastUtils.showStringToast(mContext, "请在车辆怠速状态下进行体检");
						setHealthCanClick();
						checkFailResetView();
						progress.stopCartoom();
					}
					break;
				case CHECK_RESULT_FINISH://体检结束状态可再点击体检
					setHealthCanClick();
					break;
				}

			};
		};
		/**
		 * Drives the ring while polling. At 1% it resets all four icons to their "2" images, then
		 * switches each one to its "1" image at 2, 27, 52 and 77.
		 */
		ShareCircleProgress.OnChangeListening big_listenerStart=new ShareCircleProgress.OnChangeListening() {
			
			@Override
			public void changeListening(double number) {
				if (isFirstInto) {
					iv_power_red.setVisibility(View.GONE);
					iv_cooling_red.setVisibility(View.GONE);
					iv_exhaust_red.setVisibility(View.GONE);
					iv_trouble_red.setVisibility(View.GONE);
				}else {
					if (number>0) {
						BigDecimal bigDecimal=new BigDecimal(number);
						// Rounds down to two decimals and then truncates; for example, 26.999
						// becomes 26.99 and then 26.
						falseTempNumber=bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR).intValue();
					}else {
						falseTempNumber=0;
					}
					if (falseTempNumber==1) {
						iv_power.setImageResource(R.drawable.power_system2);
						iv_cooling.setImageResource(R.drawable.cooling_system2);
						iv_exhaust.setImageResource(R.drawable.exhaust_system2);
						iv_trouble.setImageResource(R.drawable.trouble_system2);
					}
					tv_detectionNum.setText(falseTempNumber+"%");
					if (falseTempNumber==2) {
						iv_power.setImageResource(R.drawable.power_system1);
					}else if (falseTempNumber==27) {
						iv_cooling.setImageResource(R.drawable.cooling_system1);
					}else if (falseTempNumber==52) {
						iv_exhaust.setImageResource(R.drawable.exhaust_system1);
					}else if (falseTempNumber==77) {
						iv_trouble.setImageResource(R.drawable.trouble_system1);
					}
				}
			}
		};
		/**
		 * Drives the final run to 100 using the same icon thresholds. At 100 it opens the details
		 * screen and shows a red marker for each system whose flag is false.
		 */
		ShareCircleProgress.OnChangeListening big_listener1=new ShareCircleProgress.OnChangeListening() {
			@Override
			public void changeListening(double number) {
				if (isFirstInto) {
					iv_power_red.setVisibility(View.GONE);
					iv_cooling_red.setVisibility(View.GONE);
					iv_exhaust_red.setVisibility(View.GONE);
					iv_trouble_red.setVisibility(View.GONE);
				}else {
					int tempNumber=0;
					if (number>0) {
						BigDecimal bigDecimal=new BigDecimal(number);
						tempNumber=bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR).intValue();
					}else {
						tempNumber=0;
					}
					tv_detectionNum.setText(tempNumber+"%");
					if (tempNumber==2) {
						iv_power.setImageResource(R.drawable.power_system1);
					}else if (tempNumber==27) {
						iv_cooling.setImageResource(R.drawable.cooling_system1);
					}else if (tempNumber==52) {
						iv_exhaust.setImageResource(R.drawable.exhaust_system1);
					}else if (tempNumber==77) {
						iv_trouble.setImageResource(R.drawable.trouble_system1);
					}else if (tempNumber==100) {
						isBack=true;
						isFirstInto=true;
						currentJumpHealthDetails();
					}
					// Checks the displayed text, so this branch runs on the same callback that set
					// it to 100%.
					if ("100%".equals(tv_detectionNum.getText().toString().trim())) {
						iv_detection.setVisibility(View.VISIBLE);
						iv_detectioning.setVisibility(View.GONE);
						tv_detectionNum.setVisibility(View.GONE);
						
						if (b_dy_value) {
							iv_power_red.setVisibility(View.GONE);
						}else {
							iv_power_red.setVisibility(View.VISIBLE);
						}
						if (b_error_no) {
							iv_trouble_red.setVisibility(View.GONE);
						}else {
							iv_trouble_red.setVisibility(View.VISIBLE);
						}
						if (b_lqy_value) {
							iv_cooling_red.setVisibility(View.GONE);
						}else {
							iv_cooling_red.setVisibility(View.VISIBLE);
						}
						if (b_ycgq_value) {
							iv_exhaust_red.setVisibility(View.GONE);
						}else {
							iv_exhaust_red.setVisibility(View.VISIBLE);
						}
						setHealthCanClick();
						// Reset so the next check's final animation starts from 0 unless the start
						// animation advances it again.
						falseTempNumber=0;
					}else {
						iv_detection.setVisibility(View.GONE);
						iv_detectioning.setVisibility(View.VISIBLE);
						tv_detectionNum.setVisibility(View.VISIBLE);
						iv_exhaust_red.setVisibility(View.GONE);
						iv_trouble_red.setVisibility(View.GONE);
						iv_cooling_red.setVisibility(View.GONE);
						iv_power_red.setVisibility(View.GONE);
					}
				}
			}
		};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		// Ends polling after the current sleep and unlocks the ring, so leaving the screen cancels
		// a check in progress.
		isLooper=false;
		setHealthCanClick();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_menu:
			mContext.getSlidingMenu().toggle();
			break;
		case R.id.iv_add_odb:
			Intent intent=new Intent(mContext, BindOBDActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_power:
			// An icon tap opens the details only when its red marker is showing, that is, after a
			// check flagged that system.
			if (iv_power_red.getVisibility()==View.VISIBLE) {
				currentJumpHealthDetails();
			}
			break;
		case R.id.iv_trouble:
			if (iv_trouble_red.getVisibility()==View.VISIBLE) {
				currentJumpHealthDetails();
			}
			break;
		case R.id.iv_cooling:
			if (iv_cooling_red.getVisibility()==View.VISIBLE) {
				currentJumpHealthDetails();
			}
			break;
		case R.id.iv_exhaust:
			if (iv_exhaust_red.getVisibility()==View.VISIBLE) {
				currentJumpHealthDetails();
			}
			break;
		case R.id.fl_progress:
			// Enables the listeners' updates. The header reset below runs even while a check is
			// locked out by isClick.
			isFirstInto=false;
			if (isClick) {//用户正确点击
				if (CommonUtils.hasNetWork(mContext)) {
					setHealthCannotClick();
					getHttpData();
				}else{
					ToastUtils.showStringToast(mContext, "请检查您的网络状态");
					setHealthCanClick();
				}
			}
			iv_detection.setVisibility(View.GONE);
			iv_detectioning.setVisibility(View.VISIBLE);
			tv_detectionNum.setVisibility(View.VISIBLE);
			tv_detectionNum.setText("0%");
			iv_exhaust_red.setVisibility(View.GONE);
			iv_trouble_red.setVisibility(View.GONE);
			iv_cooling_red.setVisibility(View.GONE);
			iv_power_red.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void onRefresh() {
	}

	boolean firstShow=true;
	@Override
	public void onLoadMore() {
		lv_health.stopLoadMore();
		lv_health.removeFootView();
		// Shows the toast at most once per fragment instance, and only when history exists.
		if (firstShow&&listCarCheck.size()>0) {
			ToastUtils.showStringToast(mContext, "已经没有更多数据内容");
			firstShow=false;
		}
	}
	private void currentJumpHealthDetails() {
		Intent intent=new Intent(mContext, HealthDetailsActivity.class);
		// startTime is set in milliseconds when polling starts; it stays 0 if no poll has run yet.
		String timeDate=DateUtil.getYEARMONTHDATE(startTime);
		intent.putExtra("time", timeDate);
		intent.putExtra("line1",b_error_no);
		intent.putExtra("error", error_no);
		intent.putExtra("line2", b_dy_value);
		intent.putExtra("dy_sys", dy_value);
		intent.putExtra("line3", b_jqmkd_value);
		intent.putExtra("jq_sys", jqmkd_value);
		intent.putExtra("line4", b_lqy_value);
		intent.putExtra("lq_sys", lqy_value);
		intent.putExtra("line5", b_ycgq_value);
		intent.putExtra("pf_sys", ycgq_value);
		if (isBack) {
			intent.putExtra("isBack",true);
		}else {
			intent.putExtra("isBack",false);
		}
		mContext.startActivity(intent);
	}
	
	private void getHttpData(){
		// HealthCheckProtocol reports back to mHandler with CHECK_RESULT_* codes.
		new HealthCheckProtocol(testUrl1, mHandler).execute();
	}
	private void loopODBData(){
		progress.initView(0, 100, 1000, true, big_listenerStart);//充值100%时间为1000毫秒
		isLooper=true;
		new Thread(){
			@Override
			public void run() {
				// The start of this run, used for the 120 s timeout, the details date and the
				// saved check_time.
				startTime=System.currentTimeMillis();
				setHealthCannotClick();
				while (isLooper) {
					try {
						// Sleeps first, then rechecks the flag, so a stop during the 3 s wait
						// sends no further request.
						sleep(3000);
					} catch (InterruptedException e1) {
						MyLog.printStackTrace(e1);
					}
					if (!isLooper) {
						break;
					}
					HttpURLConnection conn=null;
					try {
						URL url=new URL(testUrl2);
						conn=(HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						// A non-200 response sends nothing, and the loop keeps polling until the
						// timeout.
						if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
							InputStream in=conn.getInputStream();
							String content;
							try {
								content=IOUtils.toString(in);
							} finally {
								in.close();
							}
							JSONObject response=new JSONObject(content);
							if (response!=null&&!"".equals(response.toString())) {
								dy_value=response.optString("ATRV");
								lqy_value=response.optString("ATM105");
								jqmkd_value=response.optString("ATM145");
								ycgq_value=response.optString("ATM115");
								error_no=response.optString("ATDTC");
								// If any value is still INIT, polling continues. If all five have
								// left INIT and none is FAIL, the run succeeds; otherwise it
								// fails.
								if (!INIT.equals(dy_value)&&!INIT.equals(lqy_value)
									&&!INIT.equals(jqmkd_value)&&!INIT.equals(ycgq_value)&&!INIT.equals(error_no)) {//不为初始化状态
									if (!FAIL.equals(dy_value)&&!FAIL.equals(lqy_value)
										&&!FAIL.equals(jqmkd_value)&&!FAIL.equals(ycgq_value)&&!FAIL.equals(error_no)) {
										Message msg = Message.obtain();
										msg.what = RESULT_SUCCESS;
										mHandler.sendMessage(msg);
										isLooper=false;
									}else {//直接判断为体检失败
										sendMsgFAIL();
										isLooper=false;
									}
								}
							}
						}
					} catch (MalformedURLException e) {
						MyLog.printStackTrace(e);
						sendMsgFAIL();
					} catch (IOException e) {
						MyLog.printStackTrace(e);
						sendMsgFAIL();
					} catch (JSONException e) {
						MyLog.printStackTrace(e);
						sendMsgFAIL();
					} finally {
						if (conn!=null) {
							conn.disconnect();
						}
					}
					endTime=System.currentTimeMillis();
					// Checked after every poll against 120000 ms. Each cycle is at least 3 s, so
					// about 40 cycles at most.
					if ((endTime-startTime)>1000*120) {
						MyLog.e(TAG, "体检超时-----------2分钟------体检失败------");
						sendMsgFAIL();
						isLooper=false;
					}
					
				}
			}
		}.start();
		
	}
	private void sendMsgFAIL(){
		Message msg = Message.obtain();
		msg.what = RESULT_FAIL;
		mHandler.sendMessage(msg);
	}
	/**
	 * Sets both the flag and the view's clickability so the ring's state and its clicks stay in
	 * step.
	 */
	public void setHealthCanClick() {
		isClick=true;
		fl_progress.setClickable(true);
	}
	public void setHealthCannotClick() {
		isClick=false;
		fl_progress.setClickable(false);
	}
	private boolean isDYNormal(Double dy_sys){
		// Both bounds are inclusive; isLQNormal instead uses a single strict upper limit.
		return (dy_sys>=HealthAdapter.DY_SMALL&&dy_sys<=HealthAdapter.DY_LARGE)?true:false;
	}
	private boolean isJQNormal(Double jq_sys){
		return (jq_sys>=HealthAdapter.JQ_SMALL&&jq_sys<=HealthAdapter.JQ_LARGE)?true:false;
	}
	private boolean isLQNormal(Double lq_sys){
		return (lq_sys<HealthAdapter.LQ)?true:false;
	}
	private boolean isYCGNormal(Double pf_sys){
		return (pf_sys>=HealthAdapter.PF_SMALL&&pf_sys<=HealthAdapter.PF_LARGE)?true:false;
	}
	/**
	 * Returns the header to its idle detection icon and hides the percentage.
	 */
	private void checkFailResetView() {
		iv_detection.setVisibility(View.VISIBLE);
		iv_detectioning.setVisibility(View.GONE);
		tv_detectionNum.setVisibility(View.GONE);
	}
	/**
	 * When isRefresh is true, saves the latest run as a CarCheck with id -1 and check_time in
	 * seconds. It inserts it at index 0 so it appears at the top of the list, then persists it.
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isRefresh=intent.getBooleanExtra("isRefresh", false);
			if (isRefresh) {
				isBack=false;
				iv_null.setVisibility(View.GONE);
				CarCheck carCheck=new CarCheck();
				carCheck.check_time=startTime/1000;
				carCheck.error_no=error_no;
				carCheck.dy_sys=dy_value;
				carCheck.jq_sys=jqmkd_value;
				carCheck.lq_sys=lqy_value;
				carCheck.pf_sys=ycgq_value;
				carCheck.id=-1;
				carCheck.userid=UserDao.getUser().userid;
				listCarCheck.add(0, carCheck);
				mAdapter.notifyDataSetChanged();//通知数据刷新
				CarCheckDao.addCarCheckDao(carCheck);
			}
		}
	}
}
