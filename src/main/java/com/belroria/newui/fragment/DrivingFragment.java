/*
 * Runs the home driving screen for a car box. It shows connection, driving, parking-protection and
 * remote-monitoring states, along with monthly mileage and fuel totals, a tappable trip timeline,
 * an activity carousel and data-plan usage. After initView picks a starting state, getStatus polls
 * ObdEntity every 2 s on a Timer thread and posts STATUS_CHANGE to mHandler, which calls
 * initStatus on the main thread to rebuild the matching panel. The fields status, lastStatus, num,
 * isOpenMonitoring and isCloseMonitoring are shared between that poll thread and the UI thread.
 * Network protocols started in getData, getFlow and onClick report back through mHandler.
 * onDestroy saves lastStatus into ObdEntity.obdLastStatus so the next instance starts from it.
 */
package com.belroria.newui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pers.medusa.circleindicator.widget.CircleIndicator;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.HistoryShareA;
import com.belroria.carinternet.activity.MyHistoryDataActivity;
import com.belroria.carinternet.activity.StopPlaceActivity;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.activity.WalkLineInfoActivity;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.dao.DictDataDao;
import com.belroria.carinternet.entity.DictData;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.dao.MonitorPeriodDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CarViolation;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyScrollView;
import com.belroria.flows.activiity.FlowPackageActivity;
import com.belroria.flows.protocol.PackageTrafficProtocol;
import com.belroria.monitor.activity.MonitorLiveActivity;
import com.belroria.monitor.bean.MonitorConfig;
import com.belroria.monitor.protocol.GetCameraIdProtocol;
import com.belroria.monitor.protocol.GetMonitorPeriodProtocol;
import com.belroria.monitor.protocol.MonitorAliveProtocol;
import com.belroria.monitor.protocol.MonitorGetAllConfigProtocol;
import com.belroria.monitor.protocol.PublishBelroriaProtocol;
import com.belroria.newui.activiity.ContentActivity;
import com.belroria.newui.activiity.GPSPrivateSettingActivity;
import com.belroria.newui.activiity.MapActivity;
import com.belroria.newui.activiity.SettingActivity;
import com.belroria.newui.bean.BlueToothEntity;
import com.belroria.newui.view.DashboardView;
import com.belroria.newui.view.ProgressView;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.adapter.SquareHeaderAdapter;
import com.belroria.square.protocol.TravelProtocol;
import com.belroria.zijiayou.entity.ActionInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新驾驶界面
 */
public class DrivingFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener,
        MyScrollView.ScrollViewListener {

    private final static String TAG = "DrivingFragment";
    private RelativeLayout rl_seting, rl_monitor, rl_location, rl_mile,
            rl_oil, rl_flow, rl_photo, rl_monitor_data, rl_health, rl_upkeep, rl_viol, rl_navig;
    private RelativeLayout rl_camera;
    private RelativeLayout rl_bottom, rl_index, rl_live, rl_viol1, rl_navig1;
    private RelativeLayout rl_scrollView;
    /**
     * Message code the poll sends once, while the phone is on the car WiFi and the camera is
     * online. mHandler reacts by opening VideoLiveActivity with request code 100.
     */
    private static final int IS_ONLINE = 1000;
    private TextView tv_reminder, tv_status, tv_status_time;
    private LinearLayout li_top, li_menu_two, status_running;
    private LinearLayout linlay_bottom, ll_status_online;
    private LinearLayout li_one, li_two;
    private RelativeLayout status_monitor, rl_status_not_online, status_stop;
    private ImageView fail_left, fail_right;
    private DashboardView dashboardView;
    private ProgressView progressView_left, progressView_right;
    private ImageView img_more, iv_monitor, iv_car, iv_up_wifi, iv_down_wifi,
            dian_stop, iv_status;
    private TextView tv_unit, tv_mile, tv_oil, tv_flow, tv_connec_status, tv_title, tv_v_num, tv_carlogname,
            tv_flow_notification_point, tv_monitor_notification_point;
    private MyScrollView scrollView;
    private HorizontalScrollView scrollView_horizontal;
    //启动监控倒计时
    private TextView tv_actionTime;
    private ImageView iv_zjb_slider;
    private ImageView minitor_ring, minitor_dian, status_protect, img, iv_carlog;
    private float scaleX, scaleY;
    private int sizeDate;
    private List<CarLocus> listCarLocus;
    private String userid;
    private String wifiName;
    private Resources mResource;
    /**
     * Levels returned by computeLowVoltageLevelForDB. initStatus acts only on NORMAL and
     * EMERGENCY, by showing the parking-protection panel instead of the offline reason.
     */
    private final static int LOW_VOLTAGE_LEVEL_NOTHING = 1; // 默认，没有任何
    public final static int LOW_VOLTAGE_LEVEL_NORMAL = 2; // 正常
    public final static int LOW_VOLTAGE_LEVEL_EMERGENCY = 3; // 紧急
    private final static int LOW_VOLTAGE_LEVEL_OFFLINE = 4; // 设备离线
    /**
     * Latest result of computeLowVoltageLevelForDB, refreshed each time initStatus handles an
     * offline or protected status.
     */
    private int low_level;
    /**
     * Status captions and time prefixes, loaded from string resources in initView. The *_TIME
     * prefixes are joined with a formatted duration in the status helpers.
     */
    private String STATUE_DRIVING, STATUE_STOP,
            STATUE_PROTECTED_RED, STATUE_PROTECTED_YELLOW, STATUE_DRIVING_TIME, STATUE_STOP_TIME,
            STATUE_MONITORING, STATUE_MONITOR_TIME, STATUE_PROTECTED_TIME,
            STATUE_MONITOR_OPEN, STATUE_MONITOR_CLOSE;
    /**
     * Codes for initStatus.
     */
    private final int HardwareStatusConnecting = 0;//连接中
    private final int HardwareStatusUnConnected = 1;//连接失败
    private final int HardwareStatusDriving = 2;//驾驶中
    private final int HardwareStatusStopAndNotMonitoring = 3;//停止状态，未开启监控
    private final int HardwareStatusStopAndMonitoring = 4;//停止状态，已开启监控
    private final int HardwareStatusStopAndProtected = 5;//停车保护状态
    private final int HardwareStatusOffline = 6;//离线状态
    private final int HardwareStatusUnSupport = 7;//版本过低，不支持
    private final int HardwareStatusUnBindObd = 8;//OBD未绑定
    private final int HardwareStatusUnLogin = 9;//用户未登陆
    private final int HardwareStatusUnMatch = 10;//账户与设备不匹配
    private final int HardwareStatusOpeningMonitoring = 11;//正在开启监控
    private final int HardwareStatusClosingMonitoring = 12;//正在关闭监控
    private final int HardwareStatusStop48 = 13;//停车超过48小时
    /**
     * Command name sent by PublishBelroriaProtocol for both starting and stopping monitoring.
     * TYPE_START or TYPE_STOP, passed as the string "0" or "1", tells the two apart.
     */
    public static final String REQUEST_CTRLMONITOR = "request_ctrlmonitor";
    /**
     * Posted by the poll while ObdEntity reports a flow limit and flowLimitedSend is set. The
     * handler shows the limit dialog once and clears that flag.
     */
    private final int MSG_FLOW_LIMIT_FROM_OBD = 100010;
    /**
     * Set to 1 in initView and passed unchanged to PackageTrafficProtocol in getFlow.
     */
    private int flag;

    private Context mContext;
    /**
     * Message what for the carousel thread. arg1 carries the page index to show.
     */
    private static final int VIEWPAGER_POSTION = 0;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    private SquareHeaderAdapter headerAdapter;
    private InitDataDefaultProtocol mInitDataDefaultProtocol;
    private TravelProtocol mTravelProtocol;
    private User user;
    /**
     * Whether the lower menu is currently scrolled into view. Only the runnable toggles it; clear
     * and stopConnect read it to decide whether to post that runnable.
     */
    private boolean menuDown = false;
    /**
     * Count of poll ticks since the last definite reading. A status is dispatched to the UI only
     * on a tick that leaves num at 0.
     */
    private int num = 0;
    /**
     * status is written by the poll thread and read by mHandler. lastStatus is the state the UI
     * last built. It starts at -2, which matches no code, so the first initStatus call always runs
     * clear.
     */
    private int status = 0, lastStatus = -2;
    /**
     * isStop ends the carousel thread once onDestroy sets it. isContinue pauses auto-advance while
     * a finger is on the ViewPager.
     */
    private boolean isStop = false, isContinue = true;
    private Timer timer;
    private MyTimerTask task;
    private static final int TYPE_START = 0;
    private static final int TYPE_STOP = 1;
    /**
     * Page index shared between the page listener and the carousel thread, so a manual swipe sets
     * where auto-advance resumes.
     */
    private int curPostion = 0;
    private final int STATUS_CHANGE = 101;
    /**
     * Time, in DateUtil.getNowTime units, at which the poll saw a requested stop take effect.
     * onClick refuses a new start within 30000 of it.
     */
    private long lastCtrlStopTime;
    /**
     * Value of user.multlogin_flag that marks multi-device login as enabled. When it matches,
     * remote live view while driving is blocked with a dialog.
     */
    private final int MULT_LOGIN_ON = 1;
    /**
     * Starting value of the monitor countdown. runnableDown lowers it on every second 500 ms tick,
     * so 140 steps last about 140 s before the request is treated as failed.
     */
    private final int ACTION_TIME = 140;
    private int actionTime = ACTION_TIME;
    /**
     * Flipped on every runnableDown tick. The countdown only decrements when it turns true, which
     * halves the 2-per-second tick rate to 1 per second.
     */
    private boolean isDoubleTime = true;
    /**
     * Set while a start or stop request is waiting for confirmation. The poll suppresses repeat
     * dispatches of an unchanged status while either is set, and clears them when the device
     * reports the new monitor state.
     */
    private boolean isOpenMonitoring = false, isCloseMonitoring = false;
    private Dialog gPSPrivateDialog;

    /**
     * Four hours and two hours in seconds (14400 and 7200). computeLowVoltageLevelForDB compares
     * them with summed trip durations from getUserTime.
     */
    private static final int COMPUTE_LOCUS_TOTAL_TIME = 4 * 60 * 60;
    private static final int COMPUTE_LOCUS_TOTAL_TIME_TWO_H = 2 * 60 * 60;

    private Timer checkTimer;
    private TimerTask checkTimerTask;
    private FlowManage flowManage;
    /**
     * Unit label written as a side effect of praseKB2MB. It must be read after that call to match
     * the returned number.
     */
    private String flowUnit;
    /**
     * Starts as an empty entity so the Bluetooth dialog has something to show before any EventBus
     * event arrives. onEventBusGetBlueStatus replaces it.
     */
    private BlueToothEntity blueToothEntity;

    /**
     * Registers for EventBus here so the Bluetooth status subscriber receives posts for the
     * fragment's whole life. onDestroy pairs this with unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        EventBus.getDefault().register(this);
        blueToothEntity = new BlueToothEntity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.activity_new_home, null);
        mResource = mContext.getResources();
        // Marks the home screen as shown for ObdService. onDestroy sets it back to false.
        ObdService.setInHome(true);
        // User is read once here. initView derives userid from it, and it must be set before
        // initView chooses the first status.
        user = UserDao.getUser();
        // Order matters: initView binds the layout and img views and sets userid, and getData then
        // uses them.
        initView(view);
        addListener();
        getData();
        return view;
    }

    //连接状态切换的提示原因
    private String reasonTitle;
    private String reasonSubTitle;
    private String reasonDetails;
    private ImageView reason_details;
    private TextView tv_reason_subtitle, tv_reason_title;
    private Handler handlerDown = new Handler();
    /**
     * Ticker that reposts itself every 500 ms until onDestroy removes it. On each tick it toggles
     * the blink of the more-arrow, the monitor dot and the stop dot, and it drives the monitor
     * countdown while tv_actionTime is visible.
     */
    private Runnable runnableDown = new Runnable() {
        @Override
        public void run() {
            if (img_more.getVisibility() == View.GONE) {
                img_more.setVisibility(View.VISIBLE);
            } else {
                img_more.setVisibility(View.GONE);
            }
            if (status_monitor.getVisibility() == View.VISIBLE) {
                if (minitor_dian.getVisibility() == View.GONE) {
                    minitor_dian.setVisibility(View.VISIBLE);
                } else {
                    minitor_dian.setVisibility(View.GONE);
                }
                if (tv_actionTime.getVisibility() == View.VISIBLE) {
                    // Example: with actionTime at 140, the value falls on ticks 2, 4, 6 and so on,
                    // reaching 0 after 280 ticks, which is 140 s.
                    isDoubleTime = !isDoubleTime;
                    if (isDoubleTime) {
                        actionTime--;
                        tv_actionTime.setText(actionTime + "");
                        // When the countdown expires, no confirmation arrived from the poll.
                        // lastStatus is set to the connecting code so the following initStatus
                        // sees a change, runs clear, and rebuilds the chosen panel from scratch.
                        if (actionTime <= 0) {
                            tv_actionTime.setVisibility(View.GONE);
                            lastStatus = 0;
                            if (isOpenMonitoring) {
                                isOpenMonitoring = false;
                                ToastUtils.showStringToast(Deeper.context, "开启监控失败!");
                                stopTimer();
                                initStatus(HardwareStatusStopAndNotMonitoring);
                            } else if (isCloseMonitoring) {
                                isCloseMonitoring = false;
                                ToastUtils.showStringToast(Deeper.context, "关闭监控失败!");
                                initStatus(HardwareStatusStopAndMonitoring);
                            } else {
                                stopTimer();
                                ToastUtils.showStringToast(Deeper.context, "设备异常,重新连接!");
                                initStatus(HardwareStatusConnecting);
                            }
                        }
                    }
                }
            }
            if (status_stop.getVisibility() == View.VISIBLE) {
                if (dian_stop.getVisibility() == View.GONE) {
                    dian_stop.setVisibility(View.VISIBLE);
                } else {
                    dian_stop.setVisibility(View.GONE);
                }
            }
            handlerDown.postDelayed(this, 500);
        }
    };

    // 展开或收起下方菜单
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!menuDown) {
                // The lower-menu offset is 1545 px on a 1920-tall design, scaled by screen height.
                // Example: a 1280 px tall screen has scaleY 0.667 and scrolls to 1030.
                scrollView.scrollTo(0, (int) (1545 * scaleY));
                img_more.setImageDrawable(mResource.getDrawable(R.drawable.up));
                menuDown = true;
            } else {
                scrollView.fullScroll(View.FOCUS_UP);
                img_more.setImageDrawable(mResource.getDrawable(R.drawable.down));
                menuDown = false;
            }
        }
    };

    /**
     * Starts the monitor keep-alive. Every run of MyTimerTask is 1 s apart after a 1 s delay, and
     * every tenth run sends MonitorAliveProtocol.
     */
    private void startTimer() {
        // Cancelling first keeps a single keep-alive running. A java.util.Timer or TimerTask
        // cannot be scheduled again once cancelled, which is why stopTimer nulls both and fresh
        // ones are created here.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new MyTimerTask();
        }
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    /**
     * Cancels and drops the keep-alive task and its timer. It is safe to call when neither exists,
     * as startTimer, the poll and onDestroy do.
     */
    private void stopTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //手指按下的X坐标
    int downX;
    //横向滚动后距离右端的剩余宽度
    int cub;
    /**
     * Scroll position saved on each move of the timeline. cub above holds the width left to the
     * right of the visible area.
     */
    int lastScrollX;

    /**
     * Binds every view, derives scale factors from a 1080×1920 design, loads the status captions,
     * chooses the opening status and starts the poll and the blink ticker.
     */
    private void initView(View view) {

        //特权开通状态通知
        tv_monitor_notification_point = (TextView) view.findViewById(R.id.tv_monitor_notification_point);
        tv_flow_notification_point = (TextView) view.findViewById(R.id.tv_flow_notification_point);
        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        dashboardView = (DashboardView) view.findViewById(R.id.dashboardView);
        minitor_ring = (ImageView) view.findViewById(R.id.minitor_ring);
        minitor_dian = (ImageView) view.findViewById(R.id.minitor_dian);
        status_stop = (RelativeLayout) view.findViewById(R.id.status_stop);
        status_running = (LinearLayout) view.findViewById(R.id.status_running);
        li_menu_two = (LinearLayout) view.findViewById(R.id.li_menu_two);
        li_one = (LinearLayout) view.findViewById(R.id.li_one);
        li_two = (LinearLayout) view.findViewById(R.id.li_two);
        li_top = (LinearLayout) view.findViewById(R.id.li_top);
        linlay_bottom = (LinearLayout) view.findViewById(R.id.linlay_bottom);
        ll_status_online = (LinearLayout) view.findViewById(R.id.ll_status_online);
        rl_status_not_online = (RelativeLayout) view.findViewById(R.id.rl_status_not_online);
        status_monitor = (RelativeLayout) view.findViewById(R.id.status_monitor);
        tv_connec_status = (TextView) view.findViewById(R.id.tv_connec_status);
        tv_reminder = (TextView) view.findViewById(R.id.tv_reminder);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_status_time = (TextView) view.findViewById(R.id.tv_status_time);
        fail_left = (ImageView) view.findViewById(R.id.con_fail);
        fail_right = (ImageView) view.findViewById(R.id.con_fail_r);
        img_more = (ImageView) view.findViewById(R.id.img_more);
        progressView_left = (ProgressView) view.findViewById(R.id.progress_left);
        progressView_right = (ProgressView) view.findViewById(R.id.progress_right);
        iv_monitor = (ImageView) view.findViewById(R.id.iv_monitor);
        iv_status = (ImageView) view.findViewById(R.id.iv_status);
        iv_car = (ImageView) view.findViewById(R.id.iv_car);
        iv_up_wifi = (ImageView) view.findViewById(R.id.iv_up_wifi);
        iv_down_wifi = (ImageView) view.findViewById(R.id.iv_down_wifi);
        dian_stop = (ImageView) view.findViewById(R.id.dian_stop);
        rl_seting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rl_monitor = (RelativeLayout) view.findViewById(R.id.rl_monitor);
        rl_camera = (RelativeLayout) view.findViewById(R.id.rl_camera);
        rl_location = (RelativeLayout) view.findViewById(R.id.rl_location);
        rl_mile = (RelativeLayout) view.findViewById(R.id.rl_mile);
        rl_oil = (RelativeLayout) view.findViewById(R.id.rl_oil);
        rl_viol1 = (RelativeLayout) view.findViewById(R.id.rl_viol1);
        rl_flow = (RelativeLayout) view.findViewById(R.id.rl_flow);
        rl_photo = (RelativeLayout) view.findViewById(R.id.rl_photo);
        rl_monitor_data = (RelativeLayout) view.findViewById(R.id.rl_monitor_data);
        rl_health = (RelativeLayout) view.findViewById(R.id.rl_health);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rl_upkeep = (RelativeLayout) view.findViewById(R.id.rl_upkeep);
        rl_viol = (RelativeLayout) view.findViewById(R.id.rl_viol);
        rl_navig = (RelativeLayout) view.findViewById(R.id.rl_navig);
        rl_navig1 = (RelativeLayout) view.findViewById(R.id.rl_navig1);
        rl_index = (RelativeLayout) view.findViewById(R.id.rl_index);
        rl_live = (RelativeLayout) view.findViewById(R.id.rl_live);
        tv_mile = (TextView) view.findViewById(R.id.tv_mile);
        tv_oil = (TextView) view.findViewById(R.id.tv_oil);
        tv_flow = (TextView) view.findViewById(R.id.tv_flow);
        tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        tv_actionTime = (TextView) view.findViewById(R.id.tv_actionTime);
        iv_zjb_slider = (ImageView) view.findViewById(R.id.iv_zjb_slider);
        scrollView_horizontal = (HorizontalScrollView) view.findViewById(R.id.scrollView_horizontal);
        rl_scrollView = (RelativeLayout) view.findViewById(R.id.rl_scrollView);
        scrollView.setScrollViewListener(this);

        // Vertical green-to-blue gradient from 0 to 100 dp, painted into the countdown digits.
        // Example: at density 3 the gradient spans 300 px.
        Shader shader = new LinearGradient(0, 0, 0, dpToPx(100),
                new int[]{Color.parseColor("#74ff98"), Color.parseColor("#1cb2ff")}, null, Shader.TileMode.CLAMP);
        tv_actionTime.getPaint().setShader(shader);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_v_num = (TextView) view.findViewById(R.id.action_vt_num);
        layout = (RelativeLayout) view.findViewById(R.id.layout);
        img = (ImageView) view.findViewById(R.id.img);
        status_protect = (ImageView) view.findViewById(R.id.status_protect);
        //车辆信息
        iv_carlog = (ImageView) view.findViewById(R.id.iv_carlog);
        reason_details = (ImageView) view.findViewById(R.id.reason_details);
        tv_carlogname = (TextView) view.findViewById(R.id.tv_carlogname);
        tv_reason_subtitle = (TextView) view.findViewById(R.id.tv_reason_subtitle);
        tv_reason_title = (TextView) view.findViewById(R.id.tv_reason_title);
        iv_bluetooth = (ImageView) view.findViewById(R.id.iv_bluetooth);


        // Design-to-screen ratios used for the timeline points and scroll offsets. Example: a
        // 720×1280 screen gives scaleX = scaleY = 0.667.
        scaleX = Deeper.displayMetrics.widthPixels / 1080.0f;
        scaleY = Deeper.displayMetrics.heightPixels / 1920.0f;
        MyLog.d(TAG,"width:"+Deeper.displayMetrics.widthPixels+",height:"+Deeper.displayMetrics.heightPixels);
        int h = (int) (450.0f * scaleY);
        // The timeline image is three screens wide and 450 design px tall. Its scrolled ends are
        // what cub detects in the touch handler.
        iv_zjb_slider.setLayoutParams(new RelativeLayout.LayoutParams(Deeper.displayMetrics.widthPixels * 3, h));
        STATUE_STOP = mContext.getString(R.string.state_stop);
        STATUE_DRIVING = mContext.getString(R.string.state_driving);
        STATUE_MONITORING = mContext.getString(R.string.state_monitoring);
        STATUE_DRIVING_TIME = mContext.getString(R.string.state_driving_time);
        STATUE_STOP_TIME = mContext.getString(R.string.state_stop_time);
        STATUE_MONITOR_TIME = mContext.getString(R.string.state_monitor_time);
        STATUE_MONITOR_OPEN = mContext.getString(R.string.state_monitor_open);
        STATUE_MONITOR_CLOSE = mContext.getString(R.string.state_monitor_close);

        STATUE_PROTECTED_RED = mContext.getString(R.string.undercharge1);
        STATUE_PROTECTED_YELLOW = mContext.getString(R.string.low_power1);
        STATUE_PROTECTED_TIME = mContext.getString(R.string.low_power_info1);
        flag = 1;
        // Without a user or a bound device, only a reason panel is shown and getStatus is never
        // started, so nothing polls the device.
        if (user == null) {
            initStatus(HardwareStatusUnLogin);
        } else {
            userid = "" + user.userid;
            if (StringUtil.isEmpty(user.obdid)) {
                initStatus(HardwareStatusUnBindObd);
            } else {
                // ObdService.serviceFirst is true only on the first entry after the service
                // starts. Later instances resume from the status the previous one saved in
                // onDestroy.
                if (ObdService.serviceFirst) {
                    // 第一次进入主界面强制状态
                    ObdService.serviceFirst = false;
                    initStatus(HardwareStatusConnecting);
                } else {
                    // 第二次进入主界面，页面初始化状态为上一个状态
                    initStatus(ObdEntity.obdLastStatus);
                }
                // Polling starts only here, after a starting status has been shown for a logged-in
                // user with a bound device.
                getStatus();
            }
        }

        //适配宽度为1152的屏幕
        int screenWidth = DeviceUtil.getDisplayWidth(mContext);
        // Screens exactly 1152 px wide get fixed 42 dp side and 55 dp top margins on the two
        // failure icons.
        if (1152 == screenWidth) {
            RelativeLayout.LayoutParams params_left = (RelativeLayout.LayoutParams) fail_left.getLayoutParams();
            RelativeLayout.LayoutParams params_right = (RelativeLayout.LayoutParams) fail_right.getLayoutParams();
            params_left.setMargins(DensityUtil.dip2px(mContext, 42), DensityUtil.dip2px(mContext, 55), 0, 0);
            params_right.setMargins(0, DensityUtil.dip2px(mContext, 55), DensityUtil.dip2px(mContext, 42), 0);
            fail_left.setLayoutParams(params_left);
            fail_right.setLayoutParams(params_right);
        }
        // Removing first keeps a single chain of runnableDown posts alive even if initView runs
        // again.
        handlerDown.removeCallbacks(runnableDown);
        handlerDown.postDelayed(runnableDown, 100);
    }

    /**
     * Rebuilds the status area for a HardwareStatus* code. It always runs on the main thread,
     * reached from mHandler, onClick, the countdown or initView. Each case sets lastStatus, either
     * directly or inside its helper.
     */
    public void initStatus(int status) {
        MyLog.d(TAG, "status:" + status + ", lastStatus:" + lastStatus);
        // clear is skipped when the status is unchanged, so a repeated poll result only refreshes
        // the texts and time instead of resetting panels and animations.
        if (lastStatus != status) {
            clear();
        }
        switch (status) {
            case HardwareStatusConnecting://连接
                lastStatus = HardwareStatusConnecting;
                startFind();
                break;
            case HardwareStatusUnConnected:
            // A failed connection is handled and recorded as offline. Before showing the offline
            // reason, the stored trips decide whether a low-voltage protection panel is shown
            // instead.
            case HardwareStatusOffline://离线状态
                lastStatus = HardwareStatusOffline;
                low_level = computeLowVoltageLevelForDB();
                if (low_level == LOW_VOLTAGE_LEVEL_EMERGENCY) {
                    // 低电压紧急保护
                    initStatusStopAndProtected(true);
                    break;
                }
                if (low_level == LOW_VOLTAGE_LEVEL_NORMAL) {
                    // 低电压正常保护
                    initStatusStopAndProtected(false);
                    break;
                }
                // The 48-hour reason applies only to monitoring users whose latest loaded trip
                // ended at least 48 hours ago, as isLongStopTime computes. Everyone else gets the
                // generic offline explanation.
                if (isLongStopTime() && user.isMonitorUser()) {
                    reasonTitle = "停驶超过48小时";
                    reasonSubTitle = "车辆停驶超过48小时，设备主动关闭停止耗电！";
                    reasonDetails = "车辆停驶超过48小时，为保护车辆电瓶健康，设备主动关闭停止耗电！";
                } else {
                    reasonTitle = "设备离线";
                    reasonSubTitle = "与设备通讯失败，设备可能处于离线状态！";
                    reasonDetails = "设备离线的原因：\n  1.手机的网络不通畅\n  2.车辆处于3G信号不好的地方\n  3.设备无流量";
                }
                stopConnect();
                break;
            case HardwareStatusDriving://驾驶状态
                initStatusDriving();
                break;
            case HardwareStatusStopAndNotMonitoring://停止状态，未开启监控
                initStatusStopAndNotMonitoring();
                break;
            case HardwareStatusStopAndMonitoring://停止状态，已开启监控
                // Made visible again because the opening and closing transitions hide this time
                // line.
                tv_status_time.setVisibility(View.VISIBLE);
                initHardwareStatusStopAndMonitoring(STATUE_MONITORING, STATUE_MONITOR_TIME, ObdEntity.montime);
                break;
            case HardwareStatusStopAndProtected://停车保护
                // Both protection branches go through initStatusStopAndProtected. The DB-derived
                // level only picks the red emergency or yellow normal presentation.
                low_level = computeLowVoltageLevelForDB();
                if (low_level == LOW_VOLTAGE_LEVEL_EMERGENCY) {
                    // 低电压紧急保护
                    initStatusStopAndProtected(true);
                } else {
                    // 低电压正常保护
                    initStatusStopAndProtected(false);
                }
                break;
            case HardwareStatusUnSupport://固件不支持
                lastStatus = HardwareStatusUnSupport;
                reasonTitle = "固件版本不支持";
                reasonSubTitle = "设备固件版本过低，暂时不支持与设备实时通讯相关的功能";
                reasonDetails = "设备固件版本可通过以下途径升级：\n  1.如果您的设备尚有流量，设备将在恰当的时间自动更新固件\n  2.如果您的设备已无可用流量，建议您充值流量或更换流量卡";
                stopConnect();
                break;
            case HardwareStatusUnBindObd://未绑定设备
                lastStatus = HardwareStatusUnBindObd;
                reasonTitle = "未绑定设备";
                reasonSubTitle = "请到设置中绑定设备！";
                reasonDetails = "设备未绑定：请到设置中绑定设备！";
                stopConnect();
                break;
            case HardwareStatusUnLogin://未登录
                lastStatus = HardwareStatusUnLogin;
                reasonTitle = "未登录";
                reasonSubTitle = "请登录账号！";
                reasonDetails = "您尚未登录，无法与设备通讯！";
                stopConnect();
                break;
            case HardwareStatusUnMatch://账号设备不匹配
                lastStatus = HardwareStatusUnMatch;
                reasonTitle = "账号设备不匹配";
                reasonSubTitle = "当前登录的账号与所连接的设备WIFI不匹配！请切换账号或连接正确的WIFI！";
                reasonDetails = "当前登录的账号与所连接的设备WIFI不匹配！请切换账号或连接正确的WIFI！";
                stopConnect();
                break;
            // The assignment makes the helper below differ from its stop-and-monitoring code, so
            // it builds the monitoring panel and leaves lastStatus at stop-and-monitoring. Opening
            // shows the parking time from getPfTime.
            case HardwareStatusOpeningMonitoring://开启监控的过渡显示
                tv_status_time.setVisibility(View.GONE);
                lastStatus = HardwareStatusOpeningMonitoring;
                initHardwareStatusStopAndMonitoring(STATUE_MONITOR_OPEN, STATUE_STOP_TIME, ObdEntity.getPfTime());
                break;
            // Closing reuses the monitoring panel with the running monitor time, while the reverse
            // ring animation from setMonitorAinm plays.
            case HardwareStatusClosingMonitoring://关闭监控的过渡显示
                tv_status_time.setVisibility(View.GONE);
                lastStatus = HardwareStatusClosingMonitoring;
                initHardwareStatusStopAndMonitoring(STATUE_MONITOR_CLOSE, STATUE_MONITOR_TIME, ObdEntity.montime);
                break;
            default:
                break;
        }
    }

    /**
     * Converts dp to px with the current display density. Example: 100 dp at density 2.75 gives
     * 275.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Resets the status area to its neutral layout before another panel is shown. It hides every
     * status group, shows the online panel with the default backgrounds, and stops both progress
     * arcs.
     */
    public void clear() {
        MyLog.d(TAG, "clear");
        status_running.setVisibility(View.GONE);
        status_monitor.setVisibility(View.GONE);
        status_stop.setVisibility(View.GONE);

        status_protect.setVisibility(View.GONE);
        iv_status.setVisibility(View.VISIBLE);
        tv_status_time.setVisibility(View.VISIBLE);
        iv_up_wifi.setVisibility(View.GONE);
        iv_down_wifi.setVisibility(View.GONE);
        rl_monitor.setClickable(true);
        iv_monitor.setImageDrawable(mResource
                .getDrawable(R.drawable.monitor_action));
        ll_status_online.setVisibility(View.VISIBLE);
        rl_status_not_online.setVisibility(View.GONE);
        li_top.setBackgroundDrawable(mResource
                .getDrawable(R.drawable.home_bg1));
        li_menu_two.setBackgroundDrawable(mResource
                .getDrawable(R.drawable.home_bg4));
        li_one.setVisibility(View.GONE);
        li_two.setVisibility(View.VISIBLE);
        if (progressView_left != null) {
            progressView_left.stopProgress();
        }
        if (progressView_right != null) {
            progressView_right.stopProgress();
        }
        iv_status.clearAnimation();
        // The monitor ring keeps spinning only while the polled status is stop-and-monitoring.
        // Every other status stops it.
        if (status != HardwareStatusStopAndMonitoring) {
            minitor_ring.clearAnimation();
        }
        if (handlerDown != null) {
            handlerDown.removeCallbacks(runnable);
            // With the lower menu open, the runnable is queued to run after 1 s; because menuDown
            // is true it scrolls back to the top.
            if (menuDown) {
                handlerDown.postDelayed(runnable, 1000);
            }
        }

    }


    /**
     * Wires clicks to onClick, links the two progress arcs, and makes the trip timeline tappable.
     * reason_details stays unclickable until stopConnect enables it for a reason panel.
     */
    private void addListener() {
        tv_reminder.setOnClickListener(this);
        rl_seting.setOnClickListener(this);
        rl_monitor.setOnClickListener(this);

        rl_camera.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        rl_mile.setOnClickListener(this);
        rl_oil.setOnClickListener(this);
        rl_flow.setOnClickListener(this);
        rl_photo.setOnClickListener(this);
        rl_monitor_data.setOnClickListener(this);
        rl_health.setOnClickListener(this);
        rl_upkeep.setOnClickListener(this);
        rl_viol.setOnClickListener(this);
        rl_viol1.setOnClickListener(this);
        rl_navig.setOnClickListener(this);
        rl_navig1.setOnClickListener(this);
        rl_index.setOnClickListener(this);
        rl_live.setOnClickListener(this);
        reason_details.setOnClickListener(this);
        reason_details.setClickable(false);
        iv_bluetooth.setOnClickListener(this);

        // Keeps the right arc equal to the left one. Whenever the right reports a change that
        // differs, both are set to the left arc's progress.
        progressView_right.setProgressChangeListener(new ProgressView.ProgressChangeListener() {
            @Override
            public void progressChange() {
                float progress_left = progressView_left.getProgress();
                float progress_right = progressView_right.getProgress();
                if (progress_right != progress_left) {
                    progressView_left.setProgress(progress_left);
                    progressView_right.setProgress(progress_left);
                }
            }
        });
        scrollView_horizontal.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // touchX is kept in content coordinates. Example: a tap at x=300 on a
                        // timeline scrolled by 900 gives touchX 1200, which is compared with the
                        // scaled pointsX values.
                        downX = (int) event.getX();
                        // Y轴
                        int downY = (int) event.getY();
                        int scroll = scrollView_horizontal.getScrollX();
                        // 坐标x加移动的偏移量
                        touchX = downX + scroll;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving more than 1 px turns the gesture into a scroll, and touchX=0
                        // stops ACTION_UP from treating it as a tap.
                        if (Math.abs(downX - event.getX()) > 1) {
                            touchX = 0;
                        }
                        lastScrollX = scrollView_horizontal.getScrollX();
                        View lastChild = scrollView_horizontal.getChildAt(scrollView_horizontal.getChildCount() - 1);
                        int subViewWidth = lastChild.getRight();
                        int x = scrollView_horizontal.getScrollX();
                        // Example: a 1080 px screen with a 3240 px wide child gives cub 2160 when
                        // scrolled fully left and 0 when scrolled fully right. ACTION_UP checks
                        // for exactly those two values.
                        cub = subViewWidth - x - scrollView_horizontal.getWidth();
                        break;

                    case MotionEvent.ACTION_UP:

                        // 判断是否点在点上面 up
                        if (touchX > 0 && listCarLocus != null && listCarLocus.size() > 0) {
                            for (int i = 0; i < sizeDate; i++) {
                                int pointX = (int) (pointsX[i] * scaleX);
                                //标识用户点的位置是不是在点的附近
                                if (touchX > pointX - 80 && touchX < pointX + 80) {
                                    Intent intent = new Intent(mContext, StopPlaceActivity.class);
                                    // The first point is the latest stop, so it opens as the
                                    // current location. Later points pass trip i as the following
                                    // trip and trip i-1 as carLocus, which gives the stop between
                                    // them.
                                    if (i == 0) {
                                        CarLocus carLocus = listCarLocus.get(0);
                                        if (listCarLocus.get(i).isGpsPrivateClose()) {
                                            ToastUtils.showStringToast(mContext, mContext.getString(R.string.gps_private_close_stop_place));
                                            return false;
                                        }
                                        // An end GPS value containing -1@-1 means the stop has no
                                        // position fix. The tap shows a toast instead of opening
                                        // the map.
                                        if (carLocus.l_end_gps.contains("-1@-1")) {
                                            ToastUtils.showStringToast(mContext, "该停车地点GPS未定位");
                                            return false;
                                        }
                                        String stop_img = carLocus.l_img;
                                        intent = new Intent(mContext, StopPlaceActivity.class);
                                        intent.putExtra("carLocus", carLocus);
                                        intent.putExtra("location", true);
                                        intent.putExtra("stop_img", stop_img);
                                        intent.putExtra("current", true);
                                    } else {
                                        if (listCarLocus.get(i).isGpsPrivateClose()) {
                                            ToastUtils.showStringToast(mContext, mContext.getString(R.string.gps_private_close_stop_place));
                                            return false;
                                        }
                                        if (listCarLocus.get(i).l_end_gps.contains("-1@-1")) {
                                            ToastUtils.showStringToast(mContext, "该停车地点GPS未定位");
                                            return false;
                                        }
                                        intent.putExtra("next_carLocus", (Serializable) listCarLocus.get(i));
                                        intent.putExtra("last", false);
                                        intent.putExtra("carLocus", (Serializable) listCarLocus.get(i - 1));
                                    }
                                    mContext.startActivity(intent);
                                    return false;
                                } else if (touchX > pointX - 80 && (i + 1 < pointsX.length) && touchX < pointsX[i + 1] * scaleX) {
                                    if (listCarLocus.get(i).isGpsPrivateClose()) {
                                        ToastUtils.showStringToast(mContext, mContext.getString(R.string.gps_private_close));
                                        return false;
                                    }
                                    if (listCarLocus.get(i).l_end_gps.contains("-1@-1")) {
                                        ToastUtils.showStringToast(mContext, "该段行程GPS未定位");
                                        return false;
                                    }

                                    Intent intent = new Intent(mContext, WalkLineInfoActivity.class);
                                    intent.putExtra("locusId", listCarLocus.get(i).l_id);
                                    intent.putExtra("position", i);
                                    mContext.startActivity(intent);
                                    return false;
                                }
                            }
                        } else if (cub == 0 || cub == scrollView_horizontal.getWidth() * 2) {
                            // With no point hit, a release at either end of the timeline opens the
                            // content screen with content INDEX.
                            Intent intent = new Intent(mContext, ContentActivity.class);
                            intent.putExtra("content", ContentActivity.INDEX);
                            startActivity(intent);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Starts with a ContentActivity intent. Each case either returns early or replaces or extends
     * the intent, and the shared tail starts it.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mContext, ContentActivity.class);
        switch (view.getId()) {
            case R.id.tv_reminder://重连或者搜索
                initStatus(HardwareStatusConnecting);
                return;
            case R.id.rl_setting://设置
                MobclickAgent.onEvent(Deeper.context, "SETTING");
                intent = new Intent(mContext, SettingActivity.class);
                break;
            case R.id.rl_monitor://监控开启/关闭
                MobclickAgent.onEvent(Deeper.context, "MONITOR");
                // rl_monitor is unclickable while a start or stop is in progress, and in the
                // driving and protected states. A user is also required before any monitoring rule
                // is checked.
                if (rl_monitor.isClickable() && UserDao.getUser() != null) {
                    // GPS privacy must be enabled first. The dialog is built with this fragment as
                    // its listener, so its buttons come back to the tv_ok and tv_cancel cases
                    // below.
                    if (!UserDao.getUser().isGpsPrivateOpen()) {
                        gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？"
                                , "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能"
                                , DrivingFragment.this);
                        gPSPrivateDialog.show();
                        return;
                    }

                    if (!UserDao.getUser().isMonitorUser()) {
                        ToastUtils.showLongToast(mContext, "当前设备不支持远程监控功能！");
                        return;
                    }

                    if (status == HardwareStatusStopAndNotMonitoring) {//未开启监控，即将开启
                        // Example: a stop confirmed 20000 ms ago is within 30000 and is rejected.
                        // After 30000 ms the start goes ahead.
                        if (DateUtil.getNowTime() - lastCtrlStopTime < 30000) {
                            ToastUtils.showStringToast(Deeper.context, "停止监控30s内无法开启");
                            return;
                        }
                        // Order matters: the opening panel is shown first, then setMonitorAinm
                        // reads status (still not-monitoring) to pick the forward rotation. The
                        // keep-alive starts next and the start command is sent last.
                        isOpenMonitoring = true;
                        initStatus(HardwareStatusOpeningMonitoring);
                        setMonitorAinm();
                        startTimer();
                        if (mHandler != null) {
                            new PublishBelroriaProtocol(UserDao.getUser().obdid, "token",
                                    REQUEST_CTRLMONITOR, DeviceUtil.getImei(), "" + DateUtil.getNowTime(), String.valueOf(TYPE_START), mHandler).execute();
                        }
                        return;
                    }
                    if (status == HardwareStatusStopAndMonitoring) {//已开启监控，即将关闭
                        confirmStopMonitor();
                        return;
                    }
                }
                return;
            case R.id.rl_camera:
            // Camera and live tiles share one path. On the car WiFi only camera presence matters.
            // Over the network, the live view needs the driving or stop-and-monitoring state, no
            // flow limit, and for driving also single-device login and authorization.
            case R.id.rl_live://监控直播/远程直播
                if (UserDao.getUser() == null) {
                    return;
                }
                // The GPS privacy prompt is skipped when the phone is on the car WiFi, because
                // that path needs no remote position data.
                if (!UserDao.getUser().isGpsPrivateOpen() && !ObdEntity.isCarWifi()) {
                    gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？"
                            , "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能"
                            , DrivingFragment.this);
                    gPSPrivateDialog.show();
                    return;
                }
                if (ObdEntity.isCarWifi()) {
                    // 车载WIFI已连接时直接观看直播
                    if (ObdEntity.cameIsOnline) {
                        intent = new Intent(mContext, VideoLiveActivity.class);
                    } else {
                        ToastUtils.showStringToast(mContext, "摄像头不在线，请检查摄像头是否已连接！");
                        return;
                    }
                } else if (status == HardwareStatusDriving) {
                    if (ObdEntity.cameIsOnline) {
                        if (ObdEntity.getFlowLimited()) {
                            ToastUtils.showStringToast(mContext, "流量限制状态，无法使用远程直播！");
                            return;
                        } else {
                            if (user.multlogin_flag == MULT_LOGIN_ON) {
                                //当 多终端登陆 开启的情况下暂不支持远程直播
                                DialogUtil.showToastDialog(getActivity(), "隐私保护，该功能暂时不可用！", "当前账号已设置为允许多终端同时登陆，为保护您的隐私此功能已被限制使用！\n您需要关闭多终端登陆才可使用该功能！\n\n修改账号安全设置：\n我的-->账号安全设置");
                                return;
                            }
                            if (!user.isSupportDrivingLive()) {
                                ToastUtils.showLongToast(mContext, "该服务尚未授权，如需开通请联系客服！");
                                return;
                            }
                            // With stored camera positions the monitor view opens directly.
                            // Otherwise the camera IDs are requested first, and the
                            // MSG_REQ_SUCCESS reply opens the view.
                            boolean result = CarCameraDao.hasConfigPosition();
                            if (result) {
                                intent = new Intent(mContext, MonitorLiveActivity.class);
                            } else {
                                // The tag marks a camera-id request in flight, so repeated taps
                                // send no second one. The MSG_REQ_SUCCESS and MSG_REQ_FAIL replies
                                // clear it.
                                if (rl_live.getTag() != null && (boolean) rl_live.getTag()) {
                                    return;
                                }
                                rl_live.setTag(true);
                                new GetCameraIdProtocol(mHandler).execute();
                                return;
                            }
                        }
                    } else {
                        ToastUtils.showStringToast(mContext, "摄像头不在线，请检查摄像头是否已连接！");
                        return;
                    }
                } else if (status == HardwareStatusStopAndMonitoring) {
                    // 如果设备处于停车监控状态
                    if (ObdEntity.cameIsOnline) {
                        if (ObdEntity.getFlowLimited()) {
                            ToastUtils.showStringToast(mContext, "流量限制状态，无法使用远程直播！");
                            return;
                        } else {
                            boolean result = CarCameraDao.hasConfigPosition();
                            if (result) {
                                intent = new Intent(mContext, MonitorLiveActivity.class);
                            } else {
                                if (rl_live.getTag() != null && (boolean) rl_live.getTag()) {
                                    return;
                                }
                                rl_live.setTag(true);
                                new GetCameraIdProtocol(mHandler).execute();
                                return;
                            }
                        }
                    } else {
                        ToastUtils.showStringToast(mContext, "摄像头不在线，请检查摄像头是否已连接！");
                        return;
                    }
                } else if (status == HardwareStatusStopAndNotMonitoring) {
                    ToastUtils.showStringToast(mContext, "车辆停驶中请先开启监控或启动车辆");
                    return;
                } else if (status == HardwareStatusStopAndProtected) {
                    ToastUtils.showStringToast(mContext, "停车保护状态，无法使用远程直播！");
                    return;
                } else {
                    ToastUtils.showStringToast(mContext, "离线状态，无法使用远程直播！");
                    return;
                }
                break;
            case R.id.rl_location://当前位置/停车位置
                if (UserDao.getUser() == null) {
                    return;
                }
                if (!UserDao.getUser().isGpsPrivateOpen()) {
                    gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？"
                            , "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能"
                            , DrivingFragment.this);
                    gPSPrivateDialog.show();
                    return;
                }
                if (status == HardwareStatusDriving) {
                    intent = new Intent(mContext, MapActivity.class);
                } else {
                    // 停车状态
                    List<CarLocus> listCarLocus = CarLocusDao.getCarLocusList(userid);
                    // At least two stored trips are needed. Stop duration is the newest trip's
                    // start minus the previous trip's end, in seconds. Example: end 1000 and start
                    // 4600 give 3600 s, passed as 3600000 ms to the formatter.
                    if (listCarLocus != null && listCarLocus.size() > 1) {
                        CarLocus carLocus = listCarLocus.get(0);
                        MyLog.d(TAG, "carLocus: " + carLocus);
                        CarLocus carLocus2 = listCarLocus.get(1);
                        long stopStartTime = carLocus2.l_end_time;
                        long stopEndTime = carLocus.l_start_time;
                        long stopTimes = stopEndTime - stopStartTime;
                        String stop_img = carLocus.l_img;
                        String stopTime = DateUtil.formatCarLocuStopTime(stopTimes * 1000);
                        intent = new Intent(mContext, StopPlaceActivity.class);
                        intent.putExtra("carLocus", carLocus);
                        intent.putExtra("stopTime", stopTime);
                        intent.putExtra("location", true);
                        intent.putExtra("stop_img", stop_img);
                        intent.putExtra("current", true);
                    } else {
                        ToastUtils.showLongToast(mContext, "行程数量不足无法查看当前位置！");
                        return;
                    }
                }
                break;
            // Shows the full explanation saved by the last reason-setting branch, such as offline,
            // unsupported or flow limit.
            case R.id.reason_details:
                DialogUtil.showToastDialog(getActivity(), reasonTitle, reasonDetails);
                return;
            case R.id.rl_mile://里程
                intent = new Intent(mContext, MyHistoryDataActivity.class);
                intent.putExtra("data", "journey");
                break;
            case R.id.rl_oil://油耗
                intent = new Intent(mContext, MyHistoryDataActivity.class);
                intent.putExtra("data", "oil");
                break;
            case R.id.rl_flow://流量
                MobclickAgent.onEvent(Deeper.context, "FLOW");
                intent.putExtra("content", ContentActivity.FLOW);
                break;
            case R.id.rl_photo://图片
                MobclickAgent.onEvent(Deeper.context, "PHOTO");
                intent.putExtra("content", ContentActivity.PHOTO);
                break;
            case R.id.rl_monitor_data://监控数据
                MobclickAgent.onEvent(Deeper.context, "MONITOR");
                if (user == null) {
                    return;
                }
                if (!user.isMonitorUser()) {
                    ToastUtils.showLongToast(mContext, "当前设备不支持远程监控功能！");
                    return;
                }
                intent.putExtra("content", ContentActivity.MONITOR);
                break;
            case R.id.rl_health://车辆健康
                if (user == null) {
                    return;
                }
                // Devices with no protocol cannot open the health screen, so a dialog is shown
                // instead.
                if (user.isNoProtocol()) {//无协议
                    DialogUtil.showToastDialog(getActivity(), "提示", "您的设备不支持！如有疑问，请拨打客服电话400-000-0000");
                    return;
                }
                MobclickAgent.onEvent(Deeper.context, "HEALTH");
                intent.putExtra("content", ContentActivity.HEALTH);
                break;
            case R.id.rl_upkeep://保养提醒
                MobclickAgent.onEvent(Deeper.context, "UPKEEP");
                intent.putExtra("content", ContentActivity.UPKEEP);
                break;
            case R.id.rl_viol:
            case R.id.rl_viol1:
                intent = new Intent(mContext, HistoryShareA.class);
                break;
            case R.id.rl_navig:
            case R.id.rl_navig1://智能导航
                MobclickAgent.onEvent(Deeper.context, "NAVI");
                intent.putExtra("content", ContentActivity.NAVIGATION);
                break;
            case R.id.rl_index:
                intent.putExtra("content", ContentActivity.INDEX);
                break;
            // Buttons of the GPS privacy dialog. OK opens the privacy settings and then falls
            // through into the cancel case, so both buttons dismiss the dialog.
            case R.id.tv_ok:
                getActivity().startActivity(new Intent(getContext(), GPSPrivateSettingActivity.class));
            case R.id.tv_cancel:
                gPSPrivateDialog.dismiss();
                return;
            case R.id.iv_bluetooth:
                DialogUtil.showBlueToothDialog(getActivity(), blueToothEntity.getTitle(), blueToothEntity.getContent());
                return;
            default:
                break;
        }
        // Every path that gets here has an intent, the default one or a replacement.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Asks before stopping monitoring. On confirm it marks the stop pending, stops the keep-alive,
     * shows the closing panel and reverse ring, then sends TYPE_STOP. Cancel changes nothing.
     */
    void confirmStopMonitor() {
        new AlertDialog.Builder(getActivity()).setMessage("是否停止当前监控?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isCloseMonitoring = true;
                stopTimer();
                initStatus(HardwareStatusClosingMonitoring);
                setMonitorAinm();
                if (mHandler != null) {
                    new PublishBelroriaProtocol(UserDao.getUser().obdid, "token",
                            REQUEST_CTRLMONITOR, DeviceUtil.getImei(), "" + DateUtil.getNowTime(), String.valueOf(TYPE_STOP), mHandler).execute();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Starts the ring rotation for a pending start or stop and resets the 140-step countdown. It
     * disables the monitor tile so no second request can be sent, and the countdown hides when the
     * animation ends.
     */
    public void setMonitorAinm() {
        // Recording the polled status as last shown means the poll, while a request is pending,
        // dispatches again only once the device reports a different status.
        lastStatus = status;
        Animation operatingAnim;
        // The polled status is still not-monitoring during a start, giving the forward rotation.
        // During a stop it is stop-and-monitoring, giving the reverse one.
        if (status == HardwareStatusStopAndNotMonitoring) {
            operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.image_rotate);
        } else {
            operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.image_rotate_desc);
        }

        iv_monitor.setImageDrawable(mResource
                .getDrawable(R.drawable.monitoring_offline));
        rl_monitor.setClickable(false);

        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        actionTime = ACTION_TIME;
        tv_actionTime.setText(actionTime + "");
        tv_actionTime.setVisibility(View.VISIBLE);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_actionTime.setVisibility(View.GONE);
            }
        });
        minitor_ring.setAnimation(operatingAnim);
    }

    /**
     * Shows the not-connected panel with the reason text set by initStatus or mHandler. It enables
     * the details icon and the retry button.
     */
    public void stopConnect() {
        reason_details.setClickable(true);
        // With the lower menu closed, the runnable is queued to open it after 1 s, which brings
        // the menu tiles into view.
        if (!menuDown) {
            handlerDown.removeCallbacks(runnable);
            handlerDown.postDelayed(runnable, 1000);
        }
        li_top.setBackgroundDrawable(mResource
                .getDrawable(R.drawable.newui_backgroung));
        li_menu_two.setBackgroundDrawable(mResource
                .getDrawable(R.drawable.home_bg3));
        li_one.setVisibility(View.VISIBLE);
        li_two.setVisibility(View.GONE);
        rl_status_not_online.setVisibility(View.VISIBLE);
        ll_status_online.setVisibility(View.GONE);
        progressView_left.stopProgress();
        progressView_right.stopProgress();
        fail_left.setVisibility(View.VISIBLE);
        fail_right.setVisibility(View.VISIBLE);
        tv_connec_status.setText(mContext.getString(R.string.newui_no_connection));
        tv_reason_subtitle.setVisibility(View.VISIBLE);
        tv_reason_title.setVisibility(View.VISIBLE);
        tv_reason_subtitle.setText(reasonSubTitle);
        tv_reason_title.setText(reasonTitle);

        tv_reminder.setText(mContext.getString(R.string.newui_retry));
        tv_reminder.setEnabled(true);
    }

    /**
     * 正在连接界面初始化
     */
    private void startFind() {
        // Shows the searching panel with both progress arcs running. The reason lines are hidden
        // and the reminder button is disabled until stopConnect offers a retry.
        li_top.setBackgroundDrawable(mResource
                .getDrawable(R.drawable.newui_backgroung));
        rl_status_not_online.setVisibility(View.VISIBLE);
        ll_status_online.setVisibility(View.GONE);
        progressView_left.start();
        progressView_right.start();
        progressView_left.invalidate();
        progressView_right.invalidate();
        tv_connec_status.setText(mContext.getString(R.string.newui_connection));
        tv_reminder.setText(mContext.getString(R.string.newui_serch));
        fail_left.setVisibility(View.GONE);
        fail_right.setVisibility(View.GONE);
        tv_reason_subtitle.setVisibility(View.GONE);
        tv_reason_title.setVisibility(View.GONE);
        tv_reminder.setEnabled(false);
    }

    /**
     * 驾驶状态
     */
    private void initStatusDriving() {

        // Pointer radius and panel setup run only on entering driving. The speed comes from
        // ObdEntity.spd on every refresh, which is every poll dispatch while driving.
        if (dashboardView != null) {
            if (lastStatus != HardwareStatusDriving) {
                dashboardView.setPointerRadius(105);
            }
            dashboardView.setRealTimeValue(ObdEntity.spd);
            dashboardView.invalidate();
        }
        if (lastStatus != HardwareStatusDriving) {
            lastStatus = HardwareStatusDriving;
            status_running.setVisibility(View.VISIBLE);
            iv_monitor.setImageDrawable(mResource
                    .getDrawable(R.drawable.monitoring_offline));
            rl_monitor.setClickable(false);
            iv_status.setImageDrawable(mResource.getDrawable(R.drawable.driving));
            iv_car.setImageDrawable(mResource.getDrawable(R.drawable.car));
            tv_status.setText(STATUE_DRIVING);
        }

        // The fade-and-slide animation restarts on every refresh, so it keeps playing as long as
        // driving reports keep arriving.
        iv_status.startAnimation(getAnimation());
        // ObdEntity.times is in seconds. Multiplying by 1000L forces long arithmetic, so 5400 s
        // becomes 5400000 ms without int overflow.
        tv_status_time.setText(STATUE_DRIVING_TIME
                + DateUtil.formatCarLocuStopTime(ObdEntity.times * 1000L));
    }

    /**
     * 停止状态，未开启监控
     */
    private void initStatusStopAndNotMonitoring() {
        // The layout is set up only on entering the state. Later refreshes just update the parking
        // time from ObdEntity.getPfTime.
        if (lastStatus != HardwareStatusStopAndNotMonitoring) {
            lastStatus = HardwareStatusStopAndNotMonitoring;
            status_stop.setVisibility(View.VISIBLE);
            iv_status.setImageDrawable(mResource.getDrawable(R.drawable.status_stop));
            iv_car.setImageDrawable(mResource.getDrawable(R.drawable.car));
            tv_status.setText(STATUE_STOP);
        }
        tv_status_time.setText(STATUE_STOP_TIME + DateUtil.formatCarLocuStopTime(ObdEntity.getPfTime()));
    }

    /**
     * 停车保护状态,低电压保护
     *
     * @param level : true : 紧急；false : 正常
     */
    private void initStatusStopAndProtected(boolean level) {
        // status is set here too, because the offline path can end up in this panel. The poll
        // thread and onClick then see the protected state.
        status = HardwareStatusStopAndProtected;
        if (lastStatus != HardwareStatusStopAndProtected) {
            lastStatus = HardwareStatusStopAndProtected;
            status_stop.setVisibility(View.VISIBLE);
            status_protect.setVisibility(View.VISIBLE);
            tv_actionTime.setVisibility(View.GONE);
            iv_monitor.setImageDrawable(mResource.getDrawable(R.drawable.monitoring_offline));
            rl_monitor.setClickable(false);
            iv_status.setImageDrawable(mResource.getDrawable(R.drawable.status_stop));
            iv_car.setImageDrawable(mResource.getDrawable(R.drawable.car));
        }
        // The emergency level shows a fixed four-hour protection text. The normal level shows
        // ObdEntity.getProtectedDrivingTime.
        if (level) {
            status_protect.setImageDrawable(mResource.getDrawable(R.drawable.mointor_dc_1));
            tv_status.setText(STATUE_PROTECTED_RED);
            tv_status_time.setText(STATUE_PROTECTED_TIME + "4小时");
        } else {
            status_protect.setImageDrawable(mResource.getDrawable(R.drawable.monitor_dc_2));
            tv_status.setText(STATUE_PROTECTED_YELLOW);
            tv_status_time.setText(STATUE_PROTECTED_TIME + ObdEntity.getProtectedDrivingTime());
        }
    }

    /**
     * 停车监控状态
     */
    private void initHardwareStatusStopAndMonitoring(String state_monitoring, String statue_time, long montime) {
        // Shared by monitoring, opening and closing. The panel is built once on entry, then the
        // camera icons and texts are refreshed on each call.
        if (lastStatus != HardwareStatusStopAndMonitoring) {
            lastStatus = HardwareStatusStopAndMonitoring;
            iv_status.setVisibility(View.GONE);
            iv_car.setImageDrawable(mResource.getDrawable(R.drawable.monitor_car));
            status_monitor.setVisibility(View.VISIBLE);
            tv_actionTime.setVisibility(View.GONE);
            minitor_ring.clearAnimation();
        }
        // Each configured camera gets a gray icon. It is lit when its ID appears in
        // ObdEntity.getCameraIdList, the cameras currently reported.
        if (!StringUtil.isEmpty(CarCameraDao.getFrontCarCameraId())) {
            iv_up_wifi.setVisibility(View.VISIBLE);
            iv_up_wifi.setImageDrawable(mResource.getDrawable(R.drawable.wifi_up_gray));
        } else {
            iv_up_wifi.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(CarCameraDao.getRearCarCameraId())) {
            iv_down_wifi.setVisibility(View.VISIBLE);
            iv_down_wifi.setImageDrawable(mResource.getDrawable(R.drawable.wifi_down_gray));
        } else {
            iv_down_wifi.setVisibility(View.GONE);
        }

        List<String> listCameraId = ObdEntity.getCameraIdList();
        for (int i = 0; i < listCameraId.size(); i++) {
            if (listCameraId.get(i).equals(CarCameraDao.getFrontCarCameraId())) {
                iv_up_wifi.setImageDrawable(mResource.getDrawable(R.drawable.wifi_up_light));
            }
            if (listCameraId.get(i).equals(CarCameraDao.getRearCarCameraId())) {
                iv_down_wifi.setImageDrawable(mResource.getDrawable(R.drawable.wifi_down_light));
            }
        }
        tv_status.setText(state_monitoring);
        tv_status_time.setText(statue_time + DateUtil.formatCarLocuStopTime(montime));
    }

    /**
     * Starts a single 2 s poll on a Timer thread, with no initial delay. The null checks stop
     * repeated calls from scheduling a second task until closeTimer clears both fields.
     */
    public void getStatus() {
        if (checkTimer == null) {
            checkTimer = new Timer();
        }

        if (checkTimerTask == null) {
            checkTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // num grows on every tick and is reset by each definite reading. An offline
                    // reading from isStop alone leaves num rising, so it is dispatched only when
                    // num passes 35 and wraps: on tick 36, about 72 s later.
                    num++;
                    if (ObdEntity.isStop == 1) {//停车
                        // A positive ldTime means low-voltage protection, and it wins over the
                        // monitor flags.
                        if (ObdEntity.ldTime > 0) {
                            // 低电压保护
                            num = 0;
                            status = HardwareStatusStopAndProtected;
                        } else if (ObdEntity.isMon == 1) {//开启
                            num = 0;
                            status = HardwareStatusStopAndMonitoring;
                            // The device confirms monitoring, so the pending start ends and the
                            // keep-alive stops.
                            isOpenMonitoring = false;
                            stopTimer();
                        } else if (ObdEntity.isMon == 2) {//关闭
                            num = 0;
                            // Only a stop this screen requested records lastCtrlStopTime, which
                            // starts the 30 s block on restarting.
                            if (isCloseMonitoring) {
                                lastCtrlStopTime = DateUtil.getNowTime();
                            }
                            isCloseMonitoring = false;
                            status = HardwareStatusStopAndNotMonitoring;
                        } else if (ObdEntity.isMon == -1) {
                            num = 0;
                            status = HardwareStatusStopAndNotMonitoring;
                        }
                    } else if (ObdEntity.isStop == 0) {//行驶中
                        num = 0;
                        status = HardwareStatusDriving;
                    } else if (ObdEntity.isStop == 2) {//停车保护状态
                        num = 0;
                        status = HardwareStatusStopAndProtected;
                    } else {
                        status = HardwareStatusOffline;//离线状态
                    }
                    // An unmatched account overrides the status above and zeroes num, so it is
                    // dispatched on this tick.
                    if (ObdEntity.result == 1) {
                        num = 0;
                        status = HardwareStatusUnMatch;
                    }

                    MyLog.d(TAG, "status:" + status + ", num :" + num);
                    if (num > 35) {
                        num = 0;
                    }
                    // A device reported as not online forces offline at once, overriding any
                    // status derived above.
                    if (!ObdEntity.isObdIsOnline) {
                        status = HardwareStatusOffline;
                        num = 0;
                    }
                    // This check runs last, so a user whose account lacks OBD status checks always
                    // ends on the unsupported panel.
                    if (user != null && !user.isSupportOBDStatusCheck()) {//不支持OBD监测
                        status = HardwareStatusUnSupport;
                        num = 0;
                    }
                    if (num == 0) {
                        // With no request pending, every settled tick is dispatched. While opening
                        // or closing, only a changed status is dispatched, so the transition panel
                        // is not overwritten by the unchanged state.
                        if ((!isOpenMonitoring && !isCloseMonitoring) || lastStatus != status) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(STATUS_CHANGE);
                            }
                        }
                    }
                    //车载WIFI已连接且摄像头在线时，首次自动打开直播
                    if (ObdEntity.cameIsOnline && ObdEntity.isCarWifi() && Deeper.isFirstShow) {
                        Deeper.isFirstShow = false;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(IS_ONLINE);
                        }
                    }
                    //流量限制提示
                    if (ObdEntity.getFlowLimited() && ObdEntity.flowLimitedSend) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_FLOW_LIMIT_FROM_OBD);
                        }
                    }
                }
            };
            checkTimer.schedule(checkTimerTask, 0, 2000);
        }
    }

    /**
     * Stops the status poll and clears both fields so a later getStatus can schedule a new task.
     */
    public void closeTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (checkTimerTask != null) {
            checkTimerTask.cancel();
            checkTimerTask = null;
        }
    }

    /**
     * Saves the last shown status for the next instance, stops both timers and drops pending
     * handler messages. It then detaches listeners and releases view and protocol references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        ObdEntity.obdLastStatus = lastStatus;
        ObdService.setInHome(false);

        EventBus.getDefault().unregister(this);
        closeTimer();
        stopTimer();
        // Pending messages are removed before mHandler is nulled. Timer and carousel threads check
        // mHandler for null before posting, so nothing reaches a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (mInitDataDefaultProtocol != null) {
            mInitDataDefaultProtocol.destory();
        }
        if (mTravelProtocol != null) {
            mTravelProtocol.destory();
        }
        mHandler = null;

        iv_status.clearAnimation();
        tv_reminder.setOnClickListener(null);
        rl_seting.setOnClickListener(null);
        rl_monitor.setOnClickListener(null);
        rl_camera.setOnClickListener(null);
        rl_location.setOnClickListener(null);
        rl_mile.setOnClickListener(null);
        rl_oil.setOnClickListener(null);
        rl_flow.setOnClickListener(null);
        rl_photo.setOnClickListener(null);
        rl_monitor_data.setOnClickListener(null);
        rl_health.setOnClickListener(null);
        rl_upkeep.setOnClickListener(null);
        rl_viol.setOnClickListener(null);
        rl_navig.setOnClickListener(null);
        rl_index.setOnClickListener(null);
        rl_live.setOnClickListener(null);
        reason_details.setOnClickListener(null);
        if (progressView_left != null) {
            progressView_left.setProgressChangeListener(null);
        }
        if (progressView_right != null) {
            progressView_right.setProgressChangeListener(null);
        }
        progressView_left = null;
        progressView_right = null;

        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            viewPager.setOnTouchListener(null);
        }
        viewPager = null;
        headerAdapter = null;
        circleIndicator = null;

        if (handlerDown != null) {
            handlerDown.removeCallbacks(runnable);
            handlerDown.removeCallbacks(runnableDown);
        }
        handlerDown = null;
        runnableDown = null;
        runnable = null;
        if (scrollView_horizontal != null) {
            scrollView_horizontal.setOnTouchListener(null);
        }
        scrollView_horizontal = null;
        listCarLocus = null;
        user = null;
        // Ends the carousel thread's loop.
        isStop = true;
        mTravelProtocol = null;
        mInitDataDefaultProtocol = null;
        scrollView = null;
        mContext = null;
    }


    /**
     * Flow usage and the local totals, timeline and badges are refreshed on every return to the
     * screen, not only on creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        getFlow();
        setData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 当车辆行驶时的动画
     */
    public AnimationSet getAnimation() {
        // Fade from opaque to clear while sliding down by 20% of the view height, over 2 s. A
        // repeat count of 15 gives 16 plays, about 32 s, ending at the faded state.
        AnimationSet animationSet = new AnimationSet(true);
        // 透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatCount(15);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setFillAfter(true);

        animationSet.addAnimation(alphaAnimation);

        // 位移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.2f);

        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(15);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    private ImageView iv_bluetooth;

    /**
     * Keep-alive run every second while a start is pending or monitoring is being kept up. times
     * starts at 1, so the first alive request goes out on the tenth run, about 10 s in, then every
     * 10 s.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            MyLog.d(TAG, "MyTimerTask running!");
            try {
                if (times % 10 == 0) {
                    new MonitorAliveProtocol(UserDao.getUser().obdid, mHandler).execute();
                }

                times++;

            } catch (Exception e) {
                times = 1;
                MyLog.e(TAG, "Local TimerTask Exception!", e);
            }
        }
    }

    private int times = 1;

    /**
     * Refreshes the monthly totals, the car badge, the trip timeline labels and the notification
     * dots from the database. Called from onResume and when MSG_REQUEST_SUCCESS reports that trips
     * are loaded.
     */
    private void setData() {
        if (user == null) {
            return;
        }
        // 首页下方显示的轨迹
        listCarLocus = CarLocusDao.getCarLocusList(userid);

        // 将每天行驶总里程数进行汇总的Map集合
        Map<String, Float> dayMileageMap = new HashMap<>();
        // 将每天消耗总油耗进行汇总的Map集合
        Map<String, Float> dayUseOilMap = new HashMap<>();

        // Builds the current month's window. The start is day 1 at 00:00:00. The end is set to day
        // 1 of the next month, and the -1 second rolls it back to 23:59:59 on the month's last
        // day.
        Calendar start1 = Calendar.getInstance();
        int year = start1.get(Calendar.YEAR);
        int month = start1.get(Calendar.MONTH) + 1;
        Calendar start = Calendar.getInstance();
        start.set(Calendar.YEAR, year);
        start.set(Calendar.MONTH, month - 1);
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        long startTime = start.getTimeInMillis();
        Calendar end = Calendar.getInstance();
        end.set(Calendar.YEAR, year);
        // Calendar months are 0-based, so month here already points to the next month. December
        // gives 12, which a lenient Calendar rolls into January of the next year.
        end.set(Calendar.MONTH, month);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, -1);
        long endTime = end.getTimeInMillis();

        List<CarLocus> listMonth = CarLocusDao.getMonthCarLocus(startTime, endTime);
        if (listMonth != null && listMonth.size() > 0) {
            // Adds up mileage and fuel per locus.day. A value that fails to parse counts as 0.
            for (CarLocus locus : listMonth) {
                // 将每天的行驶里程累加同步到Map集合中
                Float mileage = dayMileageMap.get(locus.day);
                Float useOil = dayUseOilMap.get(locus.day);
                if (mileage == null) {
                    mileage = NumberUtil.parseFloat(locus.l_mileage, 0);
                    dayMileageMap.put(locus.day, mileage);
                } else {
                    mileage = mileage + NumberUtil.parseFloat(locus.l_mileage, 0);
                    dayMileageMap.put(locus.day, mileage);
                }
                // 将每天的油耗累加同步到Map集合中
                if (useOil == null) {
                    useOil = NumberUtil.parseFloat(locus.l_use_oil, 0);
                    dayUseOilMap.put(locus.day, useOil);
                } else {
                    useOil = useOil + NumberUtil.parseFloat(locus.l_use_oil, 0);
                    dayUseOilMap.put(locus.day, useOil);
                }
            }
        }

        // Summing the per-day totals gives the same result as summing every trip in the month.
        float mileage_all = 0;
        Iterator<Map.Entry<String, Float>> iteratorMileage = dayMileageMap.entrySet().iterator();
        while (iteratorMileage.hasNext()) {
            Map.Entry<String, Float> next = iteratorMileage.next();
            mileage_all = mileage_all + next.getValue();
        }

        float useOil_All = 0;
        Iterator<Map.Entry<String, Float>> iteratorUseOil = dayUseOilMap.entrySet().iterator();
        while (iteratorUseOil.hasNext()) {
            Map.Entry<String, Float> next = iteratorUseOil.next();
            useOil_All = useOil_All + next.getValue();
        }

        // Fuel is divided by 1000 before display. Example: a summed 12345 becomes 12.345 before
        // formatting.
        float oil_month = useOil_All / 1000;

        tv_mile.setText(NumberFormatUtils.floatOne(mileage_all) + "");
        tv_oil.setText(NumberFormatUtils.floatOne(oil_month) + "");
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(null)
                .showImageOnFail(null).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        //设置图片和车辆信息
        List<CarInfo> listCarInfo = CarInfoDao.getCarInfoList();
        if (listCarInfo != null && listCarInfo.size() > 0) {
            // The loop runs over every stored car, so the last car's brand logo is the one left
            // shown. The name is the alias plate of the current user each time.
            for (int i = 0; i < listCarInfo.size(); i++) {
                CarInfo carInfo = listCarInfo.get(i);
                ImageLoader.getInstance().displayImage(carInfo.brandlogo, iv_carlog, options);
                tv_carlogname.setText(UserDao.getUser().getAlias_plate());
            }
        }

        //设置轨迹历史数据
        if (listCarLocus != null && listCarLocus.size() > 0) {
            // Trips beyond the eight design points are not drawn. Example: 12 trips give sizeDate
            // 8.
            sizeDate = Math.min(listCarLocus.size(), pointsX.length);

            // 文字在座标上显示
            if (mContext != null) {
                try {
                    // Old labels are removed from the end so removals do not shift the indices
                    // still to visit. Only TextViews are removed, so the slider image stays.
                    for (int i = rl_scrollView.getChildCount() - 1; i >= 0; i--) {
                        View childAt = rl_scrollView.getChildAt(i);
                        if (childAt instanceof TextView) {
                            rl_scrollView.removeView(childAt);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                for (int i = 0; i < sizeDate; i++) {
                    CarLocus carLocus = listCarLocus.get(i);

                    TextView textView = new TextView(mContext);
                    // Each label has the trip's end month and day, then its end address, or a
                    // no-GPS note when the address contains -1. It is placed at the scaled design
                    // point.
                    textView.setText(DateUtil.getMDString(carLocus.l_end_time * 1000L) + "\n" + (carLocus.l_end_addr.contains("-1") ? "该段行程GPS未定位" : carLocus.l_end_addr));
                    textView.setX(pointsX[i] * scaleX);
                    textView.setY(pointsY[i] * scaleY);

                    textView.setTextSize(8);
                    textView.setTextColor(getResources().getColor(R.color.gray_eb));

                    rl_scrollView.addView(textView);
                }
            }
        }

        tv_monitor_notification_point.setVisibility(View.GONE);
        tv_flow_notification_point.setVisibility(View.GONE);
        // At most one notification dot is shown, chosen by the stored push type. Both are hidden
        // first.
        switch (DictDataDao.getPushData()) {
            case DictData.PUSH_TYPE_FLOW:
                tv_flow_notification_point.setVisibility(View.VISIBLE);
                break;
            case DictData.PUSH_TYPE_MONITOR:
                tv_monitor_notification_point.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    private DisplayImageOptions options;
    /**
     * Main-thread handler for the poll timer, the carousel thread and every protocol callback, so
     * UI work in these cases runs on the UI thread. onDestroy sets it to null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // These two come from the InitDataDefaultProtocol callback in getData.
                case InitDataDefaultProtocol.MSG_REQUEST_SUCCESS://行程数据获取完成
                    setData();
                    break;
                case InitDataDefaultProtocol.MSG_REQUEST_FAIL://行程数据获取失败
                    ToastUtils.showStringToast(mContext, "获取行程数据失败！");
                    break;
                case VIEWPAGER_POSTION:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(msg.arg1);
                    }
                    break;
                case IS_ONLINE:
                    if (mContext != null) {
                        startActivityForResult(new Intent(mContext, VideoLiveActivity.class), 100);
                    }
                    break;
                case STATUS_CHANGE:
                    if (mContext != null) {
                        // Uses the status field at delivery time, which may be newer than when the
                        // message was posted.
                        initStatus(status);
                    }
                    break;
                case TravelProtocol.SUCCESS://行程广告数据
                    int operate = msg.arg1;
                    // arg1 0 means the request succeeded. Only top==0 entries are shown, and with
                    // none the placeholder image replaces the carousel.
                    if (operate == 0) {//操作成功
                        List<ActionInfo> toplist = (List<ActionInfo>) msg.obj;
                        if (toplist != null) {
                            List<ActionInfo> list = getTopList(toplist);
                            if (list != null && list.size() > 0) {
                                layout.setVisibility(View.VISIBLE);
                                img.setVisibility(View.GONE);
                                initViewPager(list);
                            } else {
                                layout.setVisibility(View.GONE);
                                img.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case PackageTrafficProtocol.GET_FLOW_STATUS_FINISH://流量数据
                    flowManage = FlowManageDao.getFlowManage();
                    // praseKB2MB sets flowUnit as it formats, so the unit is applied after the
                    // number.
                    tv_flow.setText(praseKB2MB(flowManage.month_used_flow + ""));
                    tv_unit.setText(flowUnit);
                    // The low-balance reminder appears at most once per flowSurptraSend. It needs
                    // a bound device and flow type 3, and an empty or under-102400 KB balance;
                    // anything higher leaves the case.
                    if (UserDao.isBoundObdId() && ObdEntity.flowSurptraSend && flowManage.type == 3) {
                        if (flowManage.surplus_flow == 0) {
                            reasonDetails = "尊敬的自驾宝用户，您的设备流量已耗尽，请及时充值以免影响设备的一些功能的正常使用。";
                        } else if (flowManage.surplus_flow < 1024 * 100) {
                            reasonDetails = "尊敬的自驾宝用户，您的设备流量已低于100MB，请及时充值！截止昨日剩余可用流量：" + praseKB2MB(flowManage.surplus_flow + "") + flowUnit;
                        } else {
                            break;
                        }
                        reasonTitle = "温馨提醒";
                        String tv_ok = "立即充值";
                        String tv_cancel = "朕，知道了";
                        ObdEntity.flowSurptraSend = false;
                        DialogUtil.showRemindDialogView(getActivity(), reasonTitle, reasonDetails, tv_ok, tv_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, FlowPackageActivity.class);
                                intent.putExtra("iccid", flowManage.sim_num);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case MSG_FLOW_LIMIT_FROM_OBD:
                    String reasonRemark = "注：已使用流量统计包括连接设备WIFI上网的手机消耗的流量，如果您认为流量消耗较大，请确认您手机是否开启了自动更新或其他应用在消耗流量！";

                    // usableStat 3 selects the global-limit texts. Any other value shows the
                    // daily-limit texts with ObdEntity.limit and ObdEntity.use in MB.
                    if (ObdEntity.usableStat == 3) {
                        reasonTitle = "全局流量使用限制提醒";
                        reasonSubTitle = "流量使用达到全局限制额度，您可以充值流量后继续使用实时通讯功能！";
                        reasonDetails = "当前状态下手机等其他外设无法通过连接车载WIFI上网！您可以充值流量后继续使用实时通讯相关功能及手机连接WIFI上网功能！"
                                + "\n充值成功后10分钟内生效\n\n" + reasonRemark;
                    } else {
                        reasonTitle = "每日流量使用限制提醒";
                        reasonSubTitle = "流量使用达到每日限制额度，您可以在【我的--自驾宝设置--流量限制】中修改配置！";
                        reasonDetails = "当前状态下手机等其他外设无法通过连接车载WIFI上网！流量使用达到每日限制额度，您可以在【我的--自驾宝设置--流量限制】中修改配置！\n" +
                                "修改成功后10分钟内生效！\n" +
                                "详细信息：\n" +
                                "每日限额：" + ObdEntity.limit + "MB,今天已用：" + ObdEntity.use + "MB\n\n"
                                + reasonRemark;
                    }
                    if (ObdEntity.flowLimitedSend) {
                        ObdEntity.flowLimitedSend = false;
                        DialogUtil.showToastDialog(getActivity(), reasonTitle, reasonDetails);
                    }
                    break;
                case GetCameraIdProtocol.MSG_REQ_SUCCESS://获取摄像头ID成功
                    // Clearing the tag lets the next live tap request camera IDs again. The first
                    // and second IDs, in set iteration order, become the front and rear cameras.
                    rl_live.setTag(false);
                    Set<String> cameraIdSet = (HashSet<String>) msg.obj;
                    if (cameraIdSet != null) {
                        Object[] objectArr = cameraIdSet.toArray();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MonitorLiveActivity.class);
                        if (objectArr.length > 0) {
                            intent.putExtra("FRONT-CAMERA-ID", (String) objectArr[0]);
                        }
                        if (objectArr.length > 1) {
                            intent.putExtra("REAR-CAMERA-ID", (String) objectArr[1]);
                        }
                        startActivity(intent);
                    } else {
                        ToastUtils.showStringToast(getActivity(), "未获取有效摄像头，无法进行监控直播！");
                    }
                    break;
                case GetCameraIdProtocol.MSG_REQ_FAIL://获取摄像头ID失败
                    rl_live.setTag(false);
                    ToastUtils.showStringToast(getActivity(), "未获取有效摄像头，无法进行监控直播！");
                    break;
                default:
                    break;
            }
        }
    };

    // ---------------------滑动数据展示------------------------------------------------
    int touchX;// 触摸时X坐标
    /**
     * Eight timeline points in 1080×1920 design pixels. Labels and hit tests multiply them by
     * scaleX and scaleY.
     */
    int[] pointsX = {270, 640, 1170, 1600, 2050, 2220, 2670, 3080};
    int[] pointsY = {200, 360, 300, 200, 275, 350, 250, 280};
    //header
    private RelativeLayout layout;

    /**
     * The month is sent only when FlowManageDao.getFlag() is 1, otherwise null. Replies are
     * forwarded to mHandler, where case GET_FLOW_STATUS_FINISH handles them.
     */
    private void getFlow() {
        // The callback returns false and only forwards the message when mHandler still exists.
        String month = null;
        if (FlowManageDao.getFlag() == 1) {
            month = DateUtil.getNowMonth();
        }
        new PackageTrafficProtocol(Deeper.curLoginUserId + "", month, flag, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        }).execute();
    }

    /**
     * 流量单位根据流量的大小适变化
     */
    private String praseKB2MB(String KB) {
        // Rounds KB to whole MB by adding 512 and dividing by 1024. Example: 500000 KB gives 488
        // MB. Above 1000 MB the MB count is divided by 1024 again: 2000000 KB gives 1953 MB, which
        // is 1.91 GB with two decimals; at 10 GB and above one decimal is used.
        if ((Integer.parseInt(KB) + 512) / 1024 > 1000) {
            flowUnit = "GB";

            KB = (Integer.parseInt(KB) + 512) / 1024 / 1024f < 10 ? NumberFormatUtils.floatTwo((Integer.parseInt(KB) + 512) / 1024 / 1024f) : NumberFormatUtils.floatOne((Integer.parseInt(KB) + 512) / 1024 / 1024f);
        } else {
            flowUnit = "MB";

            KB = (Integer.parseInt(KB) + 512) / 1024 + "";
        }
        return KB;
    }

    /**
     * 行程广告
     */
    private void initViewPager(final List<ActionInfo> toplist) {
        // Binds the carousel and starts a thread that advances it every 5 s while isContinue is
        // true. Positions cycle from 0 to the last entry and wrap back to 0. The thread ends when onDestroy
        // sets isStop.
        if (mContext != null) {
            // Shows the first entry's title and view count before any page change. toplist must be
            // non-empty, which mHandler checks before calling.
            tv_title.setText(toplist.get(0).name);
            tv_v_num.setText(toplist.get(0).vt + "人观看");
            viewPager.setCurrentItem(0);
            headerAdapter = new SquareHeaderAdapter(getChildFragmentManager());
            headerAdapter.setActionList(toplist);
            viewPager.setAdapter(headerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int postion) {
                    curPostion = postion;
                    tv_title.setText(toplist.get(postion).name);
                    tv_v_num.setText(toplist.get(postion).vt + "人观看");
                }

                @Override
                public void onPageScrollStateChanged(int postion) {

                }
            });
            // Touching the pager pauses auto-advance, and lifting or cancelling resumes it.
            // Returning false lets the pager still handle the swipe.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isContinue = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isContinue = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isContinue = true;
                            break;
                        default:
                            isContinue = true;
                            break;
                    }
                    return false;
                }
            });


            circleIndicator.setViewPager(viewPager);
            new Thread() {
                @Override
                public void run() {
                    while (!isStop) {
                        if (isContinue) {
                            // Wraps after the last page: curPostion goes to -1 and is incremented
                            // after the 5 s sleep. Example with three entries: 0, 1, 2, 0.
                            if (curPostion >= toplist.size() - 1) {
                                curPostion = -1;

                            }
                            try {
                                sleep(5000);
                                curPostion++;
                                Message message = Message.obtain();
                                message.what = VIEWPAGER_POSTION;
                                message.arg1 = curPostion;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Returns the entries whose top is 0 and removes them from the passed list, so the caller's
     * list keeps only the others.
     */
    private List<ActionInfo> getTopList(List<ActionInfo> listAction) {
        List<ActionInfo> topList = new ArrayList<>();
        for (int i = 0; i < listAction.size(); i++) {
            ActionInfo actionInfo = listAction.get(i);
            if (actionInfo.top == 0) {
                topList.add(actionInfo);
            }
        }
        listAction.removeAll(topList);
        return topList;
    }

    /**
     * Needs a network connection. The activity-carousel request runs even with no user, so the
     * carousel can load when logged out. Trip sync, monitor history and violations need a user.
     */
    private void getData() {
        if (CommonUtils.hasNetWork(mContext)) {
            mTravelProtocol = new TravelProtocol(userid, "0", 15, 0, mHandler);
            mTravelProtocol.execute();
            if (user == null) {
                return;
            }

            String maxId = CarLocusDao.getMaxId();
            // Trip sync fetches records after the largest stored ID. Its callback forwards success
            // and failure to mHandler and returns true only on failure.
            mInitDataDefaultProtocol = new InitDataDefaultProtocol(maxId, InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    boolean b = false;
                    if (mHandler != null) {
                        if (msg.what == InitDataDefaultProtocol.MSG_REQUEST_FAIL) {//初始化失败
                            mHandler.sendMessage(msg);
                            b = true;
                        } else if (msg.what == InitDataDefaultProtocol.MSG_REQUEST_SUCCESS) {//初始化完成
                            mHandler.sendMessage(msg);
                        }
                    }
                    return b;
                }
            });
            mInitDataDefaultProtocol.execute();
            //获取最后一条监控记录之后的监控历史
            MonitorPeriod lastMonitorPeriod = MonitorPeriodDao.getLastMonitorPeriod(String.valueOf(UserDao.getUser().userid));
            // With no stored monitor period the full history is requested. Otherwise the range
            // runs from the last stored period's start to now, with spaces turned into underscores
            // to match the end date's format.
            if (lastMonitorPeriod == null) {
                //数据库中没有监控数据
                new GetMonitorPeriodProtocol(null, null, null).execute();
            } else {  //监控最后一天到今天，获取这个时间段的监控历史
                new GetMonitorPeriodProtocol(lastMonitorPeriod.startTime.replaceAll(" ", "_"),
                        DateUtil.getNormalUnderLineString(new Date()), null).execute();
            }


            AsyncHttpClient httpViolationData = new AsyncHttpClient();
            RequestParams paramsViolation = new RequestParams();
            paramsViolation.put("userid", user.userid);
            paramsViolation.put("plate_no", user.carnumber);
            // Violation lookup has a 5 s timeout. Only a reply whose result is "0" replaces the
            // local cache; the old rows are deleted before the new list is inserted.
            httpViolationData.setTimeout(5000);
            httpViolationData.get(Constant.WEIZHANG, paramsViolation, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null && !"".equals(response.toString()) && "0".equals(response.optString("result"))) {
                        //删除缓存在本地之前的数据
                        CarViolationDao.deleteAll();
                        JSONArray jsonArray = response.optJSONArray("lists");
                        if (jsonArray != null && !"".equals(jsonArray.toString()) && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                CarViolation carViolation = CarViolation.fromJSON(jsonObject);
                                CarViolationDao.addCarViolationDao(carViolation);
                            }
                        }
                    }
                }
            });

        } else {
            // Without a network the carousel is hidden and the placeholder image shown.
            layout.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            ToastUtils.showStringToast(mContext, "请检查您的网络接连状态");
        }
    }

    /**
     * 计算用户低电压保护类型
     *
     * @return <ul>
     * <li>{@link #LOW_VOLTAGE_LEVEL_EMERGENCY}</li>
     * <li>{@link #LOW_VOLTAGE_LEVEL_NORMAL}</li>
     * <li>{@link #LOW_VOLTAGE_LEVEL_NOTHING}</li>
     * </ul>
     */
    public int computeLowVoltageLevelForDB() {
        // Walks up to 100 recent trips with positive use time, adding up their durations. It
        // compares monitoring time against a driving-based battery budget taken from the first
        // monitor period after the oldest trip reached.
        User user = UserDao.getUser();
        if (user != null) {
            List<CarLocus> mCarLocuses = new ArrayList<>();
            List<CarLocus> carLocusList = CarLocusDao.getCarLocusListByLimit(String.valueOf(user.userid), 100);
            long firstStartTime = 0;
            long useTimes = 0;
            for (CarLocus carLocus : carLocusList) {
                if (carLocus == null || carLocus.getUserTime() <= 0) {
                    continue;
                }
                mCarLocuses.add(carLocus);
                // firstStartTime ends as the start of the last trip accepted, which is the oldest
                // one the loop reached.
                firstStartTime = carLocus.l_start_time;
                useTimes += carLocus.getUserTime();

                // 离线状态保护
                if (lastStatus == HardwareStatusOffline && useTimes > COMPUTE_LOCUS_TOTAL_TIME_TWO_H) {
                    return HardwareStatusOffline;
                }

                // 紧急保护状态
                if (lastStatus == HardwareStatusStopAndProtected
                        && useTimes > COMPUTE_LOCUS_TOTAL_TIME) {
                    break;
                }
            }

            List<MonitorPeriod> monitorPeriods = MonitorPeriodDao.loadGreaterStartTimeList(DateUtil.getString(firstStartTime), String.valueOf(user.userid));
            // Monitor periods starting after the oldest counted trip are loaded. With none, the
            // result is no protection.
            if (monitorPeriods.size() == 0) {//没有监控数据时，不发生低电压保护
                return LOW_VOLTAGE_LEVEL_NOTHING;
            }

            int howManyTimesLowVoltage = 0;
            // 只根据第一条监控记录进行判断
            int i = 0;
            final long start_time;
            long end_time;
            MonitorPeriod monitorPeriod = monitorPeriods.get(i);
            // Only the first monitor period is examined. With one period, the window runs from
            // firstStartTime to its start. With more, it runs from the second period's start to
            // the first period's start.
            if (monitorPeriods.size() == 1) {
                start_time = firstStartTime;
                end_time = monitorPeriod.getStartTimeForSecond();
            } else {
                if (i == (monitorPeriods.size() - 1))
                    start_time = firstStartTime;
                else
                    start_time = monitorPeriods.get(1).getStartTimeForSecond();

                end_time = monitorPeriod.getStartTimeForSecond();
            }

            long locusTotalTime = CarLocusDao.getTotalDriverTime(start_time, end_time);
            long monitorTotalTime = MonitorPeriodDao.getTotalMonitorTimes(start_time, end_time, String.valueOf(user.userid));
            // Monitoring time inside the window, plus the duration of the first period itself.
            long current_monitortTotalTime = monitorTotalTime + monitorPeriod.getDuration();

            int batteryNumber = CarCameraDao.getConfigCount(); // 已配置的摄像头个数
            MonitorConfig dConfig = MonitorGetAllConfigProtocol.getConfigValue();

            // The budget is the configured per-camera ratio (two or more cameras use
            // batteryCanUseTwo) times the window's driving time times batteryCanUseProportion.
            // Example: ratio 2, 3600 s driving, proportion 0.5 gives 3600, so 3000 s of monitoring
            // yields EMERGENCY.
            double time = (batteryNumber >= 2 ? dConfig.batteryCanUseTwo : dConfig.batteryCanUseOne)
                    * locusTotalTime * dConfig.batteryCanUseProportion;

            if (current_monitortTotalTime < time) {
                ++howManyTimesLowVoltage;
            }
            return howManyTimesLowVoltage >= 1 ? LOW_VOLTAGE_LEVEL_EMERGENCY : LOW_VOLTAGE_LEVEL_NORMAL;
        }

        return LOW_VOLTAGE_LEVEL_NOTHING;
    }

    /**
     * Shows the up arrow once the page has scrolled past 300 design px. Example: scaleY 0.667
     * switches at 200 px.
     */
    @Override
    public void onScrollChanged(int x, int y, boolean clampedX, boolean clampedY) {
        if (y > 300 * scaleY) {
            img_more.setImageDrawable(mResource.getDrawable(R.drawable.up));
        } else {
            img_more.setImageDrawable(mResource.getDrawable(R.drawable.down));
        }
    }


    /**
     * 判断本次停驶时间是否超过48小时
     */
    private boolean isLongStopTime() {
        // Measures from the latest loaded trip's end time, in seconds, to now. The result is false
        // until setData has loaded trips.
        long localStartTimeStamp;
        if (listCarLocus == null || listCarLocus.size() <= 0) {
            return false;
        }
        localStartTimeStamp = listCarLocus.get(0).l_end_time;
        if (DateUtil.getHourOffset(DateUtil.getNowTime() / 1000, localStartTimeStamp) >= 48) {
            return true;
        }
        return false;
    }

    /**
     * Receives Bluetooth state on the main thread. It keeps the entity for the status dialog and
     * swaps the icon between open and closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusGetBlueStatus(BlueToothEntity blueToothEntity) {
        this.blueToothEntity = blueToothEntity;
        if (blueToothEntity.getBuleStatue()) {
            iv_bluetooth.setImageResource(R.drawable.icon_bluetooth_open);
        } else {
            iv_bluetooth.setImageResource(R.drawable.icon_bluetooth_close);
        }
    }
}
