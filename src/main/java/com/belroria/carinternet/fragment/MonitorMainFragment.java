/*
 * Hosts the monitoring screen: it stacks a main monitor child and a detail child in one container,
 * shows one at a time, and switches the toolbar buttons to match. onCreateView adds both children
 * with the detail hidden, and backToMonitorFragment or onHiddenChanged switch back to the main
 * child. onDestroyView removes both and nulls their fields, so the other methods check for null
 * first. Two clicks on the title open a popup with a battery-protection report, which
 * getLowVoltageInfo builds from trip, monitoring-period and camera data for the last seven days.
 * It also stores an event list, a selected position and a monitor-state flag for other callers.
 */
package com.belroria.carinternet.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MonitorHistoryActivity;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.MonitorPeriodDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.monitor.activity.MonitorSettingActivity;
import com.belroria.monitor.bean.MonitorConfig;
import com.belroria.monitor.event.MonitorEvent;
import com.belroria.monitor.protocol.MonitorGetAllConfigProtocol;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 监控主界面
 */
public class MonitorMainFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener {

    private static final String TAG = "MonitorMainFragment";
    /**
     * Tags used to add and look up the two child fragments; onHiddenChanged finds the detail child
     * by MONITORDETAILFRAGMENT.
     */
    public static final String MONITORFRAGMENT = "MONITORFRAGMENT";
    public static final String MONITORDETAILFRAGMENT = "MONITORDETAILFRAGMENT";
    /** 右上角返回主页面按钮 */
    public ImageView iv_back;
    /** 左上角菜单按钮 */
    public ImageView iv_left_menu;
    /** 历史录像 */
    public TextView tv_monitor_history;

    public ImageView iv_monitor_shutdown;

    public ImageView iv_monitor_setting;
    /** 右上角返回主页面按钮文字 */
    public TextView tv_monitor_text;
    /** 右上角保存图片按钮文字 */
    public TextView tv_monitor_save;
    private FrameLayout fl_content;
    /** 主页fragment */
    private MonitorFragment mMonitorFragment;
    /** 监控视屏详情fragment */
    private MonitorDetailFragment mMonitorDetailFragment;
    /**
     * Reused for each new transaction; a transaction can only be committed once, so every method
     * that changes the children begins a fresh one.
     */
    private FragmentTransaction mFragmentTransaction;
    public TextView tv_title_text;
    private boolean monitorState;
    /**
     * Owned by this fragment; setEvents copies into it instead of keeping the caller's list.
     */
    private List<MonitorEvent> events = new ArrayList<MonitorEvent>();
    private int position;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "----onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(TAG, "----onCreateView");
        View v = inflater.inflate(R.layout.fragment_monitor_main, null);
        tv_monitor_text = (TextView) v.findViewById(R.id.tv_monitor_text);
        tv_monitor_save = (TextView) v.findViewById(R.id.tv_monitor_save);
        fl_content = (FrameLayout) v.findViewById(R.id.fl_content);
        iv_left_menu = (ImageView) v.findViewById(R.id.iv_left_menu);
        iv_back = (ImageView) v.findViewById(R.id.iv_back);
        tv_title_text = (TextView) v.findViewById(R.id.tv_titletop_text);

        iv_monitor_shutdown = (ImageView) v.findViewById(R.id.iv_monitor_shutdown);
        iv_monitor_setting = (ImageView) v.findViewById(R.id.iv_monitor_setting);
        tv_monitor_history = (TextView) v.findViewById(R.id.tv_monitor_history);

        // The null checks keep instances that survive while the view is rebuilt; after
        // onDestroyView nulls them, new ones are created here.
        if (mMonitorFragment == null) {
            mMonitorFragment = new MonitorFragment();
        }
        if (mMonitorDetailFragment == null) {
            mMonitorDetailFragment = new MonitorDetailFragment();
        }


        FragmentManager fm = getChildFragmentManager();
        mFragmentTransaction = fm.beginTransaction();

        // Both children share the fl_content1 container; hiding the detail child leaves only the
        // main monitor view showing.
        mFragmentTransaction.add(R.id.fl_content1, mMonitorFragment, MONITORFRAGMENT);
        mFragmentTransaction.add(R.id.fl_content1, mMonitorDetailFragment, MONITORDETAILFRAGMENT);
        mFragmentTransaction.hide(mMonitorDetailFragment);
        mFragmentTransaction.show(mMonitorFragment);
        mFragmentTransaction.commit();

        addListener();
        return v;
    }

    private void addListener() {
        tv_monitor_text.setOnClickListener(this);
        tv_monitor_save.setOnClickListener(this);
        iv_left_menu.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        iv_monitor_setting.setOnClickListener(this);
        iv_monitor_shutdown.setOnClickListener(this);
        tv_monitor_history.setOnClickListener(this);
        tv_title_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                backToMonitorFragment();
                break;

            // The click count lives in the title view's tag as a string. First click: tag null,
            // set to "1". Second click: "1" parses to 1, becomes 2, is not below 2, so the tag is
            // cleared and the popup opens. There is no time limit between the clicks.
            case R.id.tv_titletop_text:
                // 标题连续点击两次后显示低压信息
                Object tagObj = tv_title_text.getTag();
                if (tagObj == null) {
                    tv_title_text.setTag("1");
                    break;
                }

                // A tag that fails to parse counts as 0, so that click only advances the count to
                // 1.
                int clickTime = NumberUtil.parseInt((String) tagObj, 0);
                ++clickTime;

                if (clickTime < 2) {
                    tv_title_text.setTag(String.valueOf(clickTime));
                    break;
                }

                tv_title_text.setTag(null);
                showPopWindowsForLowVoltageInfo();
                break;

            case R.id.iv_left_menu:
                this.getActivity().finish();
                break;

            case R.id.tv_monitor_history:
                Intent intent = new Intent(getActivity(), MonitorHistoryActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_monitor_shutdown:
                confirmStopMonitor();

                break;

            case R.id.iv_monitor_setting:
                Intent intentCarInfo = new Intent(getActivity(), MonitorSettingActivity.class);
                startActivity(intentCarInfo);
                break;

            case R.id.tv_monitor_save:
                // The detail fragment is null between removeMonitorDetailFragment or onDestroyView
                // and its next creation, so this click does nothing then.
                if (mMonitorDetailFragment != null)
                mMonitorDetailFragment.saveCheckedPic();

                break;

            default:
                break;
        }
    }

    /**
     * isVisible is false when the detail child is hidden or not added, so this is true only while
     * the detail view is on screen.
     */
    public boolean isInMonitorDetailFragment(){
        return mMonitorDetailFragment != null && mMonitorDetailFragment.isVisible();
    }

    public void backToMonitorFragment() {
        // Only acts while the detail child is showing; otherwise the toolbar is already in its
        // main-screen state and nothing changes.
        if (mMonitorDetailFragment != null && mMonitorDetailFragment.isVisible()) {
            mFragmentTransaction = getChildFragmentManager().beginTransaction();
            mFragmentTransaction.hide(mMonitorDetailFragment);
            mFragmentTransaction.show(mMonitorFragment);
            mFragmentTransaction.commit();

            // Toolbar for the main screen: the menu, history, shutdown and settings buttons show;
            // back is invisible but still takes space; the text and save buttons are gone.
            iv_left_menu.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.INVISIBLE);
            tv_monitor_text.setVisibility(View.GONE);
            tv_monitor_history.setVisibility(View.VISIBLE);
            iv_monitor_shutdown.setVisibility(View.VISIBLE);
            iv_monitor_setting.setVisibility(View.VISIBLE);
            tv_monitor_save.setVisibility(View.GONE);
        }
    }


    @Override
    // 隐藏fragment时候不会调用destroyview
    public void onHiddenChanged(boolean hidden) {
        MyLog.d(TAG, "onHiddenChanged:" + hidden);

        // On becoming visible, resets to the main child with the same toolbar as
        // backToMonitorFragment. The tag lookup finds nothing after removeMonitorDetailFragment
        // removed the detail child, and then a new one is added before it is hidden.
        if(!hidden){

            mFragmentTransaction = getChildFragmentManager().beginTransaction();

            Fragment monitorDetail =  getChildFragmentManager().findFragmentByTag(MONITORDETAILFRAGMENT);
            if(monitorDetail == null){
                mMonitorDetailFragment = new MonitorDetailFragment();
                mFragmentTransaction.add(R.id.fl_content1, mMonitorDetailFragment, MONITORDETAILFRAGMENT);
            }
            mFragmentTransaction.hide(mMonitorDetailFragment);

            mFragmentTransaction.show(mMonitorFragment);
            mFragmentTransaction.commit();
             iv_left_menu.setVisibility(View.VISIBLE);
             iv_back.setVisibility(View.INVISIBLE);
            tv_monitor_text.setVisibility(View.GONE);
            tv_monitor_save.setVisibility(View.GONE);
            tv_monitor_history.setVisibility(View.VISIBLE);
            iv_monitor_shutdown.setVisibility(View.VISIBLE);
            iv_monitor_setting.setVisibility(View.VISIBLE);
        }
        super.onHiddenChanged(hidden);
    }

    /** 移除Fragment */
    public void removeMonitorDetailFragment() {
        if (mMonitorDetailFragment != null) {
            mFragmentTransaction = getChildFragmentManager().beginTransaction();

            // Switching to the main child first keeps the container from showing neither child
            // once the visible detail child is removed.
            if(mMonitorDetailFragment.isVisible()){
                mFragmentTransaction.hide(mMonitorDetailFragment);
                mFragmentTransaction.show(mMonitorFragment);
            }

            mFragmentTransaction.remove(mMonitorDetailFragment);
            // Nulling the field makes the next onHiddenChanged(false) create and add a fresh
            // detail fragment.
            mMonitorDetailFragment = null;
            mFragmentTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        MyLog.d(TAG, "onResume isHidden:" + isHidden());
        super.onResume();
    }

    // 定义切换动画
    private void transitionSlideVerticalOut() {
        mFragmentTransaction.setCustomAnimations(R.anim.slide_out_top, R.anim.slide_out_bottom, R.anim.slide_out_top,
                R.anim.slide_out_bottom);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "----onDestroy");
    }

    /**
     * Monitoring stops only through the positive button; cancelling just dismisses the dialog. The
     * null check covers a confirm that arrives after onDestroyView has cleared the main child.
     */
    void confirmStopMonitor(){
        new AlertDialog.Builder(getActivity())
                .setMessage("是否停止当前监控?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(mMonitorFragment != null){
                            mMonitorFragment.monitorStop();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A null argument throws at size() after the list has already been cleared.
     */
    public void setEvents(List<MonitorEvent> events) {
        this.events.clear();
        MyLog.e("setEvents", events.size() + "");
        this.events.addAll(events);
    }

    /**
     * Returns the internal list itself, so changes by the caller affect this fragment's copy.
     */
    public List<MonitorEvent> getEvents() {
        return events;
    }


    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public void setSelectedPosition(int position) {
        this.position = position;
    }

    public int getSelectedPosition() {
        return position;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyLog.d(TAG, "----onDestroyView");

        // Detaches this fragment from the old views before they are dropped.
        tv_monitor_text.setOnClickListener(null);
        tv_monitor_save.setOnClickListener(null);
        iv_left_menu.setOnClickListener(null);
        iv_back.setOnClickListener(null);
        iv_monitor_setting.setOnClickListener(null);
        iv_monitor_shutdown.setOnClickListener(null);
        tv_monitor_history.setOnClickListener(null);
        tv_title_text.setOnClickListener(null);

        mFragmentTransaction = getChildFragmentManager().beginTransaction();
        if(mMonitorFragment != null ){
            mFragmentTransaction.remove(mMonitorFragment);
            mMonitorFragment = null;
        }

        if(mMonitorDetailFragment != null){
            mFragmentTransaction.remove(mMonitorDetailFragment);
            mMonitorDetailFragment = null;
        }

        // Allows state loss because the view can be destroyed after the activity has saved its
        // state, when a plain commit would throw.
        mFragmentTransaction.commitAllowingStateLoss();
        mFragmentTransaction = null;
    }

    public void onOutMonitor() {
        if (mMonitorFragment != null) {
            mMonitorFragment.onOutMonitor();
        }
    }

    /**
     * Both forwarding calls do nothing when the main child has already been released by
     * onDestroyView.
     */
    public void onInMonitor() {
        if (mMonitorFragment != null) {
            mMonitorFragment.onInMonitor();
        }
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public void setMonitorState(boolean monitorState) {
        this.monitorState = monitorState;
    }

    public boolean getMonitorState() {
        return monitorState;
    }


    /**
     * Hides the history, settings, shutdown and text controls; the menu, back and save buttons
     * keep their current visibility.
     */
    public void setViewState() {
        tv_monitor_history.setVisibility(View.GONE);
        iv_monitor_setting.setVisibility(View.GONE);
        iv_monitor_shutdown.setVisibility(View.GONE);

        tv_monitor_text.setVisibility(View.GONE);
    }

    /**
     * 显示低压监控检查信息
     */
    private void showPopWindowsForLowVoltageInfo(){
        LayoutInflater inflater = (LayoutInflater) Deeper.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.popw_monitor_low_voltage_info, null, false);
        ScrollView scrollView = (ScrollView) vPopWindow.findViewById(R.id.scrollView);
        // Runs on every layout pass of the scroll view, so the report stays scrolled to its end,
        // where the seven-day summary is.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        String infoAll = getLowVoltageInfo();

        // The report uses CRLF line ends; they become HTML breaks because Html.fromHtml would
        // otherwise collapse them. The same call renders the <B> tags around the conclusion.
        infoAll = infoAll.replaceAll("\\r\\n", "<br/>");
        TextView tv_content = (TextView)vPopWindow.findViewById(R.id.tv_content);
        tv_content.setText(Html.fromHtml(infoAll));

        // Uses the full display width less 50 pixels and three quarters of the height. Integer
        // division comes first, e.g. 1001 / 4 * 3 = 250 * 3 = 750, not 750.75.
        int w = DeviceUtil.getDisplayWidth(Deeper.context) - 50;
        int h = DeviceUtil.getDisplayHeight(Deeper.context) / 4 * 3;
        // The final true makes the popup focusable.
        PopupWindow popWindow = new PopupWindow(vPopWindow, w, h, true);
        popWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_monitor_low_voltage_info_bg));
        popWindow.showAtLocation(tv_title_text, Gravity.CENTER, 0, 0);
    }

    private String getLowVoltageInfo(){
        MyLog.d(TAG, "Low voltage info compute Start:" + DateUtil.getString(DateUtil.getNow()));
        // Returns a short message in place of the report when no user is stored or the date
        // arithmetic fails.
        User u = UserDao.getUser();
        if(u == null){
            return "用户未登录！";
        }

        Date endDate = DateUtil.getNow();
        // The window starts seven calendar days before now; the DAO queries below use seconds,
        // hence the divisions by 1000.
        Date startDate = DateUtil.getDate(endDate, Calendar.DATE, -7);
        if(startDate == null){
            return "行程起始时间异常！";
        }


        List<CarLocus> list = CarLocusDao.getTimeCarLocusList(startDate.getTime()/1000, String.valueOf(u.userid));
        MyLog.d(TAG, "Low voltage info carLocusListAll size:" + list.size() + ",startDate:" + startDate.getTime() / 1000);
        long startTime = startDate.getTime() / 1000;
        long allTripTime = 0;
        // Each entry with a positive use time adds to the total and may move startTime earlier,
        // so startTime is the seven-day window start or the earliest such l_start_time before it.
        for(CarLocus ct: list){
            if(ct == null){
                continue;
            }

            int time =  ct.getUserTime();
            if(time > 0){
                startTime = Math.min(startTime, ct.l_start_time);
                allTripTime += time;
            }
        }

        MyLog.d(TAG, "Low voltage info, firstStartTime:" + startTime + ",totalUseTimes:" + allTripTime);
        long tmpEndTime = DateUtil.getNowTime() / 1000;
        long driverTime = CarLocusDao.getTotalDriverTime(startTime, tmpEndTime);
        long monitorTime =  MonitorPeriodDao.getTotalMonitorTimes(startTime, tmpEndTime, String.valueOf(u.userid), false);
        MyLog.d(TAG, "Low voltage info, driverTimeTotal:" + driverTime + ",monitorTimeTotal:" + monitorTime);
        int cameraCount = CarCameraDao.getConfigCount();
        MonitorConfig mc = MonitorGetAllConfigProtocol.getConfigValue();
        // Camera counts of 2 or more use the two-camera ratio; 0 and 1 both use the one-camera
        // ratio, which is why the summary shows 0 cameras as 1.
        int scales = 1;
        if(cameraCount >= 2){
            scales = mc.batteryCanUseTwo;
        }else{
            scales = mc.batteryCanUseOne;
        }
        MyLog.d(TAG, "Low voltage info, configCameraCount:" + cameraCount + ",scaleCamera:" + scales);

        // The list is loaded by a start-time string built from the possibly earlier startTime. Its
        // size is the protection count, and element 0 is taken as the latest protection.
        List<MonitorPeriod> periodList = MonitorPeriodDao.loadGreaterStartTimeList(DateUtil.getString(startTime), String.valueOf(u.userid));
        MyLog.d(TAG, "Low voltage info monitorPeriodList size:" + periodList.size());
        StringBuilder sb = new StringBuilder();
        sb.append("最近一次保护：\r\n");
        if (periodList.size() == 0) {
            sb.append("\t\t无！\r\n");
        } else {
            MonitorPeriod tmpPeriod = periodList.get(0);
            long computeTmpStartTime = 0, computeTmpEndTime = 0;
            // With a single period, driving and monitoring are measured from the window start up
            // to that period's start. With more, they are measured from the start of element 1 to
            // the start of element 0.
            if (periodList.size() == 1) {
                computeTmpStartTime = startTime;
                computeTmpEndTime = tmpPeriod.getStartTimeForSecond();
            } else {
                computeTmpStartTime = periodList.get(1).getStartTimeForSecond();
                computeTmpEndTime = tmpPeriod.getStartTimeForSecond();
            }

            MyLog.d(TAG, "Low voltage info computer startTime:" + computeTmpStartTime + ",endTime:" + computeTmpEndTime);

            long tmpTripTimes = CarLocusDao.getTotalDriverTime(computeTmpStartTime, computeTmpEndTime);
            long tmpMonitorTimes = MonitorPeriodDao.getTotalMonitorTimes(computeTmpStartTime, computeTmpEndTime, String.valueOf(u.userid));
            // The latest period's own duration is added, since the range above ends where that
            // period begins.
            tmpMonitorTimes += tmpPeriod.getDuration();

            // The theoretical monitoring time is driving seconds times the battery ratio, e.g.
            // 3600 s driven at a ratio of 2 gives 7200 s.
            double tmpExperienceMonitorDuration = tmpTripTimes * scales;
            String result = "未知";

            MyLog.d(TAG, "Low voltage info computer driverTime:" + tmpTripTimes + ",monitorTime:" + tmpMonitorTimes
                    + ",experienceDuration:" + tmpExperienceMonitorDuration);

            // Actual monitoring as a percentage of theoretical. E.g. 5400 / 7200 * 100 = 75; with
            // batteryCanUseProportion 0.5 the threshold is 50, so 75 gives 亚健康. If the theoretical
            // time is 0, a positive actual time gives infinity (健康), while 0 gives NaN, which
            // fails every test and leaves 未知.
            double useableScales = tmpMonitorTimes / tmpExperienceMonitorDuration * 100;
            double canScales = mc.batteryCanUseProportion * 100;
            if(useableScales < canScales){
                result = "不健康";
            }else if(useableScales >= canScales && useableScales < 100){
                result = "亚健康";
            }else if(useableScales >= 100 ){
                result = "健康";
            }

            sb.append("\t\t").append(tmpPeriod.startTime).append("\r\n");
            sb.append("\t\t驾驶时长：").append(DateUtil.formatDownLoadVideoTime(tmpTripTimes)).append("\r\n");
            sb.append("\t\t理论监控时长：").append(DateUtil.formatDownLoadVideoTime((long)tmpExperienceMonitorDuration)).append("\r\n");
            sb.append("\t\t实际监控时长：").append(DateUtil.formatDownLoadVideoTime(tmpMonitorTimes)).append("\r\n");
            sb.append("\t\t结论：").append("<B>").append(result).append("</B>").append("\r\n");
        }

        // The seven-day theoretical time applies the same ratio to the total driving time since
        // the possibly earlier startTime.
        double experienceMonitorDurationForTotal = driverTime * scales;

        sb.append("\r\n");
        sb.append("最近七天汇总：\r\n");
        sb.append("\t\t摄像头个数：").append(cameraCount==0?1:cameraCount).append("\r\n");
        sb.append("\t\t保护次数：").append(periodList.size()).append("\r\n");
        sb.append("\t\t驾驶时长：").append(DateUtil.formatDownLoadVideoTime(driverTime)).append("\r\n");
        sb.append("\t\t理论监控时长：").append(DateUtil.formatDownLoadVideoTime((long)experienceMonitorDurationForTotal)).append("\r\n");
        sb.append("\t\t实际监控时长：").append(DateUtil.formatDownLoadVideoTime(monitorTime)).append("\r\n");

        MyLog.d(TAG, "Low voltage info compute End:" + DateUtil.getString(DateUtil.getNow()));

        return sb.toString();
    }
}
