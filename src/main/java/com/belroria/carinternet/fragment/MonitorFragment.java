/*
 * Drives the vehicle-monitoring screen: a start/stop control with a 140-second countdown ring, an
 * elapsed-time clock, a paged curve chart of vibration events, and a low-voltage/offline status
 * panel. A main-thread Handler is the hub. Server replies, local control-result broadcasts,
 * progress-ring ticks and a self-rescheduling status poll all arrive there as messages and update
 * the shared state fields lastActionType, currMonitorStatus, isStop and the Boolean tag on the
 * state button. A one-second Timer redraws the clock and sends a keep-alive every tenth tick. A
 * pending start or stop is saved to SharedPreferences, so leaving and returning within two minutes
 * resumes its countdown.
 */
package com.belroria.carinternet.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.charting.charts.CubicLineChar;
import com.belroria.carinternet.charting.dataset.CubicEntry;
import com.belroria.carinternet.charting.dataset.CubicLineData;
import com.belroria.carinternet.charting.dataset.CubicLineDataSet;
import com.belroria.carinternet.charting.inerfaces.OnCharValueSelectedListener;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.MonitorPeriodDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.LoadingDialog;
import com.belroria.carinternet.view.ProgressCircle;
import com.belroria.carinternet.view.draw.MoinitorDialog;
import com.belroria.monitor.activity.MonitorLiveActivity;
import com.belroria.monitor.bean.MonitorConfig;
import com.belroria.monitor.bean.MonitorState;
import com.belroria.monitor.dao.MonitorEventDao;
import com.belroria.monitor.event.MonitorEvent;
import com.belroria.monitor.protocol.GetCameraIdProtocol;
import com.belroria.monitor.protocol.GetMonitorPeriodProtocol;
import com.belroria.monitor.protocol.GetMonitorStateProtocol;
import com.belroria.monitor.protocol.MonitorAliveProtocol;
import com.belroria.monitor.protocol.MonitorGetAllConfigProtocol;
import com.belroria.monitor.protocol.MonitorGetEventListProtocol;
import com.belroria.monitor.protocol.PopOutAppMonitorProtocol;
import com.belroria.monitor.protocol.PublishBelroriaProtocol;
import com.belroria.newui.activiity.GPSPrivateSettingActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MonitorFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MonitorFragment";

    /**
     * 低电量
     */
    public static final int LOW_VOLTAGE_LEVEL_EMERGENCY = 3;
    /**
     * Low-voltage panel levels passed to showLowVoltageView: NOTHING shows the normal panel,
     * NORMAL and EMERGENCY show the low-battery panel in two styles, and OFFLINE shows the offline
     * panel.
     */
    public static final int LOW_VOLTAGE_LEVEL_NORMAL = 2;
    private static final int LOW_VOLTAGE_LEVEL_NOTHING = 1;
    private static final int LOW_VOLTAGE_LEVEL_OFFLINE = 4;

    /**
     * Defaults for the warning threshold; warningHeigh starts at the high value and is replaced by
     * each status reply, then used by resetChart to cap the chart's max height.
     */
    public static final int WARNING_HEIGH_VALUE_DEF = 100;//预警值默认值
    public static final int WARNING_LOW_VALUE_DEF = 70;


    /**
     * 监听
     */
    public static final String REQUEST_CTRLMONITOR = "request_ctrlmonitor";
    /**
     * Handler message codes owned by this class; they are chosen so they do not collide with the
     * protocol reply codes handled in the same switch.
     */
    public static final int MSG_MONITOR_CONTROLLER_TIME_OUT = 10020;
    public static final int MSG_MONITOR_STATUS_DELAY_REQ = 10021;
    public static final int MSG_MONITOR_PROGRESS_CIRCLE_FRESH = 10022;
    /**
     * Control type sent to the server as a string and echoed back in msg.arg1, so the failure and
     * timeout branches know whether to roll back a start or a stop.
     */
    private static final int TYPE_START = 0;
    private static final int TYPE_STOP = 1;

    private String countdown;//保存当前的时间数据
    private int progressCache;//进度数
    /**
     * Length of the control countdown in seconds; it is also the ring's maximum (progressMax), so
     * one progress step equals one second.
     */
    private static final int MONITOR_CTRL_ACTION_COUNTDOWN_VALUE = 140;//控制操作倒计时秒数
    /**
     * Compared with the offline flag of the next status reply, so the panel returns to normal only
     * on an offline-to-online change.
     */
    private int offLineStatus = STATUS_NOT_OFFLINE;//离线   0 没有离线   1 离线

    private static final int STATUS_IS_OFFLINE = 1;//离线
    private static final int STATUS_NOT_OFFLINE = 0;//没有离线
    /**
     * Local view of the server state; INIT lasts until the first status reply, which resolves it
     * from lastActionType.
     */
    public static final int STATUS_INIT = 0;//初始化
    public static final int STATUS_IS_MONITORING = 1;//监听中
    public static final int STATUS_NOT_MONITORING = 2;//没有监听

    /**
     * Pending user action: START or STOP while a control countdown runs, INIT otherwise; it is the
     * first field of the persisted countdown record and shortens the poll interval to 5 s.
     */
    private static final int ACTION_TYPE_INIT = 0;
    private static final int ACTION_TYPE_START = 1;
    private static final int ACTION_TYPE_STOP = 2;

    /**
     * Holds the state before the latest status reply; the reply handler compares it with the
     * server's flag to detect a start or stop that has just taken effect.
     */
    private int currMonitorStatus = STATUS_INIT;//初始化未监听，监听中，未监听

    /**
     * Posted by CtrlMonitorReceiver when the server rejects a stop or start, rolling the UI back
     * to the state before the action.
     */
    private static final int CTRL_MONITOR_STOP_FAIL = 12256;
    private static final int CTRL_MONITOR_START_FAIL = 12257;

    /**
     * Sent to the server through PopOutAppMonitorProtocol when the page is entered (initRequest)
     * or left (onOutMonitor).
     */
    private static final int ENTRY_MONITOR_PAGE = 0;
    private static final int LEAVE_MONITOR_PAGE = 1;

    /**
     * Set by monitorStart/monitorStop, restored from preferences by initCountDownCtrl, and reset
     * to INIT by removeParamToSharedPreferences.
     */
    private int lastActionType = ACTION_TYPE_INIT;

    private List<MonitorEvent> eventList = new ArrayList<MonitorEvent>();//监控事件列表
    /**
     * Counts resends of a failed control request; at most two resends follow the first attempt,
     * then the action is rolled back.
     */
    private int ctrlMonitorTimes = 0;
    /**
     * Four hours of driving time (4*60*60 = 14400) gathered from recent trips before the
     * low-voltage computation stops adding them.
     */
    private static final int COMPUTE_LOCUS_TOTAL_TIME = 4 * 60 * 60;

    private static final int MSG_PARSE_EVENTS_LIST_JSON = 1019;

    /**
     * True while a control countdown runs or monitoring is off; while it is true the one-second
     * timer does not overwrite the ring with the elapsed-time progress.
     */
    private boolean isStop = false;

    private RelativeLayout rl_time;
    private ProgressCircle progressCircle;
    /**
     * Always MONITOR_CTRL_ACTION_COUNTDOWN_VALUE (140) after initView; progress ticks outside
     * 0..progressMax are ignored.
     */
    private int progressMax;
    private TextView tv_hour, tv_hour_number, tv_minute_number, tv_second_number;//  自定义显示的时间 时  分  秒
    private ImageView iv_monitor_state;//点火图标
    private ImageView iv_low_voltage_monitor_state;
    private RelativeLayout rl_wave;
    private ImageView iv_chart_bg;
    private CubicLineChar mChart;
    /**
     * Entries for every event of the loaded DAO page; initData rebuilds it in place, so callers
     * copy what they need before the next rebuild.
     */
    ArrayList<CubicEntry> cubicEntries = new ArrayList<CubicEntry>();
    private TextView tv_desc;
    private TextView tv_start_day, tv_end_day, tv_start_time, tv_end_time; //开机日期  关机日期
    private LoadingDialog dialog;
    private TextView tv_actionTime;
    private TextView tv_start_str;
    private TextView tv_end_str;

    private FragmentTransaction mFragmentTransaction;
    private MonitorDetailFragment mMonitorDetailFragment;
    /**
     * Replaced again in onCreateView and set to null in onDestroyView after the receiver is
     * unregistered.
     */
    private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Deeper.context);
    private CtrlMonitorReceiver ctrlMonitorReceiver;
    /**
     * Preference key for the saved countdown record, one per logged-in user; built once when the
     * fragment is created.
     */
    private final String param = "monitor_leave_" + Deeper.curLoginUserId;//离开本监控页的请求类型 参数
    /**
     * A fresh Timer and task are created on every start because a cancelled java.util.Timer or
     * TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private MyTimerTask task;
    private int warningHeigh = WARNING_HEIGH_VALUE_DEF;
    /**
     * Server start time of the current monitoring run as a date-time string; end_time is derived
     * from it and monitorTime on each clock tick.
     */
    private String start_time, end_time;//开始时间 结束时间
    private RelativeLayout normal;//正常
    private RelativeLayout low;//低电量信息
    private TextView tv1;// 已亏电
    private TextView tv2;// 亏电提醒
    private TextView tv3;// 充电时长
    private TextView tv4;// 预估恢复
    private TextView tv5;// 充电时长
    private TextView tv6;//  预估恢复
    private TextView tv7;//   提示
    private TextView tv_info;
    private ImageView battery;// 电池
    private ImageView info;//向下箭头

    /**
     * Created on the thread that builds the fragment, so every reply and timer-driven message is
     * handled there and may touch views; onDestroyView clears all of its pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Status poll reply: saves the threshold and start time, schedules the next poll
                // first (10 s idle, 5 s while an action is pending), then reconciles the UI with
                // the server.
                case GetMonitorStateProtocol.MSG_REQ_SUCCESS:
                    MonitorState monitorState = (MonitorState) msg.obj;
                    warningHeigh = monitorState.warningHeigh;
                    start_time = monitorState.getStartTime();
                    MyLog.d(TAG, "------GetMonitorStateSuccess, lastActionType=" + lastActionType + ";isMonitoring="
                            + monitorState.isMonitoring() + ",currMonitorStatus:" + currMonitorStatus + ",WarningHeight:" + warningHeigh);
                    safeSendDelayMonitorCtrlStatus();
                    // On the first reply the local state is set to what it was before any pending
                    // action: pending START means "was not monitoring", pending STOP means "was
                    // monitoring". With no action it is "not monitoring", so a server that is
                    // already monitoring counts as a new start and flips the UI.
                    if (currMonitorStatus == STATUS_INIT) {
                        if (lastActionType == ACTION_TYPE_INIT) {
                            currMonitorStatus = STATUS_NOT_MONITORING;
                        } else {
                            currMonitorStatus = lastActionType == ACTION_TYPE_START ? STATUS_NOT_MONITORING : STATUS_IS_MONITORING;
                        }
                    }

                    //根据状态判断是否需要消除Countdown预存
                    boolean hasNeedClearCtrlCountdownPara = true;
                    // Only a real change between the local and server state ends the countdown,
                    // re-enables the button and clears the saved record; if nothing changed, a
                    // pending action keeps counting down.
                    if (STATUS_NOT_MONITORING == currMonitorStatus && monitorState.isMonitoring()) {
                        isStop = false;
                        progressCircle.stopAndInit();
                        iv_monitor_state.setClickable(true);
                        setMonitoringImage(true);
                        ToastUtils.showStringToast(Deeper.context, "监控已开启");
                    } else if (STATUS_IS_MONITORING == currMonitorStatus && !monitorState.isMonitoring()) {
                        isStop = true;
                        progressCircle.stopAndInit();
                        iv_monitor_state.setClickable(true);
                        setMonitoringImage(false);//根据服务器的返回数据控制俩态图
                        if (ACTION_TYPE_STOP == lastActionType) {
                            // The stop time feeds the 30-second lock in onClick that refuses a new
                            // start right after a stop.
                            lastCtrlStopTime = DateUtil.getNowTime();
                        }
                        ToastUtils.showStringToast(Deeper.context, "监控未开启");
                    } else {
                        hasNeedClearCtrlCountdownPara = false;
                    }
                    if (hasNeedClearCtrlCountdownPara) {
                        removeParamToSharedPreferences();
                    }
                    // Whatever branch ran above, the local state now mirrors the server, so the
                    // next reply compares against it.
                    setCurrMonitorStatus(monitorState.isMonitoring() ? STATUS_IS_MONITORING : STATUS_NOT_MONITORING);
                    // The low-voltage panel is only updated when no action is pending; after a
                    // change above, removeParamToSharedPreferences has already reset
                    // lastActionType to INIT, so this runs in the same pass.
                    if (lastActionType == ACTION_TYPE_INIT) {
                        MyLog.d(TAG, "Low voltage, lastActionType:" + lastActionType + ",monitorState:" + monitorState.state + ",currMonitorStatus:"
                                + currMonitorStatus + ",isLowVoltageStop:" + monitorState.isLowVoltageStop());
                        if (monitorState.isOfflineStatus()) {//监控离线
                            MyLog.d(TAG, "Low voltage offline");
                            showLowVoltageView(LOW_VOLTAGE_LEVEL_OFFLINE);
                        } else if (!monitorState.isMonitoring() && monitorState.isLowVoltageStop()) {
                            int currLowVoltageLevel = computeLowVoltageLevelForDB();
                            MyLog.d(TAG, "Low voltage is happening, level：" + currLowVoltageLevel);
                            showLowVoltageView(currLowVoltageLevel, monitorState.remainingChargingTime);
                        } else if (!monitorState.isMonitoring() && offLineStatus == STATUS_IS_OFFLINE && !monitorState.isOfflineStatus()) {
                            showLowVoltageView(LOW_VOLTAGE_LEVEL_NOTHING);
                        }
                        // Remembered for the next reply so the "came back online" branch fires
                        // once, on the change itself.
                        offLineStatus = monitorState.isOfflineStatus() ? STATUS_IS_OFFLINE : STATUS_NOT_OFFLINE;
                    }
                    break;
                // A failed poll still schedules the next one, so polling continues while the view
                // exists.
                case GetMonitorStateProtocol.MSG_REQ_FAIL:
                    safeSendDelayMonitorCtrlStatus();
                    break;

                // Each poll's reply schedules the next poll through
                // safeSendDelayMonitorCtrlStatus, keeping one loop alive without a separate timer.
                case MSG_MONITOR_STATUS_DELAY_REQ:
                    if (UserDao.getUser() != null) {
                        new GetMonitorStateProtocol("" + UserDao.getUser().obdid,
                                "token", mHandler, -1).execute();
                    }
                    break;
                // A failed control request is resent with the same type taken from msg.arg1;
                // counts 0 and 1 resend, so at most three requests are sent before the rollback
                // below.
                case PublishBelroriaProtocol.MSG_PUBLISH_BELRORIA__FAIL://监控控制服务器请求超时 处理
                    if (ctrlMonitorTimes < 2) {
                        new PublishBelroriaProtocol(UserDao.getUser().obdid, "token", REQUEST_CTRLMONITOR, DeviceUtil.getImei(),
                                DateUtil.getNowTime() + "", msg.arg1 + "", mHandler).execute();
                        ctrlMonitorTimes++;
                        break;
                    }
                    // Retries are used up: the counter resets for the next action, the countdown
                    // stops and the button shows the state before the action.
                    ctrlMonitorTimes = 0;

                    progressCircle.stopAndInit();
                    iv_monitor_state.setClickable(true);
                    removeParamToSharedPreferences();
                    tv_actionTime.setVisibility(View.INVISIBLE);
                    rl_time.setVisibility(View.VISIBLE);
                    switch (msg.arg1) {
                        case TYPE_START:
                            setMonitoringImage(false);//根据服务器的返回数据控制俩态图
                            setCurrMonitorStatus(STATUS_NOT_MONITORING);
                            break;
                        case TYPE_STOP:
                            isStop = false;
                            setMonitoringImage(true);//根据服务器的返回数据控制俩态图
                            setCurrMonitorStatus(STATUS_IS_MONITORING);
                            break;
                        default:
                            MyLog.d(TAG, "Error,CtrlMonitor Type is invalid!");
                    }

                    ToastUtils.showStringToast(Deeper.context, msg.arg1 == TYPE_START ? "开启监控失败，请重试" : "关闭监控失败，请重试");
                    break;
                // Success only means the request was delivered; the state itself is learned from
                // an immediate status poll or a control-result broadcast.
                case PublishBelroriaProtocol.MSG_PUBLISH_BELRORIA_SUCCESS:
                    ctrlMonitorTimes = 0;
                    //看控制状态
                    safeSendDelayMonitorCtrlStatus(true);

                    break;
                // Rejected stop: monitoring is still on, so the button returns to the monitoring
                // image and the clock ring resumes (isStop false).
                case CTRL_MONITOR_STOP_FAIL:
                    removeParamToSharedPreferences();
                    //正在关闭监控，关闭失败
                    isStop = false;
                    progressCircle.stopAndInit();
                    iv_monitor_state.setClickable(true);
                    setCurrMonitorStatus(STATUS_IS_MONITORING);
                    setMonitoringImage(true);
                    break;
                // Rejected start: monitoring stays off and isStop stays true so the clock does not
                // draw elapsed progress.
                case CTRL_MONITOR_START_FAIL:
                    removeParamToSharedPreferences();
                    //正在开启监控，开启失败
                    isStop = true;
                    progressCircle.stopAndInit();
                    iv_monitor_state.setClickable(true);
                    setCurrMonitorStatus(STATUS_NOT_MONITORING);
                    setMonitoringImage(false);
                    break;
                // The progress ring posts this when its countdown runs out without a confirming
                // status; the UI rolls back according to the action type in arg1.
                case MSG_MONITOR_CONTROLLER_TIME_OUT:
                    removeParamToSharedPreferences();

                    progressCircle.stopAndInit();
                    MyLog.d(TAG, "----MSG_MONITOR_CONTROLLER_TIME_OUT Action:" + msg.arg1 + ",");
                    ToastUtils.showLongToast(getActivity(), msg.arg1 == TYPE_START ? "监控开启失败，请重试！" : "监控关闭失败，请重试！");
                    switch (msg.arg1) {
                        case TYPE_START:
                            iv_monitor_state.setClickable(true);
                            setCurrMonitorStatus(STATUS_NOT_MONITORING);
                            setMonitoringImage(false);//根据服务器的返回数据控制俩态图
                            break;
                        case TYPE_STOP:
                            isStop = false;
                            iv_monitor_state.setClickable(true);
                            setCurrMonitorStatus(STATUS_IS_MONITORING);
                            setMonitoringImage(true);//根据服务器的返回数据控制俩态图
                            break;
                    }
                    break;
                case MSG_MONITOR_PROGRESS_CIRCLE_FRESH:
                    //倒计时进度刷新：arg1为进度，arg2为剩余秒数
                    if (msg.arg1 <= progressMax && msg.arg1 >= 0) {
                        // Each tick is cached and written to preferences, so a fragment that is
                        // paused, hidden or destroyed can resume the countdown from the last tick.
                        progressCache = msg.arg1;
                        countdown = "" + msg.arg2;
                        progressCircle.setProgress(msg.arg1);
                        tv_actionTime.setText(countdown);
                        setParamToSharedPreferences();
                        tv_actionTime.setVisibility(View.VISIBLE);
                        rl_time.setVisibility(View.INVISIBLE);
                    }
                    break;
                // On failure the chart is still rebuilt from the local cache, so older events
                // remain visible.
                case MonitorGetEventListProtocol.MSG_REQ_FAIL:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Loads the DAO page with index getPageSize, which setChartData also treats as
                    // the newest page.
                    eventList = MonitorEventDao.getMonitorEventListByPage(Deeper.curLoginUserId + "", MonitorEventDao.getPageSize(Deeper.curLoginUserId + ""));
                    setChartData();
                    ToastUtils.showStringToast(Deeper.context, "请求事件列表失败！");
                    break;
                case MonitorGetEventListProtocol.MSG_REQ_SUCCESS:
                    MyLog.d(TAG, "Event repeat error, onChartFling End Time:" + System.currentTimeMillis());
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    eventList = MonitorEventDao.getMonitorEventListByPage(Deeper.curLoginUserId + "", MonitorEventDao.getPageSize(Deeper.curLoginUserId + ""));
                    setChartData();
                    break;
                // Camera lookup for live view: the button was disabled when the request was sent,
                // so both outcomes re-enable it.
                case GetCameraIdProtocol.MSG_REQ_SUCCESS:
                    iv_monitor_state.setClickable(true);
                    Set<String> cameraIdSet = (HashSet<String>) msg.obj;
                    if (cameraIdSet != null) {
                        Object[] cameraArr = cameraIdSet.toArray();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MonitorLiveActivity.class);
                        // At most two ids are passed: the first element of the set as the front
                        // camera and the second as the rear; further ids are dropped.
                        if (cameraArr.length > 0) {
                            intent.putExtra("FRONT-CAMERA-ID", (String) cameraArr[0]);
                        }
                        if (cameraArr.length > 1) {
                            intent.putExtra("REAR-CAMERA-ID", (String) cameraArr[1]);
                        }
                        startActivity(intent);
                    } else {
                        ToastUtils.showStringToast(getActivity(), "未获取有效摄像头，无法进行监控直播！");
                    }

                    break;
                case GetCameraIdProtocol.MSG_REQ_FAIL:
                    iv_monitor_state.setClickable(true);
                    ToastUtils.showStringToast(getActivity(), "未获取有效摄像头，无法进行监控直播！");
                    break;
                case MonitorGetAllConfigProtocol.MSG_CONFIG_REQ__FAILURE:
                    ToastUtils.showStringToast(Deeper.context, "获取设置时间设置失败");
                    break;
                case MonitorGetAllConfigProtocol.MSG_CONFIG_REQ_SUCCESS:
                    ToastUtils.showStringToast(Deeper.context, "获取设置时间设置成功");
                    try {
                        MonitorConfig monitorConfig = (MonitorConfig) msg.obj;
                        if (monitorConfig != null) {
                            // monlen is in seconds and monitorTime in milliseconds, e.g. 3600
                            // becomes 3 600 000; a zero or negative value keeps the previous
                            // duration.
                            if (monitorConfig.monlen > 0) {
                                monitorTime = monitorConfig.monlen * 1000;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Number of complete five-entry groups in the loaded page, set by setChartData.
     */
    int fullPageCount;
    int mCountPageSize;
    /**
     * One-based chart page; DAO page index is page - 1, and it starts at getPageSize + 1, the
     * newest page.
     */
    int page;
    /**
     * Full monitoring duration in milliseconds; zero until a config reply arrives, and while zero
     * the clock ring and end-time labels are not updated.
     */
    private long monitorTime;// 监控时间
    /**
     * Tick counter for the keep-alive ping; it starts at 1 so the first ping goes out on the tenth
     * tick, and it resets to 1 after any exception.
     */
    private int times = 1;
    /**
     * Gradients need the measured heights, which are zero before layout, so they are applied here
     * on each global layout pass instead of in onCreateView.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            MyLog.d(TAG, "onGlobalLayout");
            Shader shader1 = new LinearGradient(0, 0, 0, tv_hour_number.getHeight(), Color.parseColor("#74ff98"), Color.parseColor("#1cb2ff"), Shader.TileMode.CLAMP);
            tv_hour_number.getPaint().setShader(shader1);

            Shader shader2 = new LinearGradient(0, 0, 0, tv_hour.getHeight(), Color.parseColor("#74ff98"), Color.parseColor("#1cb2ff"), Shader.TileMode.CLAMP);
            tv_hour.getPaint().setShader(shader2);

            Shader shader3 = new LinearGradient(0, 0, 0, tv_actionTime.getHeight(), Color.parseColor("#74ff98"), Color.parseColor("#1cb2ff"), Shader.TileMode.CLAMP);
            tv_actionTime.getPaint().setShader(shader3);
        }
    };
    /**
     * Elapsed-time parts written by the timer thread and read by the Runnable it posts to the UI
     * thread.
     */
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    /**
     * Last level shown; monitorStop reads it to refuse a stop while the device is offline.
     */
    private int currLowVoltageStatus = LOW_VOLTAGE_LEVEL_NOTHING;
    private Dialog gPSPrivateDialog;

    /**
     * 执行定时器任务
     */
    private class MyTimerTask extends TimerTask {
        /**
         * Called every second on the Timer's own thread; any exception is caught so the repeating
         * task is not cancelled by the Timer.
         */
        @Override
        public void run() {
            MyLog.d(TAG, "MyTimerTask running!");
            try {
                // The state button's tag is true only while monitoring, so the clock runs only
                // then.
                if (iv_monitor_state.getTag() != null && (boolean) iv_monitor_state.getTag()) {
                    changeClockView();
                }
                // With times starting at 1, pings go out on ticks 10, 20, 30 and so on.
                if (times % 10 == 0) {//10秒一次
                    // 监控探活
                    new MonitorAliveProtocol(UserDao.getUser().obdid, mHandler).execute();
                }
                times++;
            } catch (Exception e) {
                times = 1;
                MyLog.e(TAG, "Local TimerTask Exception!", e);
            }

        }

        /**
         * Computes the elapsed time on the timer thread and posts the view updates to the UI
         * thread, since views may only be changed there.
         */
        private void changeClockView() {

            // Elapsed time is shown only when a start time exists and now lies between start and
            // end; otherwise the clock reads 00:00:00.
            if (!StringUtils.isEmpty(start_time) && DateUtil.getTimeMillis() - DateUtil.getYMDHMS(start_time) > 0 && DateUtil.getTimeMillis() < DateUtil.getYMDHMS(end_time)) {
                // Example: 3725 s elapsed gives 3725 % 60 = 5 seconds, 3725 / 60 % 60 = 2 minutes,
                // 3725 / 3600 % 60 = 1 hour.
                seconds = (int) ((DateUtil.getTimeMillis() - DateUtil.getYMDHMS(start_time)) / 1000 % 60);
                minutes = (int) ((DateUtil.getTimeMillis() - DateUtil.getYMDHMS(start_time)) / 1000 / 60 % 60);
                hours = (int) ((DateUtil.getTimeMillis() - DateUtil.getYMDHMS(start_time)) / 1000 / 60 / 60 % 60);
            } else {
                seconds = 0;
                hours = 0;
                minutes = 0;
            }
            // The fragment may already be detached when the tick runs; then nothing is posted.
            if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            tv_second_number.setText("" + NumberUtil.getToFormatNum(seconds));
                            tv_minute_number.setText("" + NumberUtil.getToFormatNum(minutes));
                            tv_hour_number.setText("" + NumberUtil.getToFormatNum(hours));
                            // The ring shows the share of the run that has passed, e.g. 1 800 000
                            // ms of 3 600 000 ms with progressMax 140 gives 70.
                            if (!isStop) {
                                int clockProgress = 0;
                                if (monitorTime != 0) {
                                    clockProgress = (int) ((DateUtil.getTimeMillis() - DateUtil.getYMDHMS(start_time)) * progressMax / monitorTime);
                                }
                                progressCircle.setProgress(clockProgress);
                                tv_actionTime.setVisibility(View.INVISIBLE);
                                rl_time.setVisibility(View.VISIBLE);
                            }
                            // End time is recomputed each tick from the start time and
                            // monitorTime, which also sets the chart's time range and the start
                            // and end labels.
                            if (monitorTime > 0 && start_time != null) {
                                end_time = DateUtil.getEndYMD_HMS(start_time, monitorTime);
                                mChart.setStartTime(DateUtil.getLongFromYMD_HMS(start_time));
                                mChart.setEndTime(DateUtil.getLongFromYMD_HMS(end_time));
                                mChart.invalidate();
                                tv_start_day.setText(DateUtil.getDayToToday(start_time));
                                tv_start_time.setText(DateUtil.getHSM(start_time, 0));
                                tv_end_day.setText(DateUtil.getDayToToday(end_time));
                                tv_end_time.setText(DateUtil.getHSM(end_time, 0));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }

        }
    }

    /**
     * 正式关闭监听的时间 每次监听点击的时候需要验证改值
     */
    private long lastCtrlStopTime;

    public MonitorFragment() {
    }

    /**
     * Starts the timer early and asks the server for monitoring periods since the last stored one;
     * if none is stored, all periods are requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate");
        startTimer();
        // Reply is ignored; the request is only sent with the current maximum locus id.
        new InitDataDefaultProtocol(CarLocusDao.getMaxId(), InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        }).execute();
        MonitorPeriod monitorPeriod = MonitorPeriodDao.getLastMonitorPeriod(UserDao.getUser().userid + "");
        if (monitorPeriod == null) {
            new GetMonitorPeriodProtocol(null, null, null).execute();
        } else {
            // The stored start time has its spaces replaced with underscores to match the
            // underscore format used for the end time.
            new GetMonitorPeriodProtocol(monitorPeriod.startTime.replaceAll(" ", "_"),
                    DateUtil.getNormalUnderLineString(new Date()), null).execute();

        }
    }

    /**
     * Builds the views, sets the idle image and registers the control-result receiver; the
     * receiver is unregistered in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_monitoring_main, null);
        initView(view);
        addListener();
        setGradient();
        setMonitoringImage(false);
        // Control results arrive as local broadcasts with this action and are turned into handler
        // messages by CtrlMonitorReceiver.
        IntentFilter filter = new IntentFilter("com.belroria.Monitor.CtrlMonitor.Received");
        ctrlMonitorReceiver = new CtrlMonitorReceiver(mHandler);
        lbm = LocalBroadcastManager.getInstance(Deeper.context);
        lbm.registerReceiver(ctrlMonitorReceiver, filter);

        setMenuTouchModeForScreen();
        return view;
    }

    /**
     * Hiding only cancels the progress ring's countdown; showing reloads the current page's events
     * and resumes any saved countdown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MyLog.d(TAG, "onHiddenChanged:" + hidden);
        if (hidden) {
            leaveView();
        } else {
            eventList = MonitorEventDao.getMonitorEventListByPage(Deeper.curLoginUserId + "", (page - 1));
            initCountDownCtrl();
            setMenuTouchModeForScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MyLog.d(TAG, "onPause isHidden:" + isHidden() + ",isHiddenForParent:" + isHiddenForParent());

        // Work happens only when this fragment and its parent are both visible; a hidden fragment
        // has already handled leaving in onHiddenChanged.
        if (!isHiddenForParent() && !isHidden()) {
            leaveView();
            stopTimer();
            // Saves the current countdown so onResume or a recreated fragment can restore it.
            setParamToSharedPreferences();
            mHandler.removeMessages(MSG_MONITOR_STATUS_DELAY_REQ);
        }
    }

    /**
     * Cancels the progress ring's own countdown while the saved record stays in preferences for
     * later resumption.
     */
    private void leaveView() {
        if (progressCircle != null) {
            progressCircle.setTimerCancle();
        }
        MyLog.d(TAG, "----leaveView lastActionType:" + lastActionType);
    }

    @Override
    public void onResume() {
        super.onResume();

        MyLog.d(TAG, "onResume isHidden:" + isHidden() + ",isHiddenForParent:" + isHiddenForParent());
        // Same three steps as onInMonitor: restore the countdown, refresh server data, restart the
        // clock.
        if (!isHiddenForParent() && !isHidden()) {

            MyLog.d(TAG, "Event repeat error, onResume Start Time:" + System.currentTimeMillis());
            initCountDownCtrl();
            initRequest();
            startTimer();
        }
    }

    /**
     * 控制监听的倒计时状态（点下监听、关闭监听，倒计时，进度）
     */
    public void initCountDownCtrl() {
        //恢复倒计时进度___Start
        long outTime = DateUtil.getNowTime();//离开监控的时间点
        // Stored as "type,time,countdown,progress" by setParamToSharedPreferences; when the key is
        // absent the in-memory values are kept and outTime is now, so the offset is 0.
        String info = (String) SharedPreferencesUtils.getParam(getActivity(), param, null);
        if (info != null) {
            String[] params = info.split(",");
            lastActionType = Integer.parseInt(params[0]);
            outTime = Long.parseLong(params[1]);
            countdown = params[2];
            progressCache = Integer.parseInt(params[3]);
        }
        // Seconds since the record was saved; a pending action is resumed only when 0 <= offset <
        // 120, e.g. saved 90 s ago resumes, 150 s ago does not.
        long offset = (DateUtil.getNowTime() - outTime) / 1000;

        MyLog.d(TAG, "----initCountDownCtrl lastActionType:" + lastActionType + ",countdown:" + countdown + ",offset:" + offset + ",progressCache:" + progressCache + ";outTime=" + outTime);
        //换算方式：系统计时-->countdown秒  progress-->progressCache;总秒数-->MONITOR_CTRL_ACTION_COUNTDOWN_VALUE
        if ((lastActionType == ACTION_TYPE_START
                || lastActionType == ACTION_TYPE_STOP)
                && (offset >= 0 && offset < 120)) {
            //离开时间超过2分钟，不再做恢复
            if (countdown == null) {
                // Without a stored countdown there is nothing to resume, so the clock is shown and
                // the pending action is dropped.
                countdown = tv_actionTime.getText().toString();
                tv_actionTime.setVisibility(View.INVISIBLE);
                rl_time.setVisibility(View.VISIBLE);
                lastActionType = ACTION_TYPE_INIT;
            } else if (lastActionType == ACTION_TYPE_STOP) {
                setMonitoringImage(true);
                tv_desc.setText("正在关闭监控");
                iv_monitor_state.setClickable(false);
                isStop = true;
                tv_actionTime.setVisibility(View.VISIBLE);
                tv_actionTime.setText(countdown);
                rl_time.setVisibility(View.INVISIBLE);
                progressCircle.stop(mHandler,
                        NumberUtil.parseInt(countdown, MONITOR_CTRL_ACTION_COUNTDOWN_VALUE),
                        progressCache);
            } else {
                // Resumes a start the same way, with the idle image and the ring's start mode.
                setMonitoringImage(false);
                tv_desc.setText("正在启动监控");
                iv_monitor_state.setClickable(false);
                isStop = true;
                tv_actionTime.setVisibility(View.VISIBLE);
                tv_actionTime.setText(countdown);
                rl_time.setVisibility(View.INVISIBLE);
                progressCircle.start(mHandler,
                        NumberUtil.parseInt(countdown, MONITOR_CTRL_ACTION_COUNTDOWN_VALUE),
                        progressCache);
            }
        } else {
            // A stale record rolls the UI back to the state before the action: a start shows idle,
            // a stop shows monitoring. lastActionType itself is left as it was.
            if (ACTION_TYPE_START == lastActionType) {
                setMonitoringImage(false);
                isStop = true;
                progressCircle.stopAndInit();
                iv_monitor_state.setClickable(true);
            } else if (ACTION_TYPE_STOP == lastActionType) {
                setMonitoringImage(true);
                isStop = false;
                progressCircle.stopAndInit();
                iv_monitor_state.setClickable(true);
            }
        }
        //恢复倒计时进度___End
    }

    /**
     * Shows the loading dialog, which is dismissed by the event-list reply, then refreshes server
     * state in four requests.
     */
    public void initRequest() {
        //显示正在加载dialog
        showDialog();
        //做唤醒解除初始化状态
        new PopOutAppMonitorProtocol(UserDao.getUser().obdid, "", ENTRY_MONITOR_PAGE, mHandler).execute();
        //事件列表缓存更新
        String dataStr = DateUtil.getStringYMD_HMS(MonitorEventDao.getLeastTime(Deeper.curLoginUserId + ""));
        // Only events newer than the latest cached event time are requested; the reply handler
        // rebuilds the chart from the DAO.
        new MonitorGetEventListProtocol(Deeper.curLoginUserId + "", "token", dataStr, mHandler).execute();
        //看控制状态
        safeSendDelayMonitorCtrlStatus(true);
        // Config reply sets monitorTime, which the clock and end-time labels need.
        new MonitorGetAllConfigProtocol(UserDao.getUser().obdid, "token", MonitorGetAllConfigProtocol.ALL_CONFIG, mHandler).execute();
    }

    /**
     * Binds every view field; it must run before any handler message, since the handlers use these
     * views without null checks.
     */
    private void initView(View view) {
        progressCircle = (ProgressCircle) view.findViewById(R.id.progresscircle);
        iv_monitor_state = (ImageView) view.findViewById(R.id.iv_monitor_state);
        iv_low_voltage_monitor_state = (ImageView) view.findViewById(R.id.iv_low_voltage_monitor_state);
        tv_hour = (TextView) view.findViewById(R.id.tv_hour);
        tv_hour_number = (TextView) view.findViewById(R.id.tv_hour_number);
        tv_minute_number = (TextView) view.findViewById(R.id.tv_minute_number);
        tv_second_number = (TextView) view.findViewById(R.id.tv_second_number);
        rl_wave = (RelativeLayout) view.findViewById(R.id.rl_wave);
        iv_chart_bg = (ImageView) view.findViewById(R.id.iv_chart1_bg);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_start_day = (TextView) view.findViewById(R.id.tv_day);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_day = (TextView) view.findViewById(R.id.tv_end_day);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        mChart = (CubicLineChar) view.findViewById(R.id.chart1);
        tv_actionTime = (TextView) view.findViewById(R.id.tv_actionTime);
        rl_time = (RelativeLayout) view.findViewById(R.id.rl_time);
        tv_start_str = (TextView) view.findViewById(R.id.tv_start_str);
        tv_end_str = (TextView) view.findViewById(R.id.tv_end_str);

        normal = (RelativeLayout) view.findViewById(R.id.normal);
        low = (RelativeLayout) view.findViewById(R.id.low);
        monitor_offline = (RelativeLayout) view.findViewById(R.id.minotor_offline);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv4 = (TextView) view.findViewById(R.id.tv4);
        tv5 = (TextView) view.findViewById(R.id.tv5);
        tv6 = (TextView) view.findViewById(R.id.tv6);
        tv7 = (TextView) view.findViewById(R.id.tv7);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_info.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_info.getPaint().setAntiAlias(true);//抗锯齿

        battery = (ImageView) view.findViewById(R.id.battery);
        info = (ImageView) view.findViewById(R.id.info);

        // The info dialog is built once here; showLowVoltageView later switches its content or
        // dismisses it.
        mMinitorDialog = new MoinitorDialog(getActivity());
        mMinitorDialog.builder();
        mChart.setNoDataText("未发现异常震动");
        // Ring maximum equals the countdown seconds, so each progress step is one second.
        progressMax = MONITOR_CTRL_ACTION_COUNTDOWN_VALUE;
        progressCircle.setMax(progressMax);
    }

    /**
     * 设置图表值
     */
    private void setChartData() {
        // Styles the chart, installs the paging gesture and selection listeners, then shows the
        // last five-entry group of the newest DAO page.
        if (mChart != null) {
            // A new list is assigned so copies taken earlier are not cleared when initData refills
            // this one.
            cubicEntries = new ArrayList<CubicEntry>();
            mChart.setLogEnabled(false);
            mChart.setDescription("");
            mChart.setHighlightEnabled(false);
            mChart.setHighlightPerDragEnabled(false);

            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart.setPinchZoom(false);
            mChart.setDrawGridBackground(false);
            mChart.setAnimationCacheEnabled(false);
            mChart.setOnChartGestureListener(new OnChartGestureListener() {
                @Override
                public void onChartLongPressed(MotionEvent me) {

                }

                @Override
                public void onChartDoubleTapped(MotionEvent me) {


                }

                @Override
                public void onChartSingleTapped(MotionEvent me) {

                }

                @Override
                public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                    // A horizontal fling of more than 50 px pages: finger moving right shows the
                    // previous page, moving left the next page.
                    if (me2.getX() - me1.getX() > 50) {// 上一页
                        page--;
                        // Page 1 is the oldest; a fling past it restores the counter and leaves
                        // the chart unchanged.
                        if (page > 0) {
                            ArrayList<CubicEntry> vals1 = new ArrayList<CubicEntry>();
                            eventList = MonitorEventDao.getMonitorEventListByPage(Deeper.curLoginUserId + "", (page - 1));
                            // Reloads cubicEntries for the page, which are then deep-copied
                            // because resetChart rescales values in place.
                            initData();
                            vals1.addAll(cubicEntries);
                            ArrayList<CubicEntry> vals2 = new ArrayList<CubicEntry>();
                            for (int i = 0; i < vals1.size(); i++) {
                                vals2.add(vals1.get(i).copy());
                            }
                            resetChart(vals2);
                            mChart.setData(setData(vals2));
                            mChart.animateXY(500, 500);
                        } else {
                            page++;
                        }
                    } else if (me1.getX() - me2.getX() > 50) {// 下一页
                        page++;
                        // Within the stored pages, the requested page is loaded. Past the last
                        // page, newer events are requested from the server and page is stepped
                        // back. The MSG_REQ_SUCCESS/MSG_REQ_FAIL replies then reload the last page.
                        if (page < MonitorEventDao.getPageSize(Deeper.curLoginUserId + "") + 1) {
                            ArrayList<CubicEntry> vals1 = new ArrayList<CubicEntry>();
                            eventList = MonitorEventDao.getMonitorEventListByPage(Deeper.curLoginUserId + "", (page - 1));

                            initData();
                            vals1.addAll(cubicEntries);
                            ArrayList<CubicEntry> vals2 = new ArrayList<CubicEntry>();
                            for (int i = 0; i < vals1.size(); i++) {
                                vals2.add(vals1.get(i).copy());
                            }
                            resetChart(vals2);
                            mChart.setData(setData(vals2));
                            mChart.animateXY(500, 500);
                        } else if (page == MonitorEventDao.getPageSize(Deeper.curLoginUserId + "") + 1) {
                            ArrayList<CubicEntry> vals1 = new ArrayList<CubicEntry>();
                            eventList = MonitorEventDao.getMonitorEventListByPage(Deeper.curLoginUserId + "", (page - 1));

                            initData();
                            vals1.addAll(cubicEntries);
                            ArrayList<CubicEntry> vals2 = new ArrayList<CubicEntry>();
                            for (int i = 0; i < vals1.size(); i++) {
                                vals2.add(vals1.get(i).copy());
                            }
                            resetChart(vals2);
                            mChart.setData(setData(vals2));
                            mChart.animateXY(500, 500);
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "已请求新数据");
                            MyLog.d(TAG, "Event repeat error, onChartFling Start Time:" + System.currentTimeMillis());
                            showDialog();
                            String dataStr = DateUtil.getStringYMD_HMS(MonitorEventDao.getLeastTime(Deeper.curLoginUserId + ""));
                            new MonitorGetEventListProtocol(Deeper.curLoginUserId + "", "token", dataStr, mHandler).execute();
                            page--;
                        }
                    }
                }

                @Override
                public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

                }

                @Override
                public void onChartTranslate(MotionEvent me, float dX, float dY) {

                }
            });
            // Tapping a point hands the page's event list, the point's slot and the monitoring
            // flag to the parent fragment before the detail view is opened; position % 5 maps an
            // index into the five slots, e.g. 7 becomes 2.
            mChart.setOnChartValueSelectedListener(new OnCharValueSelectedListener() {
                @Override
                public void onValueSelected(CubicEntry e, int position) {
                    ((MonitorMainFragment) MonitorFragment.this.getParentFragment()).setEvents(eventList);
                    ((MonitorMainFragment) MonitorFragment.this.getParentFragment()).setSelectedPosition(position % 5);
                    ((MonitorMainFragment) MonitorFragment.this.getParentFragment()).setMonitorState(iv_monitor_state.getTag() != null ? (boolean) iv_monitor_state.getTag() : false);
                    openMonitorDetail();
                }

                @Override
                public void onNothingSelected() {
                    MyLog.d(TAG, "onNothingSelected");
                }
            });
            // Axes, legend and padding are disabled so the curve fills the chart area.
            mChart.setExtraOffsets(0.f, 0.f, 0.f, 0.f);
            mChart.setMaxHeight(2000);
            XAxis x = mChart.getXAxis();
            x.setEnabled(false);
            mChart.getAxisRight().setEnabled(false);
            Legend l = mChart.getLegend();
            l.setEnabled(false);
            mChart.clearAnimation();
            mChart.animateXY(500, 500);

            // The newest DAO page is loaded and page is set to the matching one-based number.
            eventList = MonitorEventDao.getMonitorEventListByPage(Deeper.curLoginUserId + "", MonitorEventDao.getPageSize(Deeper.curLoginUserId + ""));
            page = MonitorEventDao.getPageSize(Deeper.curLoginUserId + "") + 1;
            if (eventList.size() > 0) {
                initData();
                ArrayList<CubicEntry> vals1 = new ArrayList<CubicEntry>();
                // Entries are shown five at a time; a partial last group is shown if one exists,
                // otherwise the last full group, e.g. 12 entries show indexes 10 to 11 and 10
                // entries show indexes 5 to 9.
                fullPageCount = cubicEntries.size() / 5;
                if (fullPageCount >= 0) {
                    if (cubicEntries.size() % 5 > 0) {
                        mCountPageSize = fullPageCount + 1;
                        page = MonitorEventDao.getPageSize(Deeper.curLoginUserId + "") + 1;
                        vals1.addAll(cubicEntries.subList(fullPageCount * 5, cubicEntries.size()));
                    } else {
                        mCountPageSize = fullPageCount;
                        page = MonitorEventDao.getPageSize(Deeper.curLoginUserId + "") + 1;
                        vals1.addAll(cubicEntries.subList((fullPageCount - 1) * 5, fullPageCount * 5));
                    }
                } else {
                    vals1.addAll(cubicEntries);
                }
                // Copies keep cubicEntries unscaled, because resetChart changes the values of the
                // list it gets.
                ArrayList<CubicEntry> vals2 = new ArrayList<CubicEntry>();
                for (int i = 0; i < vals1.size(); i++) {
                    vals2.add(vals1.get(i).copy());
                }
                resetChart(vals2);
                mChart.setData(setData(vals2));
                mChart.invalidate();
            }
        }
    }

    /**
     * Creates the loading dialog once and shows it only when it is not already showing, so
     * repeated requests do not stack dialogs.
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void addListener() {
        iv_monitor_state.setOnClickListener(this);
        rl_wave.setOnClickListener(this);
        tv_info.setOnClickListener(this);
        iv_low_voltage_monitor_state.setOnClickListener(this);
    }

    /**
     * The state button either asks to enable GPS privacy, opens live view while monitoring, or
     * starts monitoring; the low-voltage button has only the privacy and start paths.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_info:
                mMinitorDialog.show();
                break;
            case R.id.iv_monitor_state:
                if (!UserDao.getUser().isGpsPrivateOpen()) {//gps隐私未打开状态
                    gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？", "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        // OK opens the settings screen and then falls through to
                                        // the cancel case, so both buttons dismiss the dialog.
                                        case R.id.tv_ok:
                                            getActivity().startActivity(new Intent(getContext(), GPSPrivateSettingActivity.class));
                                        case R.id.tv_cancel:
                                            gPSPrivateDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                    gPSPrivateDialog.show();
                } else {
                    // The Boolean tag set by setMonitoringImage is the monitoring flag; a null tag
                    // is treated as not monitoring.
                    if (iv_monitor_state.getTag() != null && (boolean) iv_monitor_state.getTag()) {//监控中【点击】进入直播
                        if (ObdEntity.getFlowLimited()) {
                            ToastUtils.showStringToast(Deeper.context, "流量限制状态，无法使用远程直播！");
                            break;
                        }
                        // With camera positions already configured, the live view opens directly.
                        // Otherwise camera ids are fetched and the button stays disabled until
                        // reply MSG_REQ_SUCCESS or MSG_REQ_FAIL.
                        if (CarCameraDao.hasConfigPosition()) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MonitorLiveActivity.class);
                            startActivity(intent);
                        } else {
                            iv_monitor_state.setClickable(false);
                            new GetCameraIdProtocol(mHandler).execute();
                        }
                    } else {//开始监控【点击】
                        // lastCtrlStopTime is set when a stop is confirmed; a start is refused for
                        // 30 000 ms after it, and its initial 0 lets the first start through.
                        if ((DateUtil.getNowTime() - lastCtrlStopTime) < 30000) {
                            ToastUtils.showStringToast(Deeper.context, "停止监控30s内无法开启");
                        } else {
                            monitorStart();
                        }
                    }
                }

                break;
            case R.id.iv_low_voltage_monitor_state:
                if (!UserDao.getUser().isGpsPrivateOpen()) {//gps隐私未打开状态
                    gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？", "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.tv_ok:
                                            getActivity().startActivity(new Intent(getContext(), GPSPrivateSettingActivity.class));
                                        case R.id.tv_cancel:
                                            gPSPrivateDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                    gPSPrivateDialog.show();
                } else {
                    // Same 30-second lock as the main button, since this button also starts
                    // monitoring.
                    if ((DateUtil.getNowTime() - lastCtrlStopTime) < 30000) {
                        ToastUtils.showStringToast(Deeper.context, "停止监控30s内无法开启");
                    } else {
                        monitorStart();
                    }
                }
                break;
            default:
                MyLog.w(TAG, "onClick() no case match!");
        }
    }

    /**
     * Open the monitor detail.
     */
    private void openMonitorDetail() {
        if (getActivity() != null) {
        }
        // The detail fragment is looked up by tag so repeat taps reuse one instance instead of
        // adding another.
        mFragmentTransaction = this.getFragmentManager().beginTransaction();
        mMonitorDetailFragment = (MonitorDetailFragment) this.getFragmentManager().findFragmentByTag("MONITORDETAILFRAGMENT");
        if (mMonitorDetailFragment == null) {
            mMonitorDetailFragment = new MonitorDetailFragment();
            mFragmentTransaction.add(R.id.fl_content1, mMonitorDetailFragment, "MONITORDETAILFRAGMENT");
        }
        // Hiding this fragment triggers onHiddenChanged(true), which cancels the progress ring's
        // countdown.
        mFragmentTransaction.hide(this);
        mFragmentTransaction.show(mMonitorDetailFragment);
        mFragmentTransaction.commit();

        //app title update
        MonitorMainFragment parentFragment = ((MonitorMainFragment) getParentFragment());
        // The parent's header switches from menu to back button while the detail view is shown.
        if (parentFragment != null) {
            parentFragment.iv_left_menu.setVisibility(View.INVISIBLE);
            parentFragment.iv_back.setVisibility(View.VISIBLE);
            ((MonitorMainFragment) getParentFragment()).setViewState();
        }
    }

    /**
     * 停止监听 业务_______〖______〗
     */
    public void monitorStop() {
        // Refuses the stop when already stopped, when a stop is pending, or while the device is
        // offline; otherwise it starts a 140-second countdown and sends the stop request.
        if (iv_monitor_state.getTag() != null && !(boolean) iv_monitor_state.getTag()) {
            ToastUtils.showStringToast(Deeper.context, "监控处于停止状态，无法停止！");
        } else if (ACTION_TYPE_STOP == lastActionType) {
            ToastUtils.showStringToast(Deeper.context, "关闭监控中，不能再次关闭！");
        } else if (LOW_VOLTAGE_LEVEL_OFFLINE == currLowVoltageStatus) {
            ToastUtils.showStringToast(Deeper.context, "设备离线状态，不能停止监控！");
        } else {
            // isStop keeps the clock from overwriting the countdown ring while the stop is
            // pending.
            isStop = true;
            lastActionType = ACTION_TYPE_STOP;//记录监控操作类型，方便离开恢复
            countdown = "" + MONITOR_CTRL_ACTION_COUNTDOWN_VALUE;
            progressCache = progressMax;
            tv_actionTime.setVisibility(View.VISIBLE);
            tv_actionTime.setText("" + progressMax);
            rl_time.setVisibility(View.INVISIBLE);
            // A stop countdown starts at full progress; the ring reports ticks back through
            // MSG_MONITOR_PROGRESS_CIRCLE_FRESH.
            progressCircle.stop(mHandler, MONITOR_CTRL_ACTION_COUNTDOWN_VALUE, progressMax);
            iv_monitor_state.setClickable(false);
            tv_desc.setText("正在关闭监控");
            // Outcome arrives as a publish success or failure reply, a control-result broadcast,
            // or a countdown timeout.
            new PublishBelroriaProtocol(UserDao.getUser().obdid, "token", REQUEST_CTRLMONITOR,
                    DeviceUtil.getImei(), DateUtil.getNowTime() + "", TYPE_STOP + "", mHandler).execute();
        }
    }

    /**
     * 启动监控 业务_______〖______〗
     */
    private void monitorStart() {
        // A start always hides any low-voltage panel.
        showLowVoltageView(LOW_VOLTAGE_LEVEL_NOTHING);
        // The start countdown begins at progress 0 and the button is locked until a reply or
        // timeout re-enables it.
        isStop = true;
        lastActionType = ACTION_TYPE_START;//记录监控操作类型，方便离开恢复
        countdown = "" + MONITOR_CTRL_ACTION_COUNTDOWN_VALUE;
        progressCache = 0;
        tv_actionTime.setVisibility(View.VISIBLE);
        tv_actionTime.setText("" + progressMax);
        rl_time.setVisibility(View.INVISIBLE);
        progressCircle.start(mHandler, MONITOR_CTRL_ACTION_COUNTDOWN_VALUE, 0);
        iv_monitor_state.setClickable(false);
        tv_desc.setText("正在启动监控");
        // The timeout handler reads the last argument back from msg.arg1.
        new PublishBelroriaProtocol(UserDao.getUser().obdid, "token", REQUEST_CTRLMONITOR,
                DeviceUtil.getImei(), DateUtil.getNowTime() + "", TYPE_START + "", mHandler).execute();
    }

    /**
     * 设置渐变
     */
    private void setGradient() {
        // Registered on the hour view's tree, which is also where onDestroyView removes it.
        tv_hour_number.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayout);
    }

    /**
     * Offline panel; exactly one of normal, low and this one is made visible by
     * showLowVoltageView.
     */
    private RelativeLayout monitor_offline;

    /**
     * Sets the monitor status view.
     *
     * @param isMonitoring Is monitoring.
     */
    private void setMonitorStatusView(boolean isMonitoring) {
        // Start and end labels are shown only while monitoring; when idle the clock is also reset
        // to zero.
        int visibility = isMonitoring ? View.VISIBLE : View.INVISIBLE;
        tv_end_time.setVisibility(visibility);
        tv_end_day.setVisibility(visibility);
        tv_start_day.setVisibility(visibility);
        tv_start_time.setVisibility(visibility);
        tv_end_str.setVisibility(visibility);
        tv_start_str.setVisibility(visibility);
        if (visibility == View.INVISIBLE) {
            tv_desc.setText("监控未开启");
            tv_second_number.setText("" + NumberUtil.getToFormatNum(0));
            tv_minute_number.setText("" + NumberUtil.getToFormatNum(0));
            tv_hour_number.setText("" + NumberUtil.getToFormatNum(0));
        } else {
            tv_desc.setText("监控已开启");
        }
    }

    /**
     * 更改图片
     */
    public void setMonitoringImage(boolean isMonitoring) {
        // Every image change resets the panel to normal and swaps the countdown text back for the
        // clock, so callers that need another panel set it afterwards.
        showLowVoltageView(LOW_VOLTAGE_LEVEL_NOTHING);
        rl_time.setVisibility(View.VISIBLE);
        tv_actionTime.setVisibility(View.INVISIBLE);
        tv_actionTime.setText("" + progressMax);
        // The tag stores the monitoring flag that onClick, monitorStop, the timer and chart
        // selection all read.
        iv_monitor_state.setTag(isMonitoring);
        if (isMonitoring) {
            iv_monitor_state.setImageResource(R.drawable.monitor_progressstate);
        } else {
            iv_monitor_state.setImageResource(R.drawable.monitor_progressstatestart);
        }
        setMonitorStatusView(isMonitoring);
    }

    /**
     * 开启定时任务
     */
    private void startTimer() {
        // Any previous Timer is cancelled first, so repeated calls from onCreate, onResume and
        // onInMonitor leave one timer running.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new MyTimerTask();
        }
        // First run after one second, then every second.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * 取消定时任务
     */
    private void stopTimer() {
        // Both references are cleared so startTimer builds new instances.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 设置图表样式
     */
    private CubicLineData setData(ArrayList<CubicEntry> vals1) {
        // One filled cubic line with white circles; the label string is not displayed since the
        // legend is disabled.
        CubicLineDataSet set1 = new CubicLineDataSet(vals1, "DataSet 1");
        set1.setDrawCubic(true);
        set1.setDrawCircles(true);
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(3f);
        set1.setCircleSize(8f);
        set1.setColor(Color.rgb(0, 225, 175));
        set1.setFillColor(Color.rgb(34, 62, 94));
        set1.setDrawHighlightIndicators(false);
        set1.setDrawFilled(true);
        CubicLineData sets = new CubicLineData(set1);
        sets.setValueTextColor(Color.rgb(116, 132, 151));
        sets.setValueTextSize(12f);
        sets.setDrawValues(true);
        return sets;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Clears and refills the shared list, so any earlier references to the same list also lose
        // their entries.
        cubicEntries.clear();
        int count = eventList.size();
        // The empty-chart background is hidden once there is any event.
        if (count > 0) {
            iv_chart_bg.setVisibility(View.INVISIBLE);
        }
        mChart.getAxisLeft().setEnabled(false);
        int poi = 0;
        for (int i = 0; i < count; i++) {
            // A missing or unparsable event value becomes 0.
            float num = NumberUtil.parseFloat(eventList.get(i).gdata, 0);
            // X slot cycles 0..4 so each five-entry group spans the same positions, e.g. entries
            // 0..6 get slots 0,1,2,3,4,0,1.
            if (poi > 4) {
                poi = 0;
            }
            // The running index i is passed as well, keeping each entry's position in the page
            // list.
            CubicEntry cubicEntry = new CubicEntry(num, poi, i);
            poi++;
            cubicEntry.setData(DateUtil.getStringYMD_HMS(eventList.get(i).time));
            cubicEntry.setHaveVideo(true);
            cubicEntry.setFullColor(eventList.get(i).isFullColor);
            cubicEntries.add(cubicEntry);
        }
    }

    /**
     * 重设图表参数
     */
    private void resetChart(ArrayList<CubicEntry> vals1) {
        // Largest value of the displayed group; all others are scaled relative to it.
        float max = 0;
        for (int i = 0; i < vals1.size(); i++) {
            if (max < vals1.get(i).getVal()) {
                max = vals1.get(i).getVal();
            }
        }
        // Leaves room above the curve: the axis maximum is stretched by height / (height - 25 dp).
        // With a height of 500 px and 25 dp equal to 75 px the factor is about 1.18.
        int chartHighit = mChart.getHeight();
        /* 图表高度 / (图表高度 - 截取部分) */
        float max1 = (chartHighit) * 1.0f / (chartHighit - DensityUtil.dip2px(Deeper.context, 25));
        float max2 = max * max1;
        // Values are compressed into [max/5, max] by v*4/5 + max/5; with max 10, 0 becomes 2, 5
        // becomes 6 and 10 stays 10.
        float min = max / 5;
        for (int i = 0; i < vals1.size(); i++) {
            vals1.get(i).setVal(vals1.get(i).getVal() * 4 / 5 + min);
        }
        YAxis y = mChart.getAxisLeft();
        y.setAxisMaxValue(max2);
        y.setAxisMinValue(min);
        y.setEnabled(false);

        // The max height is the scaled warning threshold or the group maximum, whichever is lower;
        // with warningHeigh 100 and min 2 the threshold is 82, so a group maximum of 10 wins.
        mChart.setMaxHeight((int) (warningHeigh * 4 / 5 + min) < max ? (long) (int) (warningHeigh * 4 / 5 + min) : (long) max);
    }

    /**
     * 离开监控页：通知服务器并停止计时
     */
    public void onOutMonitor() {
        // Tells the server the page is left. The poll and timer stop until onInMonitor.
        new PopOutAppMonitorProtocol(UserDao.getUser().obdid, "", LEAVE_MONITOR_PAGE, mHandler).execute();
        leaveView();
        stopTimer();
        mHandler.removeMessages(MSG_MONITOR_STATUS_DELAY_REQ);
    }

    /**
     * Counterpart of onOutMonitor: resumes any saved countdown, refreshes server data and restarts
     * the clock.
     */
    public void onInMonitor() {
        initCountDownCtrl();
        initRequest();
        startTimer();
    }

    @Override
    public void onStop() {
        MyLog.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Releases everything tied to the view; after this getView() is null, so
     * safeSendDelayMonitorCtrlStatus schedules nothing further.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MyLog.d(TAG, "onDestroyView");
        // Mirrors the registration in onCreateView; it must precede nulling lbm and the receiver.
        lbm.unregisterReceiver(ctrlMonitorReceiver);
        stopTimer();

        // 注销view事件监听
        iv_monitor_state.setOnClickListener(null);
        rl_wave.setOnClickListener(null);
        tv_info.setOnClickListener(null);
        iv_low_voltage_monitor_state.setOnClickListener(null);
        ctrlMonitorReceiver = null;
        lbm = null;
        mChart.setOnChartGestureListener(null);
        mChart = null;

        // 摧毁句柄
        mHandler.removeMessages(MSG_MONITOR_STATUS_DELAY_REQ);
        // Drops every pending message, including queued poll, tick and reply messages that would
        // touch views that no longer exist.
        mHandler.removeCallbacksAndMessages(null);

        // 注销全局布局监听
        if (Build.VERSION.SDK_INT > 15) {
            // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
            // deprecated name.
            tv_hour_number.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayout);
        } else {
            tv_hour_number.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayout);
        }
        onGlobalLayout = null;
    }

    /**
     * A pending start or stop is saved here as well, so a countdown still resumes if the fragment
     * is destroyed without onPause saving it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        // Values above 0 are ACTION_TYPE_START and ACTION_TYPE_STOP, so only pending actions are
        // saved.
        if (lastActionType > 0) {
            setParamToSharedPreferences();//处理内存回收时，点火数据未保存
        }
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    private void setParamToSharedPreferences() {
        // Example record "1,<now ms>,95,45": a pending start with 95 seconds left and progress 45,
        // read back by initCountDownCtrl via split(",").
        String info = lastActionType + "," + DateUtil.getNowTime() + "," + countdown + "," + progressCache;//type,time,countdown,progress
        SharedPreferencesUtils.setParam(getActivity(), param, info);
    }

    /**
     * Ends a control action: resets the in-memory countdown to its defaults and deletes the saved
     * record, so nothing is resumed later.
     */
    public void removeParamToSharedPreferences() {
        lastActionType = ACTION_TYPE_INIT;
        progressCache = 0;
        countdown = "" + MONITOR_CTRL_ACTION_COUNTDOWN_VALUE;
        SharedPreferencesUtils.remove(getActivity(), param);
    }

    private void safeSendDelayMonitorCtrlStatus() {
        safeSendDelayMonitorCtrlStatus(false);
    }

    /**
     * Schedules the next status poll; isNow sends it at once, e.g. after initRequest or a publish
     * success.
     */
    private void safeSendDelayMonitorCtrlStatus(boolean isNow) {
        // After onDestroyView there is no view, and then nothing is scheduled.
        if (getView() != null) {
            // A pending poll is removed first, so there is only ever one scheduled poll.
            mHandler.removeMessages(MSG_MONITOR_STATUS_DELAY_REQ);
            long delayTime = 10000;
            // Polls every 10 s when idle and every 5 s while a start or stop is pending.
            if (lastActionType == ACTION_TYPE_START || lastActionType == ACTION_TYPE_STOP) {
                delayTime = 5000;
            }
            if (isNow) {
                delayTime = 0;
            }
            Message message = mHandler.obtainMessage();
            message.what = MSG_MONITOR_STATUS_DELAY_REQ;
            mHandler.sendMessageDelayed(message, delayTime);
        }
    }


    private boolean isHiddenForParent() {
        Fragment parentFragment = getParentFragment();
        // With no parent the fragment counts as hidden, so onPause and onResume skip their work.
        return parentFragment == null ? true : parentFragment.isHidden();
    }

    /**
     * 广播接收器___控制结果
     */
    private class CtrlMonitorReceiver extends BroadcastReceiver {
        /**
         * The handler passed in is stored here, while the switch below posts through the outer
         * mHandler.
         */
        private final Handler handler;

        public CtrlMonitorReceiver(Handler mhandler) {
            this.handler = mhandler;
        }

        /**
         * Reads the server's control result from the "cmd" JSON extra and maps rejection codes to
         * a rollback message plus a toast; 1xxx codes roll back a start and 2xxx codes roll back a
         * stop.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String cmd = intent.getStringExtra("cmd");
                JSONObject object = new JSONObject(cmd);
                // A missing "result" becomes -1 and falls through to the default log branch.
                int action = object.optInt("result", -1);
                NumberUtil.parseInt(object.optString("msgid", ""), -1);

                switch (action) {
                    // Code 0 needs no action; the new state comes in through the status poll.
                    case 0:
                        break;
                    case 2001:
                        //非熄火状态，监控无法关闭
                        mHandler.sendEmptyMessage(CTRL_MONITOR_STOP_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "非熄火状态，监控无法关闭！");
                        break;
                    case 1001:
                        //点火状态，监控无法开启
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "点火状态，监控无法开启！");
                        break;
                    // The toast includes the configured charging time from the last config fetched
                    // by MonitorGetAllConfigProtocol.
                    case 1002:
                        //低电压后驾驶时间不足
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        MonitorConfig monitorConfig = MonitorGetAllConfigProtocol.getConfigValue();
                        int chargingTime = monitorConfig.chargingTime;
                        ToastUtils.showLongToast(Deeper.context, "低电压后驾驶时间不足" + chargingTime + "分钟，监控无法开启！");
                        break;
                    case 1004:
                        //低电压状态，监控无法开启
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "低电压状态，监控无法开启！");
                        break;
                    case 1005:
                        //正在监控中,不能再次开启
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "正在监控中,不能再次开启！");
                        break;
                    case 2002:
                        mHandler.sendEmptyMessage(CTRL_MONITOR_STOP_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "已关闭监控，不能再次关闭！");
                        break;
                    case 2003:
                        //关闭监控超时，仍有摄像头注册
                        mHandler.sendEmptyMessage(CTRL_MONITOR_STOP_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "关闭监控超时，仍有摄像头注册！");
                        break;
                    case 1006:
                        //监控周期已超时,无法开启监控
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "监控周期已超时,无法开启监控！");
                        break;
                    case 1007:
                        //开启监控超时，无摄像头注册
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "开启监控超时，无摄像头注册！");
                        break;
                    case 1008:
                        //长时间未联网,无法开启监控
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "长时间未联网，无法开启监控！");
                        break;
                    //智能算法剩余监控时长不足
                    case 1003:
                        mHandler.sendEmptyMessage(CTRL_MONITOR_START_FAIL);
                        ToastUtils.showLongToast(Deeper.context, "智能算法剩余监控时长不足，监控无法开启！");
                        break;
                    default:
                        MyLog.w(TAG, "Receiver no case match!");
                }
            } catch (Exception e) {
                // Missing or malformed JSON, including a missing extra, is logged and ignored, so
                // a bad broadcast cannot crash the receiver.
                MyLog.e(TAG, "Monitor NIO Message parse error!", e);
            }
        }

    }

    /**
     * Written by the status reply and every rollback path; the next status reply compares against
     * it.
     */
    public void setCurrMonitorStatus(int currMonitorStatus) {
        this.currMonitorStatus = currMonitorStatus;
    }

    /**
     * 计算设备低压等级
     */
    public int computeLowVoltageLevelForDB() {
        MyLog.d(TAG, "Low voltage level Start:" + DateUtil.getString(DateUtil.getNow()));
        User currUser = UserDao.getUser();
        if (currUser != null) {
            List<CarLocus> carLocusList = new ArrayList<CarLocus>();
            // Uses at most 100 stored trips of the current user; a missing user gives
            // LOW_VOLTAGE_LEVEL_NOTHING.
            List<CarLocus> carLocusListAll = CarLocusDao.getCarLocusListByLimit(String.valueOf(currUser.userid), 100);
            long firstStartTime = 0;
            long totalUseTimes = 0;
            for (CarLocus carLocus : carLocusListAll) {
                MyLog.d(TAG, "Low voltage firstStartTime 1");
                // Trips with positive usage time are summed until the total exceeds 14400, e.g.
                // trips of 5000, 6000 and 4000 stop at the third (15000). firstStartTime is the
                // start of the last trip added.
                if (carLocus != null && carLocus.getUserTime() > 0) {
                    carLocusList.add(carLocus);
                    firstStartTime = carLocus.l_start_time;
                    MyLog.d(TAG, "Low voltage firstStartTime 2:," + firstStartTime);
                    totalUseTimes += carLocus.getUserTime();
                    MyLog.d(TAG, "Low voltage firstStartTime totalUseTimes:" + totalUseTimes);
                    if (totalUseTimes > COMPUTE_LOCUS_TOTAL_TIME) {
                        break;
                    }
                    MyLog.d(TAG, "Low voltage firstStartTime 3:" + firstStartTime);
                }
            }

            // Monitoring periods starting at or after that trip start; with none, there is nothing
            // to compare against and the level is NOTHING.
            List<MonitorPeriod> monitorPeriodList = MonitorPeriodDao.loadGreaterStartTimeList(DateUtil.getString(firstStartTime), String.valueOf(currUser.userid));
            MyLog.d(TAG, "Low voltage level LocusSize:" + carLocusList.size() + ",carLocusListAll:" + carLocusListAll.size() + ",monitorPeriodList:" + monitorPeriodList.size() + ",firstStartTime:" + firstStartTime);
            if (monitorPeriodList.size() == 0) {
                return LOW_VOLTAGE_LEVEL_NOTHING;
            }
            long startTime;
            long endTime;
            int lowVoltageTimes = 0;
            int index = 0;
            // The loop ends with break after its first pass, so only the first period of the list
            // is evaluated and index stays 0.
            for (MonitorPeriod aPeriod : monitorPeriodList) {
                // With one period the window runs from firstStartTime to its start; with several,
                // index 0 is not the last index, so the window runs from the second period's
                // start.
                if (monitorPeriodList.size() == 1) {
                    startTime = firstStartTime;
                    endTime = aPeriod.getStartTimeForSecond();
                } else if (index == (monitorPeriodList.size() - 1)) {
                    startTime = firstStartTime;
                    endTime = aPeriod.getStartTimeForSecond();
                } else {
                    startTime = monitorPeriodList.get(1).getStartTimeForSecond();
                    endTime = aPeriod.getStartTimeForSecond();
                }
                MyLog.d(TAG, "Low voltage level computer startTime:" + startTime + ",endTime:" + endTime);
                // Driving time and monitored time are totalled over the same window, the current
                // period's own duration being added to the monitored time.
                long driverTimeTotal = (CarLocusDao.getTotalDriverTime(startTime, endTime));
                long monitorPeriodDuration = MonitorPeriodDao.getTotalMonitorTimes(startTime, endTime, String.valueOf(currUser.userid)) + aPeriod.getDuration();
                MyLog.d(TAG, "Low voltage level computer driverTimeTotal:" + driverTimeTotal + ",monitorPeriodDuration:" + monitorPeriodDuration);
                int configCameraCount = CarCameraDao.getConfigCount();
                MonitorConfig monitorConfig = MonitorGetAllConfigProtocol.getConfigValue();
                // Expected monitor duration is the per-camera capacity (two-camera value when at
                // least two cameras are configured) times driving time times the usable
                // proportion; e.g. 2 * 3600 * 0.5 = 3600.
                double experienceDuration = ((configCameraCount >= 2 ? monitorConfig.batteryCanUseTwo : monitorConfig.batteryCanUseOne) * driverTimeTotal * monitorConfig.batteryCanUseProportion);
                // Monitoring shorter than expected counts as a low-voltage event; in the example
                // above, 3000 monitored against 3600 expected yields EMERGENCY.
                if (monitorPeriodDuration < experienceDuration) {
                    lowVoltageTimes++;
                }
                MyLog.d(TAG, "Low voltage level ConfigCameraCount:" + configCameraCount + ",monitorPeriodDuration:" + monitorPeriodDuration
                        + ",experienceDuration:" + experienceDuration + ",lowVoltageTimes:" + lowVoltageTimes);
                // 只计算第一个监控周期
                break;
            }
            MyLog.d(TAG, "Low voltage level End:" + DateUtil.getString(DateUtil.getNow()));
            // Any counted event gives EMERGENCY, otherwise NORMAL.
            return lowVoltageTimes >= 1 ? LOW_VOLTAGE_LEVEL_EMERGENCY : LOW_VOLTAGE_LEVEL_NORMAL;
        }
        return LOW_VOLTAGE_LEVEL_NOTHING;
    }

    /**
     * Created in initView; it mirrors the low-voltage level through setResource and is dismissed
     * when the panel returns to normal or offline.
     */
    private MoinitorDialog mMinitorDialog;

    /**
     * 显示低压View
     *
     * @param status                低电压状态
     * @param remainingChargingTime 剩余充电时间（分钟）
     */
    private void showLowVoltageView(int status, long remainingChargingTime) {
        // The base panel is set first; for NORMAL the two charging-time fields are then replaced
        // with the remaining time.
        showLowVoltageView(status);
        if (status == LOW_VOLTAGE_LEVEL_NORMAL) {
            // Zero or negative remaining time shows 0 in both fields.
            if (remainingChargingTime <= 0) {
                tv3.setText(String.valueOf(0));
                tv5.setText(String.valueOf(0));
            } else {
                // Minutes are converted to seconds before being split into hour and minute parts,
                // e.g. 90 minutes is passed as 5400.
                tv3.setText(String.valueOf(DateUtil.getHourNum(remainingChargingTime * 60l)));
                tv5.setText(String.valueOf(DateUtil.getMinuteNum(remainingChargingTime * 60l)));
            }
        }
    }

    /**
     * @param status 低电压值
     */
    private void showLowVoltageView(int status) {
        // Recorded before the switch, so an unknown level is still remembered although no panel
        // changes.
        currLowVoltageStatus = status;
        switch (status) {
            case LOW_VOLTAGE_LEVEL_EMERGENCY:
                normal.setVisibility(View.GONE);
                monitor_offline.setVisibility(View.GONE);
                low.setVisibility(View.VISIBLE);
                battery.setImageResource(R.drawable.mointor_dc_1);
                info.setImageResource(R.drawable.monitor_info);
                tv1.setText(R.string.undercharge);
                tv2.setText(R.string.undercharge_info1);
                tv3.setText(R.string.undercharge_info2);
                tv4.setText(R.string.undercharge_info3);
                tv5.setVisibility(View.GONE);
                tv6.setVisibility(View.GONE);
                tv7.setText(R.string.undercharge_info4);
                // getResources() requires an attached fragment, so colours are applied only when
                // isAdded() is true; texts and images are updated either way.
                if (isAdded()) {
                    tv1.setTextColor(getResources().getColor(R.color.textview_red));
                    tv3.setTextColor(getResources().getColor(R.color.textview_red));
                    tv_info.setTextColor(getResources().getColor(R.color.textview_red));
                }
                mMinitorDialog.setResource(status);
                break;
            case LOW_VOLTAGE_LEVEL_NORMAL:
                normal.setVisibility(View.GONE);
                monitor_offline.setVisibility(View.GONE);
                low.setVisibility(View.VISIBLE);
                battery.setImageResource(R.drawable.monitor_dc_2);
                info.setImageResource(R.drawable.monitor_info_2);
                tv1.setText(R.string.low_power);
                tv2.setText(R.string.low_power_info1);
                tv3.setText(R.string.low_power_info2);
                tv4.setText(R.string.low_power_info3);
                tv5.setVisibility(View.VISIBLE);
                tv5.setText(R.string.low_power_info4);
                tv6.setVisibility(View.VISIBLE);
                tv6.setText(R.string.low_power_info5);
                tv7.setText(R.string.low_power_info6);
                if (isAdded()) {
                    tv1.setTextColor(getResources().getColor(R.color.low_power));
                    tv3.setTextColor(getResources().getColor(R.color.low_power));
                    tv5.setTextColor(getResources().getColor(R.color.low_power));
                    tv_info.setTextColor(getResources().getColor(R.color.low_power));
                }
                mMinitorDialog.setResource(status);
                break;
            // Offline shows only the offline panel and closes the info dialog, since its level
            // content does not apply.
            case LOW_VOLTAGE_LEVEL_OFFLINE:
                normal.setVisibility(View.GONE);
                low.setVisibility(View.GONE);
                monitor_offline.setVisibility(View.VISIBLE);
                mMinitorDialog.disMiss();
                break;
            // Normal state also closes the dialog; setMonitoringImage and monitorStart route
            // through here to clear any low-voltage panel.
            case LOW_VOLTAGE_LEVEL_NOTHING://正常
                normal.setVisibility(View.VISIBLE);
                low.setVisibility(View.GONE);
                monitor_offline.setVisibility(View.GONE);
                mMinitorDialog.disMiss();
                break;
        }
    }


    private void setMenuTouchModeForScreen() {

    }
}
